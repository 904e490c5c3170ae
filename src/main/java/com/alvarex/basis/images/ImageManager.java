/*
 * Loads an image by id, area and requested size from three sources in turn: the memory cache, then
 * a PNG under files/images/<area>, then the server. getImageBitmap uses all three sources, saves
 * downloaded bytes to disk for permanent images and puts any result into the cache.
 * getImageBitmapFromCache only reads the cache and the disk; it never downloads or adds to the
 * cache. When a permanent image is found, its touch record in the database is updated for the
 * size-specific file name.
 */
package com.alvarex.basis.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.alvarex.basis.App;
import com.alvarex.basis.utils.FileSystemUtils;
import com.alvarex.basis.utils.LogUtils;
import com.alvarex.basis.webservices.ScaleMode;
import com.alvarex.basis.webservices.WebServicesUtils;
import com.alvarex.basis.webservices.enduser.GetImageBinaryV2;

import java.io.File;

import org.springframework.http.ResponseEntity;

public class ImageManager {
	private static final String TAG = "ImageManager";

	/**
	 * The cache key ignores size. A bitmap stored for one size is reused for another only if
	 * isImageAcceptable passes.
	 */
	private ImageCache memoryCache;

	public ImageManager() {
		this.memoryCache = new ImageCache();
	}

	public Bitmap getImageBitmapFromCache(Context context, ImageDefinitionType area, String id, int width,
			int height, ScaleMode scaleMode, boolean isPermanent) {
		Bitmap bitmap = null;

		// A zero width or height rejects the request and returns null.
		if (width != 0 && height != 0) {
			// For example, id "42" at 300x200 gives "42_300_200_v2.png".
			String systemImageName = buildSystemImageName(id, width, height);

			LogUtils.debug(TAG, "Asking image " + id + ", " + area.name() + ", " + width + ", " + height);

			// try to get image from cache
			LogUtils.debug(TAG, "Getting image " + id + " on cache");
			bitmap = memoryCache.getBitmapFromMemCache(id, area);
			// Empty branch: an acceptable cached bitmap is returned unchanged.
			if (bitmap != null && isImageAcceptable(bitmap, width, height, scaleMode)) {
				// if the image is on cache correct size and correct type
			} else {
				// Non-permanent images are never read from disk.
				if (isPermanent) {
					// if the image is on cache, but is not correct size, or incorrect type
					// try to get image from file
					LogUtils.debug(TAG, "Getting image " + id + " on file system");
					bitmap = getLocalBitmap(area, systemImageName);
				}
			}

			// The touch update also runs when the bitmap came from memory.
			if (bitmap != null && isPermanent) {
				App.getInstance().getDb().updateImageTouch(id, systemImageName, area.name());
			}
		} else {
			// incorrect dimensions
			LogUtils.warning(TAG, "Image " + id + ", " + area.name() + ", " + width + ", " + height + " REJECTED!");
		}

		return bitmap;
	}

	public Bitmap getImageBitmap(Context context, ImageDefinitionType area, String id, int width, int height,
			ScaleMode scaleMode, boolean isPermanent) {
		Bitmap bitmap = null;

		if (width != 0 && height != 0) {
			String systemImageName = buildSystemImageName(id, width, height);

			LogUtils.debug(TAG, "Asking image " + id + ", " + area.name() + ", " + width + ", " + height);

			// try to get image from cache
			LogUtils.debug(TAG, "Getting image " + id + " on cache");
			bitmap = memoryCache.getBitmapFromMemCache(id, area);
			// Same lookup as getImageBitmapFromCache; only the miss path below differs.
			if (bitmap != null && isImageAcceptable(bitmap, width, height, scaleMode)) {
				// if the image is on cache correct size and correct type
			} else {
				if (isPermanent) {
					// if the image is on cache, but is not correct size, or incorrect type
					// try to get image from file
					LogUtils.debug(TAG, "Getting image " + id + " on file system");
					bitmap = getLocalBitmap(area, systemImageName);
				}

				// Also reached on any miss for non-permanent images, since they skip the disk.
				if (bitmap == null) {
					// image not found locally, download it
					LogUtils.debug(TAG, "Getting image " + id + " on server");

					// Returns null when the response is not a success. buildBitmap then returns
					// null as well.
					byte[] binImage = getImageFromServer(context, area, id, width, height, scaleMode);

					// Raw bytes are saved before decoding, so they reach disk even if decoding
					// then fails.
					if (isPermanent) {
						saveImage(binImage, area, systemImageName);
					}

					bitmap = buildBitmap(binImage);
				}

				// save on cache
				if (bitmap != null) {
					// Replaces any entry for the same id and area, including a differently sized
					// one that failed the size check.
					memoryCache.addBitmapToMemoryCache(id, area, bitmap);
				}
			}

			if (bitmap != null && isPermanent) {
				App.getInstance().getDb().updateImageTouch(id, systemImageName, area.name());
			}
		} else {
			// incorrect dimensions
			LogUtils.warning(TAG, "Image " + id + ", " + area.name() + ", " + width + ", " + height + " REJECTED!");
		}

		return bitmap;
	}

