package com.alvarex.utils;

/**
 * One page of the tutorial: the resource ids of its image, title and description.
 */
public class TourPage {

	private int imageResource;
	private int titleResource;
	private int descResource;

	private TourPage(int imageResource, int titleResource, int descResource) {
		this.imageResource = imageResource;
		this.titleResource = titleResource;
		this.descResource = descResource;
	}

	public static TourPage createPage(int imageResource, int titleResource, int descResource) {
		return new TourPage(imageResource, titleResource, descResource);
	}

	public int getImageResource() {
		return imageResource;
	}

	public int getTitleResource() {
		return titleResource;
	}

	public int getDescResource() {
		return descResource;
	}
}
