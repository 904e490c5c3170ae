/*
 * Serializable source of (title, position) pairs that MapUtils draws as markers and fits the
 * camera around.
 */
package com.alvarex.basis.utils;

import android.util.Pair;

import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;
import java.util.List;

public abstract class MapUtilsAbstract implements Serializable {

	private static final long serialVersionUID = -7124247491244831059L;
	
	public abstract List<Pair<String, LatLng>> getMapLocations();
}
