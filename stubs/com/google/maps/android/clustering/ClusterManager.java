// Stand-in for com.google.maps.android.clustering.ClusterManager (android-maps-utils, the line with
// onCameraChange and setClusterOnlyVisibleArea), whose clustering is built on the Google map; with
// the map on a stand-in, clustering is one too. Keeps the items in its algorithm; cluster() groups
// them at the map's zoom and hands the clusters to the renderer, which draws them as markers; marker
// clicks come back as cluster and cluster item clicks.
package com.google.maps.android.clustering;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.MarkerManager;
import com.google.maps.android.clustering.algo.Algorithm;
import com.google.maps.android.clustering.algo.NonHierarchicalDistanceBasedAlgorithm;
import com.google.maps.android.clustering.algo.VisibleNonHierarchicalDistanceBasedAlgorithm;
import com.google.maps.android.clustering.view.ClusterRenderer;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import java.util.Collection;
import java.util.Set;

public class ClusterManager<T extends ClusterItem> implements GoogleMap.OnMarkerClickListener {
    public interface OnClusterClickListener<T extends ClusterItem> {
        boolean onClusterClick(Cluster<T> cluster);
    }

    public interface OnClusterItemClickListener<T extends ClusterItem> {
        boolean onClusterItemClick(T item);
    }

    private final GoogleMap map;
    private final MarkerManager markerManager;
    private final MarkerManager.Collection markers;
    private final MarkerManager.Collection clusterMarkers;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Algorithm<T> algorithm;
    private ClusterRenderer<T> renderer;
    private CameraPosition previousCameraPosition;
    private boolean clusterOnlyVisibleArea;
    private OnClusterClickListener<T> onClusterClickListener;
    private OnClusterItemClickListener<T> onClusterItemClickListener;

    public ClusterManager(Context context, GoogleMap map) {
        this(context, map, new MarkerManager(map));
    }

    public ClusterManager(Context context, GoogleMap map, MarkerManager markerManager) {
        this.map = map;
        this.markerManager = markerManager;
        this.markers = markerManager.newCollection();
        this.clusterMarkers = markerManager.newCollection();
        this.algorithm = new NonHierarchicalDistanceBasedAlgorithm<>();
        this.renderer = new DefaultClusterRenderer<>(context, map, this);
        this.renderer.onAdd();
    }

    public MarkerManager.Collection getMarkerCollection() {
        return markers;
    }

    public MarkerManager.Collection getClusterMarkerCollection() {
        return clusterMarkers;
    }

    public MarkerManager getMarkerManager() {
        return markerManager;
    }

    public void setRenderer(ClusterRenderer<T> view) {
        renderer.setOnClusterClickListener(null);
        renderer.setOnClusterItemClickListener(null);
        clusterMarkers.clear();
        markers.clear();
        renderer.onRemove();
        renderer = view;
        renderer.onAdd();
        renderer.setOnClusterClickListener(onClusterClickListener);
        renderer.setOnClusterItemClickListener(onClusterItemClickListener);
        cluster();
    }

    public ClusterRenderer<T> getRenderer() {
        return renderer;
    }

    public void setAlgorithm(Algorithm<T> algorithm) {
        synchronized (this) {
            if (this.algorithm != null) {
                algorithm.addItems(this.algorithm.getItems());
            }
            this.algorithm = algorithm;
        }
        cluster();
    }

    public Algorithm<T> getAlgorithm() {
        return algorithm;
    }

    public void setClusterOnlyVisibleArea(boolean onlyVisibleArea) {
        clusterOnlyVisibleArea = onlyVisibleArea;
    }

    public synchronized void clearItems() {
        algorithm.clearItems();
    }

    public synchronized void addItems(Collection<T> items) {
        algorithm.addItems(items);
    }

    public synchronized void addItem(T myItem) {
        algorithm.addItem(myItem);
    }

    public synchronized void removeItem(T item) {
        algorithm.removeItem(item);
    }

    /** Re-clusters the items at the map's current zoom (and visible area, if so set). */
    public void cluster() {
        // This stub runs the algorithm on the calling thread, unlike the real ClusterManager,
        // which runs it in a background task and cancels a run that a newer cluster() call
        // overtakes.
        final Set<? extends Cluster<T>> clusters;
        synchronized (this) {
            if (algorithm instanceof VisibleNonHierarchicalDistanceBasedAlgorithm) {
                ((VisibleNonHierarchicalDistanceBasedAlgorithm<T>) algorithm).setVisibleBounds(
                        clusterOnlyVisibleArea
                                ? map.getProjection().getVisibleRegion().latLngBounds : null);
            }
            clusters = algorithm.getClusters(map.getCameraPosition().zoom);
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            renderer.onClustersChanged(clusters);
        } else {
            handler.post(() -> renderer.onClustersChanged(clusters));
        }
    }

    /** The camera moved: re-cluster if the zoom changed, or on any move when clustering the visible area only. */
    public void onCameraChange(CameraPosition cameraPosition) {
        CameraPosition position = map.getCameraPosition();
        if (!clusterOnlyVisibleArea && previousCameraPosition != null
                && previousCameraPosition.zoom == position.zoom) {
            return;
        }
        previousCameraPosition = position;
        cluster();
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        return markerManager.onMarkerClick(marker);
    }

    public void setOnClusterClickListener(OnClusterClickListener<T> listener) {
        onClusterClickListener = listener;
        renderer.setOnClusterClickListener(listener);
    }

    public void setOnClusterItemClickListener(OnClusterItemClickListener<T> listener) {
        onClusterItemClickListener = listener;
        renderer.setOnClusterItemClickListener(listener);
    }
}
