package com.alvarex.basis.webservices;

/**
 * How the server scales an image to the requested size. It is sent by name as the scaleMode query
 * parameter; no mode (null) lets the server keep the image's proportions.
 */
public enum ScaleMode {
	FILL_ALL_AREA
}
