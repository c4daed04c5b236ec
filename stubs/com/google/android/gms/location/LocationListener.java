// Stand-in for com.google.android.gms.location.LocationListener (play-services-location), Google Play
// services' fused location API (a service of the device).
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
