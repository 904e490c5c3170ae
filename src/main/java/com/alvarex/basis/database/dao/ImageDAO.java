/*
 * Plain record for an image entry: its id, ImageDefinitionType area, long lastTouch and system
 * name, set and read through unchecked accessors, so each field stays null or zero until set.
 */
package com.alvarex.basis.database.dao;

import com.alvarex.basis.images.ImageDefinitionType;

public class ImageDAO {
	private String Id;
	private ImageDefinitionType area;
	private long lastTouch;
	private String systemName;
	public String getId() {
		return Id;
	}
	public void setId(String id) {
		Id = id;
	}
	public String getSystemName() {
		return systemName;
	}
	public void setSystemName(String systemName) {
		this.systemName = systemName;
	}
	public ImageDefinitionType getArea() {
		return area;
	}
	public void setArea(ImageDefinitionType area) {
		this.area = area;
	}
	public long getLastTouch() {
		return lastTouch;
	}
	public void setLastTouch(long lastTouch) {
		this.lastTouch = lastTouch;
	}
	
	
}
