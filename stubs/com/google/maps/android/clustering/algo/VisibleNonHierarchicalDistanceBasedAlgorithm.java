// Stand-in for com.google.maps.android.clustering.algo.VisibleNonHierarchicalDistanceBasedAlgorithm
// (the android-maps-utils variant that clusters only the visible area), whose clustering is built on
// the Google map; with the map on a stand-in, clustering is one too. The distance-based grouping of
// NonHierarchicalDistanceBasedAlgorithm over the items inside the visible bounds (widened by half a
// screen each way, so clusters at the edges don't jump), which ClusterManager hands it before each
// clustering when set to cluster only the visible area.
package com.google.maps.android.clustering.algo;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.maps.android.clustering.ClusterItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class VisibleNonHierarchicalDistanceBasedAlgorithm<T extends ClusterItem>
        extends NonHierarchicalDistanceBasedAlgorithm<T> {
    private LatLngBounds visibleBounds;

    /**
     * Takes no screen size and learns nothing from the camera, unlike the library class, whose
     * constructor takes the screen width and height and works the visible area out from them, the
     * map centre and the zoom; here the area comes only from setVisibleBounds.
     */
    public VisibleNonHierarchicalDistanceBasedAlgorithm() {
    }

    /** The area to cluster; null clusters every item. */
    public synchronized void setVisibleBounds(LatLngBounds bounds) {
        this.visibleBounds = bounds;
    }

    @Override
    protected Collection<T> itemsToCluster(double zoom) {
        if (visibleBounds == null) {
            return super.itemsToCluster(zoom);
        }
        double latPad = (visibleBounds.northeast.latitude - visibleBounds.southwest.latitude) / 2;
        double west = visibleBounds.southwest.longitude;
        double east = visibleBounds.northeast.longitude;
        double width = east >= west ? east - west : east + 360 - west;
        double lngPad = width / 2;
        LatLngBounds area;
        if (width + 2 * lngPad >= 360) {
            area = new LatLngBounds(
                    new LatLng(visibleBounds.southwest.latitude - latPad, -180),
                    new LatLng(visibleBounds.northeast.latitude + latPad, 179.999999));
        } else {
            area = new LatLngBounds(
                    new LatLng(visibleBounds.southwest.latitude - latPad, west - lngPad),
                    new LatLng(visibleBounds.northeast.latitude + latPad, east + lngPad));
        }
        List<T> inArea = new ArrayList<>();
        for (T item : items) {
            if (item.getPosition() != null && area.contains(item.getPosition())) {
                inArea.add(item);
            }
        }
        return inArea;
    }
}
