// Stand-in for com.google.android.gms.common.GoogleApiAvailability (play-services-base): Google Play
// services' location API is a service of the device; this one answers for the device's own location
// service (android.location.LocationManager).
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability {
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        // The real check looks at whether the Play services app is installed and up to date; this
        // stub answers SUCCESS whenever the device has a location service.
        return context.getSystemService(Context.LOCATION_SERVICE) != null
                ? ConnectionResult.SUCCESS : ConnectionResult.SERVICE_MISSING;
    }
}
