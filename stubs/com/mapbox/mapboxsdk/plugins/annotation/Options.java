// Stand-in for com.mapbox.mapboxsdk.plugins.annotation.Options (Mapbox annotation plugin v9), built on
// the Mapbox map, which can't run here.
package com.mapbox.mapboxsdk.plugins.annotation;

public abstract class Options<T extends Annotation> {
    public Options() {
    }

    abstract T build(long id);
}