	/**
	 * Synchronized on this manager, so disk decodes run one at a time. A missing or undecodable
	 * file gives null.
	 */
	private synchronized Bitmap getLocalBitmap(ImageDefinitionType area, String systemImageName) {
		LogUtils.debug("ImageManager.getLocalBitmap", "Method start");

		Bitmap myBitmap = null;
		try {
			File folder = getFolder(area);
			File fileImage = new File(folder, systemImageName);

			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPurgeable = false;
			myBitmap = BitmapFactory.decodeFile(fileImage.getAbsolutePath(), options);
		} catch (Exception ex) {
			LogUtils.error(TAG, ex);
		}

		LogUtils.debug("ImageManager.getLocalBitmap", "Method end");
		return myBitmap;
	}

	private byte[] getImageFromServer(Context context, ImageDefinitionType area, String id, int width, int height,
			ScaleMode scaleMode) {
		byte[] bytes = null;
		ResponseEntity<byte[]> response = GetImageBinaryV2.getImageBinary(context, area, id, width, height, 0,
				scaleMode, false);
		if (WebServicesUtils.isSuccessResponse(response)) {
			bytes = response.getBody();
		}
		return bytes;
	}

	public void deleteAllFileSystemImages() {
		// Removes the images tree for every area. The memory cache is left as it is.
		File dir = new File(App.getInstance().getFilesDir() + "/images");
		if (dir.isDirectory()) {
			FileSystemUtils.deleteRecursive(dir);
		}
	}

	public void clearCache() {
		this.memoryCache.eraseCache();
	}

	private Bitmap buildBitmap(byte[] data) {
		Bitmap bitmap = null;

		if (data != null) {
			try {
				// decodeByteArray returns null for bytes it cannot decode.
				bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
			} catch (Exception ex) {
				LogUtils.error(TAG, ex);
			}
		}

		return bitmap;
	}

	private static boolean isImageAcceptable(Bitmap bitmap, int width, int height, ScaleMode scaleMode) {

		boolean acceptableSize = false;
		if (bitmap != null) {
			int originalWidth = bitmap.getWidth();
			int originalHeight = bitmap.getHeight();

			// Both sides must reach the request. For a 300x200 request, 300x200 is accepted and
			// 299x200 is rejected.
			if (ScaleMode.FILL_ALL_AREA.equals(scaleMode)) {
				if (originalWidth >= width && originalHeight >= height) {
					acceptableSize = true;
				} else {
					acceptableSize = false;
				}
			} else {
				// accept images up to 20% smaller than requested
				if (originalWidth * 1.2 >= width && originalHeight * 1.2 >= height) {
					// For a 300x200 request, 250x170 scales to 300x204 and passes, while 240x160
					// scales to 288 and fails. A null scaleMode also lands in this branch.
					acceptableSize = true;
				} else {
					acceptableSize = false;
				}
			}
		}

		return acceptableSize;
	}

	private static String buildSystemImageName(String id, int width, int height) {
		// The size is part of the name, so each requested size has its own file.
		return id + "_" + width + "_" + height + "_v2.png";
	}

	public static File getFolder(ImageDefinitionType area) {
		// Creates the area folder on first use so that callers can write into it.
		File folder = new File(App.getInstance().getFilesDir() + "/images/" + area.name());

		if (!folder.exists()) {
			folder.mkdirs();
		}

		return folder;
	}

	private static void saveImage(byte[] binImageResponse, ImageDefinitionType area, String systemImageName) {
		File folder = getFolder(area);
		File fileImage = new File(folder, systemImageName);

		FileSystemUtils.saveFile(fileImage, binImageResponse);
	}
}
