/*
 * Extends the web service Store record with view state that AugmentedView fills in on each update:
 * bearing from the device, screen position as fractions of the canvas, pixel center and
 * visibility.
 */
package com.alvarex.augmentedreality;

import com.alvarex.augmentedreality.webservices.Store;

public class StoreData extends Store {

	/**
	 * -1 marks a center not yet computed; AugmentedView overwrites it with canvas width or height
	 * times the screen fraction.
	 */
	private float centerX = -1, centerY = -1;
	private boolean isVisible;
	private float distance;
	/**
	 * Degrees from 0 to 360: AugmentedView stores (bearingTo + 360) % 360, so a bearing of -30
	 * becomes 330.
	 */
	private float bearing;
	private float screenPosX;
	private float screenPosY;
	
	public StoreData(String id, String name, float latitude, float longitude, String image_id, String loyalty_card_id, String points, String loyaltyCouponsTotal) {
		super(id, name, latitude, longitude, image_id, loyalty_card_id, points, loyaltyCouponsTotal);
	}
	
	public float getCenterX() {
		return centerX;
	}
	
	public float getCenterY() {
		return centerY;
	}
	
	public boolean getVisible() {
		return isVisible;
	}
	
	public float getDistance() {
		return distance;
	}
	
	public float getBearing() {
		return bearing;
	}
	
	public float getScreenPosX() {
		return screenPosX;
	}
	
	public float getScreenPosY() {
		return screenPosY;
	}
	
	public void setCenterX(float mCenterX) {
		centerX = mCenterX;
	}
	
	public void setCenterY(float mCenterY) {
		centerY = mCenterY;
	}
	
	public void setVisible(boolean visibility) {
		isVisible = visibility;
	}

	public void setDistance(float initDistance) {
		distance = initDistance;
	}
	
	public void setBearing(float initBearing) {
		bearing = initBearing;
	}
	
	public void setScreenPosX(float posX) {
		screenPosX = posX;
	}
	
	public void setScreenPosY(float posY) {
		screenPosY = posY;
	}
}
