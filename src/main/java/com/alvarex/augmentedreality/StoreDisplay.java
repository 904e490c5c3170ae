/*
 * Holds what AugmentedView needs to draw one store label: texts copied from a StoreData once, plus
 * pixel position, distance and visibility rewritten on every update. Instances sit in a list
 * parallel to the stores list, matched by index.
 */
package com.alvarex.augmentedreality;

public class StoreDisplay {
	
	/**
	 * AugmentedView only draws entries whose loyalty card id is not null, even when they are
	 * visible.
	 */
	private String loyaltyCardId;
	/**
	 * Pixel anchor of the label; the background box spans from 110 left of it to text width plus
	 * 20 right of it.
	 */
	private float drawX;
	private float drawY;
	private String name;
	private String loyaltyCouponsTotal;
	private String points;
	/**
	 * Metres from Location.distanceTo, drawn as raw text without rounding.
	 */
	private float distance;
	private String imageId;
	private boolean isVisible;
	
	public StoreDisplay(String loyaltyCardId, String name, String loyaltyCouponsTotal, String points, String imageId) {
		this.loyaltyCardId = loyaltyCardId;
		this.name = name;
		this.loyaltyCouponsTotal = loyaltyCouponsTotal;
		this.points = points;
		this.imageId = imageId;
	}
	
	public String getLoyaltyCardId() {
		return loyaltyCardId;
	}
	public void setLoyaltyCardId(String loyaltyCardId) {
		this.loyaltyCardId = loyaltyCardId;
	}
	public float getDrawX() {
		return drawX;
	}
	public void setDrawX(float x) {
		this.drawX = x;
	}
	public float getDrawY() {
		return drawY;
	}
	public void setDrawY(float y) {
		this.drawY = y;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getLoyaltyCouponsTotal() {
		return loyaltyCouponsTotal;
	}
	public void setLoyaltyCouponsTotal(String loyaltyCouponsTotal) {
		this.loyaltyCouponsTotal = loyaltyCouponsTotal;
	}
	public String getPoints() {
		return points;
	}
	public void setPoints(String points) {
		this.points = points;
	}
	
	public float getDistance() {
		return distance;
	}
	
	public void setDistance(float initDistance) {
		distance = initDistance;
	}
	
	public boolean getVisible() {
		return isVisible;
	}
	
	public void setVisible(boolean visibility) {
		isVisible = visibility;
	}
	
	public String getImageId() {
		return imageId;
	}
	
	public void setImageId(String imageId) {
		this.imageId = imageId;
	}
}
