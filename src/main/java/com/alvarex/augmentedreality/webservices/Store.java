/*
 * Holds one store's identity, image id, loyalty card data and coordinates, and copies the
 * constructor's latitude and longitude into an Android Location so Location-based calculations can
 * use it directly.
 */
package com.alvarex.augmentedreality.webservices;

import android.location.Location;

public class Store {
	@SuppressWarnings("unused")
	private String id, name;

	@SuppressWarnings("unused")
	private String imageId,loyaltyCardId, points;
	@SuppressWarnings("unused")
	private String loyaltyCouponsTotal;
	/**
	 * Altitude is not a constructor argument, so it stays 0 until setAltitude is called.
	 */
	private float latitude, longitude, altitude;
	/**
	 * Marked transient, so serialization skips it; it is built only in the constructor.
	 */
	private transient Location location;

	public Store(String id, String name,float latitude, float longitude, String imageId, String loyaltyCardId, String points, String loyaltyCouponsTotal) {
		this.id = id;
		this.name = name;
		this.latitude = latitude;
		this.longitude = longitude;
		this.imageId = imageId;
		this.loyaltyCardId=loyaltyCardId;
		// The Location is created once here from the given coordinates; the latitude and longitude
		// setters below change only the float fields, not this object.
		this.location = new Location("location");
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		this.points=points;
		this.loyaltyCouponsTotal=loyaltyCouponsTotal;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public float getLatitude() {
		return latitude;
	}

	public float getLongitude() {
		return longitude;
	}

	public float getAltitude() {
		return altitude;
	}
	
	public String getImageId() {
		return this.imageId;
	}
	
	public String getLoyaltyCardId(){
		return this.loyaltyCardId;
	}

	public Location getLocation() {
		return this.location;
	}
	
	public String getPoints(){
		return this.points;
	}
	
	public String getLoyaltyCouponsTotal(){
		return this.loyaltyCouponsTotal;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setLatitude(float latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(float longitude) {
		this.longitude = longitude;
	}

	public void setAltitude(float altitude) {
		this.altitude = altitude;
	}
	
	public void setImage_id(String imageId) {
		this.imageId = imageId;
	}
	
	public void setLoyalty_card_id(String loyaltyCardId) {
		this.loyaltyCardId = loyaltyCardId;
	}
	
	public void setPoints(String points){
		this.points=points;
	}
	
	public void setLoyaltyCouponsTotal(String loyaltyCouponsTotal){
		this.loyaltyCouponsTotal=loyaltyCouponsTotal;
	}
}
