// Stand-in for com.google.android.gms.location.FusedLocationProviderApi (play-services-location),
// Google Play services' fused location provider (a service of the device): it hands on to the
// device's android.location.LocationManager.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import com.google.android.gms.common.api.GoogleApiClient;

public class FusedLocationProviderApi {
    private static LocationManager manager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    /** The newest last known location of the device's providers. */
    public Location getLastLocation(GoogleApiClient client) {
        Location best = null;
        for (String provider : manager(client).getProviders(true)) {
            Location location = manager(client).getLastKnownLocation(provider);
            if (location != null && (best == null || location.getTime() > best.getTime())) best = location;
        }
        return best;
    }

    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
        android.location.LocationListener forward = listener::onLocationChanged;
        for (String provider : manager(client).getProviders(true)) {
            if (provider.equals(LocationManager.PASSIVE_PROVIDER)) continue;
            // Each enabled provider other than passive is registered on its own, so the listener
            // can receive fixes from several providers instead of one fused stream.
            manager(client).requestLocationUpdates(provider, request.interval, request.smallestDisplacement, forward, Looper.getMainLooper());
        }
        client.locationUpdates.add(forward);
    }
}
