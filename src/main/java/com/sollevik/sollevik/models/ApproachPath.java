/*
 * Plain data holder for one named, colored path tied to a crag, with points and visibility.
 */
package com.sollevik.sollevik.models;

import com.mapbox.mapboxsdk.geometry.LatLng;

import java.util.List;

public class ApproachPath {
    public int id;
    public String name;
    public String color;
    public String points;
    public List<LatLng> path;
    public boolean visible;
    public int cragId;
}
