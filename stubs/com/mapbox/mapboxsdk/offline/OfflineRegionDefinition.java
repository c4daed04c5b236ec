// Stand-in for com.mapbox.mapboxsdk.offline.OfflineRegionDefinition (Mapbox Maps SDK for Android v9),
// whose SDK can't run here (its native renderer doesn't load).
package com.mapbox.mapboxsdk.offline;

import com.mapbox.mapboxsdk.geometry.LatLngBounds;

public interface OfflineRegionDefinition {
    LatLngBounds getBounds();

    String getStyleURL();

    double getMinZoom();

    double getMaxZoom();

    float getPixelRatio();
}
