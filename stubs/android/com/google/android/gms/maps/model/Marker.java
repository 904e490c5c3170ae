// Stand-in for Google Play Services' maps model, which no registry serves: a marker placed on a map.
package com.google.android.gms.maps.model;

public final class Marker {
    private final MarkerOptions options;

    public Marker(MarkerOptions options) {
        this.options = options;
    }
}
