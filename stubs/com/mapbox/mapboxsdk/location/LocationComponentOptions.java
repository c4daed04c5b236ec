// Stand-in for com.mapbox.mapboxsdk.location.LocationComponentOptions (Mapbox Maps SDK for Android
// v9), whose SDK can't run here (its native renderer doesn't load). The look of the location puck;
// the stand-in keeps no settings.
package com.mapbox.mapboxsdk.location;

import android.content.Context;

public class LocationComponentOptions {
    LocationComponentOptions() {
    }

    /**
     * Context ignored; the SDK reads default puck styling from it.
     */
    public static Builder builder(Context context) {
        return new Builder();
    }

    public static class Builder {
        Builder() {
        }

        public LocationComponentOptions build() {
            return new LocationComponentOptions();
        }
    }
}
