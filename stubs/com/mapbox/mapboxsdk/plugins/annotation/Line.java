// Stand-in for com.mapbox.mapboxsdk.plugins.annotation.Line (Mapbox annotation plugin v9), built on the
// Mapbox map, which can't run here. Changes show after LineManager.update, as with the real one.
package com.mapbox.mapboxsdk.plugins.annotation;

import com.mapbox.mapboxsdk.geometry.LatLng;

import java.util.ArrayList;
import java.util.List;

public class Line extends Annotation {
    private List<LatLng> latLngs;
    private String lineColor;
    private Float lineWidth;
    private Float lineOpacity;

    Line(long id, List<LatLng> latLngs) {
        super(id);
        this.latLngs = latLngs;
    }

    /**
     * This returns the line's own list, so editing it changes the drawn line. The real getter
     * builds a new list each call.
     */
    public List<LatLng> getLatLngs() {
        return latLngs;
    }

    public void setLatLngs(List<LatLng> latLngs) {
        this.latLngs = new ArrayList<>(latLngs);
    }

    public String getLineColor() {
        return lineColor;
    }

    public void setLineColor(String value) {
        this.lineColor = value;
    }

    public Float getLineWidth() {
        return lineWidth;
    }

    public void setLineWidth(Float value) {
        this.lineWidth = value;
    }

    public Float getLineOpacity() {
        return lineOpacity;
    }

    public void setLineOpacity(Float value) {
        this.lineOpacity = value;
    }

    @Override
    public String toString() {
        return "Line{id=" + getId() + ", latLngs=" + latLngs + ", lineColor=" + lineColor + "}";
    }
}
