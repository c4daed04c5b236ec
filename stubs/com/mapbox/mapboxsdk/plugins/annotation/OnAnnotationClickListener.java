// Stand-in for com.mapbox.mapboxsdk.plugins.annotation.OnAnnotationClickListener (Mapbox annotation
// plugin v9), built on the Mapbox map, which can't run here. In the plugin versions the project's
// code was written for, the listener returns nothing (later versions return a boolean).
package com.mapbox.mapboxsdk.plugins.annotation;

public interface OnAnnotationClickListener<T extends Annotation> {
    void onAnnotationClick(T t);
}
