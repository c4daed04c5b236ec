// Stand-in for com.mapbox.mapboxsdk.plugins.annotation.LineManager (Mapbox annotation plugin v9), built
// on the Mapbox map, which can't run here. Draws each line with its colour, width and opacity.
package com.mapbox.mapboxsdk.plugins.annotation;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.Projection;
import com.mapbox.mapboxsdk.maps.Style;

import java.util.List;

public class LineManager extends AnnotationManager<Line, LineOptions, OnLineClickListener> {
    private static final float TOUCH_TOLERANCE_DP = 10f;

    public LineManager(MapView mapView, MapboxMap mapboxMap, Style style) {
        super(mapView, mapboxMap, style);
    }

    private static float width(Line line) {
        return line.getLineWidth() != null ? line.getLineWidth() : 1f;
    }

    @Override
    boolean hit(Line line, PointF point, Projection projection, float density) {
        List<LatLng> latLngs = line.getLatLngs();
        // A tap within 10 dp of any segment, or within half the line width if that is wider,
        // counts as a hit. The real manager only hits where its rendered layer lies under the tap
        // point.
        float tolerance = Math.max(width(line) / 2f, TOUCH_TOLERANCE_DP) * density;
        for (int i = 0; i + 1 < latLngs.size(); i++) {
            PointF a = projection.toScreenLocation(latLngs.get(i));
            PointF b = projection.toScreenLocation(latLngs.get(i + 1));
            if (distanceToSegment(point, a, b) <= tolerance) {
                return true;
            }
        }
        return false;
    }

    private static double distanceToSegment(PointF p, PointF a, PointF b) {
        double dx = b.x - a.x;
        double dy = b.y - a.y;
        double lengthSquared = dx * dx + dy * dy;
        double t = lengthSquared == 0 ? 0 : ((p.x - a.x) * dx + (p.y - a.y) * dy) / lengthSquared;
        t = Math.max(0, Math.min(1, t));
        double cx = a.x + t * dx;
        double cy = a.y + t * dy;
        return Math.hypot(p.x - cx, p.y - cy);
    }

    @Override
    void draw(Canvas canvas, Line line, Projection projection, float density) {
        List<LatLng> latLngs = line.getLatLngs();
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(width(line) * density);
        int color = parseColor(line.getLineColor(), Color.BLACK);
        float opacity = line.getLineOpacity() != null ? line.getLineOpacity() : 1f;
        paint.setColor(color);
        paint.setAlpha(Math.round(Color.alpha(color) * opacity));
        for (int i = 0; i + 1 < latLngs.size(); i++) {
            PointF a = projection.toScreenLocation(latLngs.get(i));
            PointF b = projection.toScreenLocation(latLngs.get(i + 1));
            canvas.drawLine(a.x, a.y, b.x, b.y, paint);
        }
    }
}
