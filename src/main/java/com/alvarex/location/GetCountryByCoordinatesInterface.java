/*
 * Receives a country code, possibly null, and the coordinates it was resolved from.
 */
package com.alvarex.location;

import com.google.android.gms.maps.model.LatLng;

public interface GetCountryByCoordinatesInterface {
    void countryResult(String country, LatLng coordinates);
}
