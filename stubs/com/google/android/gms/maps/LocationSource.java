// Stand-in for com.google.android.gms.maps.LocationSource (Google Maps SDK, play-services-maps),
// which needs the Play services app to run.
package com.google.android.gms.maps;

import android.location.Location;

public interface LocationSource {
    interface OnLocationChangedListener {
        void onLocationChanged(Location location);
    }

    void activate(OnLocationChangedListener listener);

    void deactivate();
}
