package com.alvarex.location;

import android.location.Location;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Reaches the map stand-in as a map would: it reads the markers it was given and calls the
 * listeners that the app set on it (the stand-in offers no members of its own for that).
 */
public final class MapProbe {

    private MapProbe() {
    }

    /** "title @ latitude,longitude" of each marker, in the order they were added. */
    public static List<String> markers(GoogleMap map) throws Exception {
        List<String> result = new ArrayList<String>();
        for (Marker marker : MapProbe.<List<Marker>>field(map, "markers")) {
            Object options = field(marker, "options");
            LatLng position = field(options, "position");
            result.add(field(options, "title") + " @ " + position.latitude + "," + position.longitude);
        }
        return result;
    }

    public static void longPress(GoogleMap map, LatLng point) throws Exception {
        MapProbe.<GoogleMap.OnMapLongClickListener>field(map, "onMapLongClickListener").onMapLongClick(point);
    }

    public static void click(GoogleMap map, LatLng point) throws Exception {
        MapProbe.<GoogleMap.OnMapClickListener>field(map, "onMapClickListener").onMapClick(point);
    }

    /** The my-location layer's news of a fix, if the app still listens for it. */
    public static void myLocationChange(GoogleMap map, Location fix) throws Exception {
        GoogleMap.OnMyLocationChangeListener listener = field(map, "onMyLocationChangeListener");
        if (listener != null) {
            listener.onMyLocationChange(fix);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(owner);
    }
}
