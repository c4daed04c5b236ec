/*
 * Wraps a Google Play services location client and passes each fused location fix on to listeners.
 * Construction checks Play Services and permission and, if both pass, connects. onConnected then
 * reads the last known fix, builds a high-accuracy request and subscribes this object to updates.
 * Each fix is cached and forwarded to an optional LocationListener and to the map listener
 * installed through activate and deactivate. stopUpdates disconnects, and connect or reconnect
 * start the cycle again.
 */
package app.crag;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.LocationSource;

import timber.log.Timber;

public class LocationProvider implements
        LocationSource,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener {

    /**
     * Built on the first connect call and reused by every later connect, so reconnecting after
     * stopUpdates uses the same client.
     */
    private GoogleApiClient apiClient;
    private LocationRequest locationRequest;
    /**
     * Set only by a completed onConnected and cleared on suspend, failure or stopUpdates;
     * stopUpdates disconnects only while it is true.
     */
    private boolean requestingUpdates = false;
    /**
     * Passed to LocationRequest.setInterval, which takes milliseconds.
     */
    private int updateInterval;
    /**
     * Null until onConnected reads the last known fix or the first update arrives.
     */
    private Location lastLocation;
    /**
     * Set by checkPlayServices; while false, startLocationUpdates never subscribes, even after a
     * connection.
     */
    private boolean locationAvailable;
    private LocationSource.OnLocationChangedListener externalListener = null;
    private LocationListener locationListener;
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
    public void onConnected(Bundle bundle) {
        // Either fine or coarse permission is enough; the method returns early only when both are
        // missing, leaving requestingUpdates false.
        if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        lastLocation = LocationServices.FusedLocationApi.getLastLocation(apiClient);
        // The request must exist before startLocationUpdates hands it to the fused provider.
        createLocationRequest();
        startLocationUpdates();
        requestingUpdates = true;
    }

    @Override
    public void onConnectionSuspended(int code) {
        // Marks updates as stopped and asks the same client to connect again, which leads back to
        // onConnected.
        requestingUpdates = false;
        if (apiClient != null) {
            apiClient.connect();
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Timber.i("Connection failed with code: %d", connectionResult.getErrorCode());
        requestingUpdates = false;
    }


    /**
     * Synchronized so two callers cannot both see a null client and build two.
     */
    public synchronized void connect() {
        if(apiClient == null) {
            GoogleApiClient.Builder builder = new GoogleApiClient.Builder(context);
            builder.addConnectionCallbacks(this);
            builder.addOnConnectionFailedListener(this);
            builder.addApi(LocationServices.API);
            apiClient = builder.build();
        }
        apiClient.connect();
    }

    public void reconnect() {
        connect();
    }


    private void createLocationRequest() {
        locationRequest = new LocationRequest();
        locationRequest.setInterval(updateInterval);
        // The fastest interval is 80% of the normal one, e.g. 10000 ms gives 8000 ms, and a fix
        // must be at least 5 metres from the previous one.
        locationRequest.setFastestInterval((int) (0.8 * updateInterval));
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setSmallestDisplacement(5);
    }

    /**
     * Start location updates
     * */
    private void startLocationUpdates() {
        if(locationAvailable) {
            if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this);
        }
    }

    public void stopUpdates() {
        if(requestingUpdates) {
            apiClient.disconnect();
            requestingUpdates = false;
        }
    }

    public Location getLastLocation() {
        return lastLocation;
    }

    public void checkPlayServices() {
        int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
        if (resultCode == ConnectionResult.SUCCESS) {
            // From API 23 the runtime permission is checked before connecting; below that, Play
            // Services availability alone decides.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if ((ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
                    Timber.i("No permission for location");
                    locationAvailable = false;
                    return;
                }
            }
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
        Timber.i("Got new location");
        // The cache is updated before the listeners run, so getLastLocation already returns this
        // fix inside their callbacks.
        lastLocation = location;
        if (locationListener != null) {
            locationListener.onLocationChanged(location);
        }
        if (externalListener != null) {
            externalListener.onLocationChanged(location);
        }
    }

    public void setLocationListener(LocationListener locationListener) {
        this.locationListener = locationListener;
    }


    /**
     * LocationSource
     * */
    @Override
    public void activate(LocationSource.OnLocationChangedListener listener) {
        // Set by the map through LocationSource; until deactivate clears it, each fix is also
        // pushed to the map.
        externalListener = listener;
    }

    @Override
    public void deactivate() {
        externalListener = null;
    }


}
