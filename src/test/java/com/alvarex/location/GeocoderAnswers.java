package com.alvarex.location;

import android.location.Address;
import android.location.Geocoder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * The platform's geocoding service for tests: every Geocoder answers the addresses set here, by
 * name and by coordinates alike (Robolectric's own shadow keeps its answers per instance, and the
 * app makes a new Geocoder for each lookup). Null answers fail as the service does, with an
 * IOException. Use with @Config(shadows = GeocoderAnswers.class).
 */
@Implements(Geocoder.class)
public class GeocoderAnswers {
    public static List<Address> answer = new ArrayList<Address>();

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws IOException {
        return first(maxResults);
    }

    @Implementation
    protected List<Address> getFromLocationName(String locationName, int maxResults) throws IOException {
        return first(maxResults);
    }

    private static List<Address> first(int maxResults) throws IOException {
        if (answer == null) {
            throw new IOException("Geocoder service not available");
        }
        return new ArrayList<Address>(answer.subList(0, Math.min(maxResults, answer.size())));
    }

    public static Address address(String locality, String countryCode, String countryName, double latitude, double longitude) {
        Address address = new Address(Locale.ENGLISH);
        address.setLocality(locality);
        address.setCountryCode(countryCode);
        address.setCountryName(countryName);
        address.setLatitude(latitude);
        address.setLongitude(longitude);
        return address;
    }

    @Resetter
    public static void reset() {
        answer = new ArrayList<Address>();
    }
}
