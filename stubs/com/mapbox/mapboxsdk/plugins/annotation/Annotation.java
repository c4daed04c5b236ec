// Stand-in for com.mapbox.mapboxsdk.plugins.annotation.Annotation (Mapbox annotation plugin v9), built
// on the Mapbox map, which can't run here. (The real one is generic on its GeoJSON geometry, which
// the project's code never names.)
package com.mapbox.mapboxsdk.plugins.annotation;

public abstract class Annotation {
    private final long id;

    Annotation(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        return id == ((Annotation) o).id;
    }

    @Override
    public int hashCode() {
        return (int) (id ^ (id >>> 32));
    }
}
