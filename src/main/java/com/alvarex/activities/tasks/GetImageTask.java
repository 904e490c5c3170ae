/*
 * Loads a bitmap through the application's image manager on a background thread and places it on
 * an ImageView, either as its image or as its background. The constructor is private, so the
 * static RunGetImageTask overloads are the only entry points. The shorter overloads pass false,
 * null sizes or a null scale mode to the full one, which builds the task and starts it. The view's
 * tag acts as shared state: the caller's id is compared with it after loading, so a view retagged
 * in the meantime is left alone.
 */
package com.alvarex.activities.tasks;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.alvarex.android.AlvaRexApplication;
import com.alvarex.basis.images.ImageDefinitionType;
import com.alvarex.basis.utils.LogUtils;
import com.alvarex.basis.utils.VersionUtils;
import com.alvarex.basis.webservices.ScaleMode;

@SuppressLint("NewApi")
public class GetImageTask extends AsyncTask<Void, Void, Bitmap> {
	private ImageView bitmapView = null;
	private final String id;
	private ImageDefinitionType area;
	private boolean setImageAsBackground;
	private ScaleMode scaleMode;
	private Integer width;
	private Integer height;
	private boolean isPermanent;
	private Context context;

	private GetImageTask(Context context, ImageView view, String id,
			ImageDefinitionType area, boolean setImageAsBackground,
			ScaleMode scaleMode, Integer width, Integer height,
			boolean isPermanent) {
		this.context = context;
		this.bitmapView = view;
		this.id = id;
		this.area = area;
		this.setImageAsBackground = setImageAsBackground;
		this.scaleMode = scaleMode;
		this.width = width;
		this.height = height;
		this.isPermanent = isPermanent;
	}

	@Override
	protected Bitmap doInBackground(Void... params) {
		// Explicit dimensions take precedence over the view's own size
		int imageWidth = width != null ? width : bitmapView.getWidth();
		int imageHeight = height != null ? height : bitmapView.getHeight();

		return AlvaRexApplication.getInstance().getImageManager()
				.getImageBitmap(context, area, id, imageWidth, imageHeight,
						scaleMode, isPermanent);
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		super.onPostExecute(bitmap);
		// A null bitmap leaves the view unchanged. A tag that is missing or now holds another id
		// means the view was given a different image while this one loaded, so this result is
		// dropped.
		if (bitmap != null && bitmapView.getTag() != null
				&& bitmapView.getTag().equals(id)) {
			if (setImageAsBackground) {

				BitmapDrawable background = new BitmapDrawable(
						AlvaRexApplication.getInstance().getResources(),
						bitmap);
				VersionUtils.SetViewBackground(bitmapView, background);
			} else {
				bitmapView.setImageBitmap(bitmap);
			}
		}
	}

	public static void RunGetImageTask(Context context, ImageView imageView,
			String id, ImageDefinitionType area, boolean isPermanent) {
		RunGetImageTask(context, imageView, id, area, false, null, null, null,
				isPermanent);
	}

	public static void RunGetImageTask(Context context, ImageView imageView,
			String id, ImageDefinitionType area, boolean setImageAsBackground,
			ScaleMode scaleMode, boolean isPermanent) {
		RunGetImageTask(context, imageView, id, area, setImageAsBackground,
				scaleMode, null, null, isPermanent);
	}

	public static void RunGetImageTask(Context context, ImageView imageView,
			String id, ImageDefinitionType area, boolean setImageAsBackground,
			ScaleMode scaleMode, Integer width, Integer height,
			boolean isPermanent) {
		GetImageTask task = new GetImageTask(context, imageView, id, area,
				setImageAsBackground, scaleMode, width, height, isPermanent);
		try {
			// From Honeycomb on, execute() runs tasks one at a time, so the thread pool is used to
			// let several images load in parallel.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				task.execute();
			}
		} catch (Exception ex) {
			// Any exception while starting the task is only logged, so callers never see it.
			LogUtils.error("GetImageTask", ex);
		}
	}
}
