// Stand-in for Google Play Services' common classes, which no registry serves. A device service is not
// rebuilt: the services count as present when the system property "gms.status" is unset, and otherwise
// answer the ConnectionResult code that it names.
package com.google.android.gms.common;

import android.content.Context;

public final class GooglePlayServicesUtil {
    private GooglePlayServicesUtil() {
    }

    public static int isGooglePlayServicesAvailable(Context context) {
        return Integer.getInteger("gms.status", ConnectionResult.SUCCESS);
    }
}
