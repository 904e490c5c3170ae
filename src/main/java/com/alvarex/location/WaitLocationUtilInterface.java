/*
 * Receives the country code and coordinates that a location wait settled on.
 */
package com.alvarex.location;

import com.google.android.gms.maps.model.LatLng;

public interface WaitLocationUtilInterface {
    void waitLocationUtilResult(String country, LatLng coordinates);
}
