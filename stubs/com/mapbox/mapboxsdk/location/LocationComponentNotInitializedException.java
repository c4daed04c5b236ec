// Stand-in for com.mapbox.mapboxsdk.location.LocationComponentNotInitializedException (Mapbox Maps SDK
// for Android v9), whose SDK can't run here (its native renderer doesn't load).
package com.mapbox.mapboxsdk.location;

public final class LocationComponentNotInitializedException extends RuntimeException {
    public LocationComponentNotInitializedException() {
        super("The LocationComponent has to be activated with one of the LocationComponent#activateLocationComponent"
                + " overloads before any other methods are invoked.");
    }
}
