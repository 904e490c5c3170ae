/*
 * Deletes, on a background thread, up to 20 stored image files, taken in the order the database
 * lists them by last touch. RunCleaner starts a task only when 48 hours have passed since the run
 * time saved in private preferences, and saves the new time as it starts the task. Each image
 * whose file deletion reports success also has its database row removed.
 */
package com.alvarex.basis.images;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import com.alvarex.basis.App;
import com.alvarex.basis.database.Database;
import com.alvarex.basis.database.dao.ImageDAO;
import com.alvarex.basis.utils.FileSystemUtils;
import com.alvarex.basis.utils.LogUtils;

import java.io.File;
import java.util.Calendar;
import java.util.List;

public class ImageCleanerTask extends AsyncTask<Void, Void, Void> {
	private static final String TAG = "ImageCleanerTask";

	/**
	 * 1000*60*60*48 = 172,800,000 ms, which still fits in int arithmetic before widening to long.
	 */
	private static final long runCleanerInterval = 1000 * 60 * 60 * 48; // 48H
	private static final int cleanImagesNumber = 20;

	private static final String TOKEN_IMAGE_CLEANER_TASK_RUN = "tokenLastImageCleanerTaskRun";

	@SuppressLint("NewApi")
	public static void RunCleaner() {
		Long currentTime = Calendar.getInstance().getTimeInMillis();

		SharedPreferences settings = App.getInstance().getSharedPreferences("HIDDEN_PREFS",
				Context.MODE_PRIVATE);
		// The last run is stored as epoch milliseconds in a string. An empty string means the
		// cleaner has never run.
		String lastTimeRunCleaner = settings.getString(TOKEN_IMAGE_CLEANER_TASK_RUN, "");

		// With no stored time, currentTime keeps the full epoch time, which is far above the
		// interval, so the first call runs the cleaner.
		if (!TextUtils.isEmpty(lastTimeRunCleaner)) {
			currentTime = currentTime - Long.valueOf(lastTimeRunCleaner);
		}

		if (currentTime >= runCleanerInterval) {
			ImageCleanerTask task = new ImageCleanerTask();

			// From API 11, execute is serial. The thread pool keeps this task from queuing behind
			// other AsyncTasks.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				task.execute();
			}

			// The run time is saved when the task is started, not when it ends.
			SharedPreferences.Editor editor = settings.edit();
			editor.putString(TOKEN_IMAGE_CLEANER_TASK_RUN, String.valueOf(Calendar.getInstance().getTimeInMillis()));
			editor.commit();
		}
	}

	/**
	 * Tasks are created only through RunCleaner.
	 */
	private ImageCleanerTask() {}

	@Override
	protected Void doInBackground(Void... params) {
		Database db = App.getInstance().getDb();

		List<ImageDAO> imagesOnDB = db.getAllImagesOrderByLastTouch();
		if (imagesOnDB != null && !imagesOnDB.isEmpty()) {

			int imagesOnDBListSize = imagesOnDB.size();
			// Stops at whichever is smaller, the list size or the limit. With 35 rows, only the
			// first 20 are handled.
			for (int i = 0; i < imagesOnDBListSize && i < cleanImagesNumber; i++) {

				ImageDAO imageOnDB = imagesOnDB.get(i);
				File folder = ImageManager.getFolder(imageOnDB.getArea());
				File file = new File(folder, imageOnDB.getSystemName());

				LogUtils.debug(TAG, "Cleaning image " + imageOnDB.getId() + " in " + file.getAbsolutePath());

				// The row is deleted only when the file delete succeeds, so an image whose file
				// delete fails stays listed for a later run.
				if (FileSystemUtils.deleteRecursive(file)) {
					db.deleteImage(imageOnDB.getId(), imageOnDB.getSystemName(), imageOnDB.getArea().name());
				}
			}
		}

		return null;
	}
}
