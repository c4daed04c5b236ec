// Stand-in for com.google.maps.android.clustering.algo.NonHierarchicalDistanceBasedAlgorithm
// (android-maps-utils), whose clustering is built on the Google map; with the map on a stand-in,
// clustering is one too. The same grouping as the real one: items are taken in insertion order;
// each item not yet taken gathers the items within MAX_DISTANCE_AT_ZOOM dp (at the whole zoom
// level) around it into a cluster centred on it; an item in reach of two clusters stays with the
// nearer centre. A grid stands in for the real quad tree.
package com.google.maps.android.clustering.algo;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class NonHierarchicalDistanceBasedAlgorithm<T extends ClusterItem> implements Algorithm<T> {
    public static final int MAX_DISTANCE_AT_ZOOM = 100;

    /** Items in insertion order (a set: adding an item twice keeps one). */
    protected final Set<T> items = new LinkedHashSet<>();

    public NonHierarchicalDistanceBasedAlgorithm() {
    }

    @Override
    public synchronized void addItem(T item) {
        items.add(item);
    }

    @Override
    public synchronized void addItems(Collection<T> newItems) {
        items.addAll(newItems);
    }

    @Override
    public synchronized void clearItems() {
        items.clear();
    }

    @Override
    public synchronized void removeItem(T item) {
        items.remove(item);
    }

    @Override
    public synchronized Collection<T> getItems() {
        return new ArrayList<>(items);
    }

    /** The items that take part in clustering; all of them here. */
    protected Collection<T> itemsToCluster(double zoom) {
        return new ArrayList<>(items);
    }

    @Override
    public synchronized Set<? extends Cluster<T>> getClusters(double zoom) {
        final int discreteZoom = (int) zoom;
        final double span = MAX_DISTANCE_AT_ZOOM / Math.pow(2, discreteZoom) / 256;

        List<T> candidates = new ArrayList<>();
        List<double[]> points = new ArrayList<>();
        for (T item : itemsToCluster(zoom)) {
            if (item.getPosition() == null) continue;
            candidates.add(item);
            points.add(toPoint(item.getPosition()));
        }

        // grid of cell size span: an item's search box (span wide) lies in the 3x3 cells around it
        Map<Long, List<Integer>> grid = new HashMap<>();
        for (int i = 0; i < candidates.size(); i++) {
            grid.computeIfAbsent(cell(points.get(i), span), k -> new ArrayList<>()).add(i);
        }

        Set<Integer> visited = new HashSet<>();
        Map<Integer, Double> distanceToCluster = new HashMap<>();
        Map<Integer, StaticCluster<T>> itemToCluster = new HashMap<>();
        Set<Cluster<T>> results = new LinkedHashSet<>();

        for (int i = 0; i < candidates.size(); i++) {
            if (visited.contains(i)) continue;
            double[] p = points.get(i);
            List<Integer> inBox = new ArrayList<>();
            long cx = (long) Math.floor(p[0] / span);
            long cy = (long) Math.floor(p[1] / span);
            for (long dx = -1; dx <= 1; dx++) {
                for (long dy = -1; dy <= 1; dy++) {
                    List<Integer> bucket = grid.get(key(cx + dx, cy + dy));
                    if (bucket == null) continue;
                    for (int j : bucket) {
                        double[] q = points.get(j);
                        if (Math.abs(q[0] - p[0]) <= span / 2 && Math.abs(q[1] - p[1]) <= span / 2) {
                            inBox.add(j);
                        }
                    }
                }
            }
            if (inBox.size() == 1) {
                StaticCluster<T> single = new StaticCluster<>(candidates.get(i).getPosition());
                single.add(candidates.get(i));
                results.add(single);
                visited.add(i);
                distanceToCluster.put(i, 0d);
                continue;
            }
            StaticCluster<T> cluster = new StaticCluster<>(candidates.get(i).getPosition());
            results.add(cluster);
            for (int j : inBox) {
                Double existing = distanceToCluster.get(j);
                double[] q = points.get(j);
                double d = (q[0] - p[0]) * (q[0] - p[0]) + (q[1] - p[1]) * (q[1] - p[1]);
                if (existing != null) {
                    if (existing < d) continue; // already nearer another cluster
                    StaticCluster<T> old = itemToCluster.get(j);
                    if (old != null) old.remove(candidates.get(j));
                }
                distanceToCluster.put(j, d);
                cluster.add(candidates.get(j));
                itemToCluster.put(j, cluster);
            }
            visited.addAll(inBox);
        }
        // clusters emptied by reassignment are dropped
        Set<Cluster<T>> nonEmpty = new LinkedHashSet<>();
        for (Cluster<T> c : results) {
            if (c.getSize() > 0) nonEmpty.add(c);
        }
        return nonEmpty;
    }

    private static long cell(double[] p, double span) {
        return key((long) Math.floor(p[0] / span), (long) Math.floor(p[1] / span));
    }

    private static long key(long x, long y) {
        return x * 73856093L ^ y * 19349663L;
    }

    /** Spherical Mercator in [0, 1) world units, as the real algorithm's projection. */
    static double[] toPoint(LatLng latLng) {
        double x = latLng.longitude / 360 + .5;
        double siny = Math.sin(Math.toRadians(latLng.latitude));
        double y = 0.5 * Math.log((1 + siny) / (1 - siny)) / -(2 * Math.PI) + .5;
        return new double[]{x, y};
    }
}
