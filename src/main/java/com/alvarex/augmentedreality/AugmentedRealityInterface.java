package com.alvarex.augmentedreality;

import android.graphics.Bitmap;
import android.location.Location;

import com.alvarex.augmentedreality.webservices.Store;

import java.util.List;

/**
 * What the augmented reality view asks of the fragment that hosts AugmentedMain.
 */
public interface AugmentedRealityInterface {

	/**
	 * Opens the loyalty card of a store that was touched.
	 */
	public void startLoyalty(String cardId);

	public void startCoupons(Location location);

	/**
	 * Colour of the box drawn for each store.
	 */
	public int getLayoutBackgroundColor();

	/**
	 * Colour of the texts drawn in each box.
	 */
	public int getLayoutTextColor();

	/**
	 * The stores within radius of the position, or null on failure. A network call: call it off
	 * the UI thread.
	 */
	public List<Store> getStores(String latitude, String longitude, String radius);

	/**
	 * The merchant image at the given size, or null while it is not available yet. Called while
	 * drawing.
	 */
	public Bitmap getMerchantImage(String imageId, int width, int height);
}
