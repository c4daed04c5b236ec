// Stand-in for com.mapbox.mapboxsdk.plugins.annotation.LineOptions (Mapbox annotation plugin v9), built
// on the Mapbox map, which can't run here.
package com.mapbox.mapboxsdk.plugins.annotation;

import com.mapbox.mapboxsdk.geometry.LatLng;

import java.util.ArrayList;
import java.util.List;

public class LineOptions extends Options<Line> {
    private List<LatLng> latLngs;
    private String lineColor;
    private Float lineWidth;
    private Float lineOpacity;

    public LineOptions() {
    }

    public LineOptions withLatLngs(List<LatLng> latLngs) {
        // The caller's list is kept until build copies it, so edits made to it before create still
        // apply. The real method turns the points into a geometry at once.
        this.latLngs = latLngs;
        return this;
    }

    public List<LatLng> getLatLngs() {
        return latLngs;
    }

    public LineOptions withLineColor(String lineColor) {
        this.lineColor = lineColor;
        return this;
    }

    public String getLineColor() {
        return lineColor;
    }

    public LineOptions withLineWidth(Float lineWidth) {
        this.lineWidth = lineWidth;
        return this;
    }

    public Float getLineWidth() {
        return lineWidth;
    }

    public LineOptions withLineOpacity(Float lineOpacity) {
        this.lineOpacity = lineOpacity;
        return this;
    }

    public Float getLineOpacity() {
        return lineOpacity;
    }

    @Override
    Line build(long id) {
        if (latLngs == null) {
            throw new RuntimeException("geometry field is required");
        }
        Line line = new Line(id, new ArrayList<>(latLngs));
        line.setLineColor(lineColor);
        line.setLineWidth(lineWidth);
        line.setLineOpacity(lineOpacity);
        return line;
    }
}
