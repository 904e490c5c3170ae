package com.alvarex.basis.webservices;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.alvarex.basis.utils.LogUtils;

import java.io.InputStream;
import java.net.URL;

/**
 * Downloads images that are not served by the end user web services, such as product pictures,
 * from their absolute URL.
 */
public class GetExternalImageService {

	private static final String TAG = "GetExternalImageService";

	/**
	 * Loads the image whose URL is the view's tag and shows it in the view. Callers set the tag
	 * before building the task; the image is dropped if the tag changed meanwhile, for example
	 * because a list row was reused.
	 */
	public static class DownloadImagesTask extends AsyncTask<Void, Void, Bitmap> {

		private ImageView imageView;
		private String url;

		public DownloadImagesTask(ImageView imageView) {
			this.imageView = imageView;
			this.url = (String) imageView.getTag();
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			Bitmap bitmap = null;
			try {
				InputStream inputStream = new URL(url).openStream();
				try {
					bitmap = BitmapFactory.decodeStream(inputStream);
				} finally {
					inputStream.close();
				}
			} catch (Exception ex) {
				LogUtils.error(TAG, ex);
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			super.onPostExecute(bitmap);
			if (bitmap != null && url.equals(imageView.getTag())) {
				imageView.setImageBitmap(bitmap);
			}
		}
	}
}
