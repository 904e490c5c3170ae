// Stand-in for Google Play Services' maps, which no registry serves. No tiles are drawn, so a zoom is
// worked out from the span of a box: each level halves the degrees that fit on the screen.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    private static final float MAX_ZOOM = 21;

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLngZoom(final LatLng latLng, final float zoom) {
        return new CameraUpdate(from -> new CameraPosition(latLng, zoom));
    }

    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, int padding) {
        return new CameraUpdate(from -> {
            double span = Math.max(bounds.northeast.latitude - bounds.southwest.latitude,
                    bounds.northeast.longitude - bounds.southwest.longitude);
            float zoom = span <= 0 ? MAX_ZOOM : (float) Math.min(MAX_ZOOM, Math.floor(Math.log(360 / span) / Math.log(2)));
            return new CameraPosition(bounds.getCenter(), zoom);
        });
    }
}
