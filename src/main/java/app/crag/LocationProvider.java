package app.crag;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import e.e.a.c.m.d_2;

/**
 * Wraps the Play Services client and forwards location updates to an optional listener and a map
 * location source.
 */
public class LocationProvider implements
        e.e.a.c.m.d_2,
        e.e.a.c.f.h.d_2.b_2,
        e.e.a.c.f.h.d_2.c_2,
        e.e.a.c.l.d_2 {

    private e.e.a.c.f.h.d_2 apiClient;
    private LocationRequest locationRequest;
    private boolean requestingUpdates = false;
    private int updateInterval;
    private Location lastLocation;
    private boolean locationAvailable;
    private d_2.a externalListener = null;
    private e.e.a.c.l.d_2 locationListener;
    private Context context;

    public LocationProvider(Context context, int updateInterval) {
        this.context = context;
        this.updateInterval = updateInterval;
        checkPlayServices();
    }

    /**
     * ConnectionCallbacks
     * */

    @Override
    public void E(Bundle bundle) {
        // Without either location permission, connecting does nothing, so no requests start and
        // requestingUpdates stays false.
        if (c.i.f.a.a(context, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && c.i.f.a.a(context, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        lastLocation = LocationServices.d.b(apiClient);
        createLocationRequest();
        startLocationUpdates();
        requestingUpdates = true;
    }

    @Override
    public void t(int code) {
        // On suspension, the client is asked to reconnect.
        requestingUpdates = false;
        if (apiClient != null) {
            apiClient.d();
        }
    }

    @Override
    public void A(ConnectionResult connectionResult) {
        q.a.a.f("Connection failed with code: %d", connectionResult.i());
        requestingUpdates = false;
    }


    /**
     * Synchronized so that two callers cannot build two clients; later calls reuse the first
     * client.
     */
    public synchronized void connect() {
        if(apiClient == null) {
            e.e.a.c.f.h.d_2.a builder = new e.e.a.c.f.h.d_2.a(context);
            builder.b(this);
            builder.c(this);
            builder.a(LocationServices.c);
            apiClient = builder.d();
        }
        apiClient.d();
    }

    public void reconnect() {
        connect();
    }


    private void createLocationRequest() {
        locationRequest = new LocationRequest();
        locationRequest.s(updateInterval);
        // The fastest interval is 80% of the normal one; for example, 10000 ms gives 8000 ms.
        locationRequest.j((int) (0.8 * updateInterval));
        locationRequest.w(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // Value 5 is passed to H on the request.
        locationRequest.H(5);
    }

    /**
     * Start location updates
     * */
    private void startLocationUpdates() {
        // Updates are requested only if the Play Services check passed, even when the client is
        // connected.
        if(locationAvailable) {
            if (c.i.f.a.a(context, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && c.i.f.a.a(context, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            LocationServices.d.a(apiClient, locationRequest, this);
        }
    }

    public void stopUpdates() {
        // The guard avoids touching a client that never started updates and may still be null.
        if(requestingUpdates) {
            apiClient.e();
            requestingUpdates = false;
        }
    }

    public Location getLastLocation() {
        return lastLocation;
    }

    public void checkPlayServices() {
        int resultCode = GoogleApiAvailability.q().i(context);
        if (resultCode == ConnectionResult.SUCCESS) {
            // Runtime permissions exist only from M onward; on older platforms the permissions
            // granted at install are assumed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if ((c.i.f.a.a(context, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                        && c.i.f.a.a(context, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
                    q.a.a.f("No permission for location");
                    locationAvailable = false;
                    return;
                }
            }
            // The client connects before locationAvailable is set, but updates start only from the
            // connect callback.
            connect();
            locationAvailable = true;
        }
        else {
            locationAvailable = false;
        }
    }


    /**
     * LocationListener
     * */

    @Override
    public void onLocationChanged(Location location) {
        q.a.a.f("Got new location");
        lastLocation = location;
        // Both listeners get every update; either may be null.
        if (locationListener != null) {
            locationListener.onLocationChanged(location);
        }
        if (externalListener != null) {
            externalListener.onLocationChanged(location);
        }
    }

    public void setLocationListener(e.e.a.c.l.d_2 locationListener) {
        this.locationListener = locationListener;
    }


    /**
     * LocationSource
     * */
    @Override
    public void v(d_2.a listener) {
        externalListener = listener;
    }

    @Override
    public void u() {
        externalListener = null;
    }


}
