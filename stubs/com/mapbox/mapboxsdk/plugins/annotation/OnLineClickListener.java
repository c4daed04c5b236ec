// Stand-in for com.mapbox.mapboxsdk.plugins.annotation.OnLineClickListener (Mapbox annotation plugin
// v9), built on the Mapbox map, which can't run here.
package com.mapbox.mapboxsdk.plugins.annotation;

public interface OnLineClickListener extends OnAnnotationClickListener<Line> {
}
