// Stand-in for com.google.maps.android.clustering.ClusterItem (android-maps-utils), whose clustering
// is built on the Google map; with the map on a stand-in, clustering is one too. The project's items
// implement only getPosition (the interface of the maps-utils versions before getTitle/getSnippet).
package com.google.maps.android.clustering;

import com.google.android.gms.maps.model.LatLng;

public interface ClusterItem {
    LatLng getPosition();
}
