// Stand-in for com.google.android.gms.location.LocationServices (play-services-location), Google Play
// services' fused location API (a service of the device).
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

public class LocationServices {
    public static final Api<Void> API = new Api<>();
    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();
}
