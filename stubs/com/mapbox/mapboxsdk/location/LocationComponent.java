// Stand-in for com.mapbox.mapboxsdk.location.LocationComponent (Mapbox Maps SDK for Android v9), whose
// SDK can't run here (its native renderer doesn't load). Must be activated before use, as the real
// one. With the default location engine its last known location is the newest of the device's
// LocationManager providers (or the last one forced in); no puck is drawn.
package com.mapbox.mapboxsdk.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.mapbox.mapboxsdk.location.modes.RenderMode;
import com.mapbox.mapboxsdk.maps.MapboxMap;

public final class LocationComponent {
    private final MapboxMap mapboxMap;
    private Context context;
    private boolean activated;
    private boolean enabled;
    private boolean useDefaultLocationEngine;
    private int renderMode = RenderMode.NORMAL;
    private Location lastLocation;

    /** Made by the stand-in MapboxMap (the real one makes its own too). */
    public LocationComponent(MapboxMap mapboxMap) {
        this.mapboxMap = mapboxMap;
    }

    public void activateLocationComponent(LocationComponentActivationOptions options) {
        context = options.context();
        useDefaultLocationEngine = options.useDefaultLocationEngine();
        activated = true;
    }

    public boolean isLocationComponentActivated() {
        return activated;
    }

    private void checkActivationState() {
        if (!activated) {
            throw new LocationComponentNotInitializedException();
        }
    }

    public void setLocationComponentEnabled(boolean isEnabled) {
        checkActivationState();
        enabled = isEnabled;
    }

    public boolean isLocationComponentEnabled() {
        checkActivationState();
        return enabled;
    }

    public void setRenderMode(int renderMode) {
        checkActivationState();
        this.renderMode = renderMode;
    }

    public int getRenderMode() {
        checkActivationState();
        return renderMode;
    }

    /** Feeds a location to the component, as the real one's location engine would. */
    public void forceLocationUpdate(Location location) {
        checkActivationState();
        lastLocation = location;
    }

    public Location getLastKnownLocation() {
        checkActivationState();
        if (lastLocation == null && useDefaultLocationEngine && context != null) {
            return newestDeviceLocation();
        }
        return lastLocation;
    }

    private Location newestDeviceLocation() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return null;
        }
        Location newest = null;
        for (String provider : manager.getProviders(true)) {
            try {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                    newest = location;
                }
            } catch (SecurityException e) {
                // no permission for this provider
            }
        }
        return newest;
    }
}
