/*
 * Keeps decoded bitmaps in an in-memory LRU cache keyed by image id plus area. The cache budget is
 * one sixth of the process's maximum heap, counted in kilobytes.
 */
package com.alvarex.basis.images;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.util.Pair;

import com.alvarex.basis.utils.LogUtils;

public class ImageCache {
	private final String TAG = "ImageCache";

	private LruCache<Pair<String, ImageDefinitionType>, Bitmap> images;

	public ImageCache() {
		// Converts the heap limit to KB. For example, a 192 MB heap gives 196608 KB, and the cache
		// budget becomes 32768 KB.
		final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
		final int cacheSize = maxMemory / 6;

		images = new LruCache<Pair<String, ImageDefinitionType>, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(Pair<String, ImageDefinitionType> key, Bitmap bitmap) {
				// Reports each entry's size in KB to match the budget's unit. Integer division
				// makes a bitmap under 1 KB count as zero.
				return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
			}
		};

		LogUtils.debug(TAG, "Image cache defined with " + cacheSize + "KB");
	}

	public LruCache<Pair<String, ImageDefinitionType>, Bitmap> getImages() {
		return this.images;
	}

	public void addBitmapToMemoryCache(String id, ImageDefinitionType typeId, Bitmap bitmap) {
		try {
			// Pair equality compares both elements, so the same id under two areas makes two
			// separate entries.
			Pair<String, ImageDefinitionType> key = new Pair<String, ImageDefinitionType>(id, typeId);
			this.images.put(key, bitmap);
		} catch (NullPointerException ex) {
			LogUtils.error(TAG, ex);
		}
	}

	public Bitmap getBitmapFromMemCache(Pair<String, ImageDefinitionType> key) {
		return this.images.get(key);
	}

	public Bitmap getBitmapFromMemCache(String id, ImageDefinitionType typeId) {
		Pair<String, ImageDefinitionType> key = new Pair<String, ImageDefinitionType>(id, typeId);
		return this.images.get(key);
	}

	public void eraseCache() {
		// Empties the whole cache at once.
		this.images.evictAll();
	}
}
