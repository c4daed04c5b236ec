// Stand-in for com.mapbox.mapboxsdk.plugins.annotation.SymbolManager (Mapbox annotation plugin v9),
// built on the Mapbox map, which can't run here. Draws each symbol's icon as a dot (the style's
// images aren't drawn) and its text, with opacity, offset and halo.
package com.mapbox.mapboxsdk.plugins.annotation;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;

import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.Projection;
import com.mapbox.mapboxsdk.maps.Style;

public class SymbolManager extends AnnotationManager<Symbol, SymbolOptions, OnSymbolClickListener> {
    private static final float ICON_RADIUS_DP = 6f;
    private static final float TOUCH_RADIUS_DP = 16f;
    private static final float DEFAULT_TEXT_SIZE = 16f;

    private Boolean iconAllowOverlap;
    private Boolean textAllowOverlap;

    public SymbolManager(MapView mapView, MapboxMap mapboxMap, Style style) {
        super(mapView, mapboxMap, style);
    }

    public Boolean getIconAllowOverlap() {
        return iconAllowOverlap;
    }

    public void setIconAllowOverlap(Boolean value) {
        iconAllowOverlap = value;
        updateSource();
    }

    public Boolean getTextAllowOverlap() {
        return textAllowOverlap;
    }

    public void setTextAllowOverlap(Boolean value) {
        textAllowOverlap = value;
        updateSource();
    }

    private static PointF textCenter(Symbol symbol, PointF point, float density) {
        float size = (symbol.getTextSize() != null ? symbol.getTextSize() : DEFAULT_TEXT_SIZE) * density;
        PointF offset = symbol.getTextOffset();
        float dx = offset != null ? offset.x * size : 0;
        float dy = offset != null ? offset.y * size : 0;
        return new PointF(point.x + dx, point.y + dy);
    }

    private static Paint textPaint(Symbol symbol, float density) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize((symbol.getTextSize() != null ? symbol.getTextSize() : DEFAULT_TEXT_SIZE) * density);
        paint.setTextAlign(Paint.Align.CENTER);
        return paint;
    }

    @Override
    boolean hit(Symbol symbol, PointF point, Projection projection, float density) {
        PointF p = projection.toScreenLocation(symbol.getLatLng());
        float r = TOUCH_RADIUS_DP * density;
        if (symbol.getIconImage() != null
                && Math.abs(point.x - p.x) <= r && Math.abs(point.y - p.y) <= r) {
            return true;
        }
        String text = symbol.getTextField();
        if (text != null && !text.isEmpty()) {
            Paint paint = textPaint(symbol, density);
            Rect bounds = new Rect();
            paint.getTextBounds(text, 0, text.length(), bounds);
            PointF c = textCenter(symbol, p, density);
            float halfW = Math.max(bounds.width(), 1) / 2f;
            float halfH = paint.getTextSize() / 2f;
            return Math.abs(point.x - c.x) <= halfW && Math.abs(point.y - c.y) <= halfH;
        }
        return false;
    }

    @Override
    void draw(Canvas canvas, Symbol symbol, Projection projection, float density) {
        PointF p = projection.toScreenLocation(symbol.getLatLng());
        if (symbol.getIconImage() != null) {
            float opacity = symbol.getIconOpacity() != null ? symbol.getIconOpacity() : 1f;
            Paint icon = new Paint(Paint.ANTI_ALIAS_FLAG);
            boolean active = symbol.getIconImage().endsWith("_active");
            icon.setColor(active ? Color.rgb(0xE6, 0x5C, 0x00) : Color.rgb(0x44, 0x44, 0x44));
            icon.setAlpha(Math.round(255 * opacity));
            canvas.drawCircle(p.x, p.y, ICON_RADIUS_DP * density, icon);
        }
        String text = symbol.getTextField();
        if (text != null && !text.isEmpty()) {
            float opacity = symbol.getTextOpacity() != null ? symbol.getTextOpacity() : 1f;
            Paint paint = textPaint(symbol, density);
            PointF c = textCenter(symbol, p, density);
            float baseline = c.y + paint.getTextSize() / 3f;
            if (symbol.getTextHaloWidth() != null && symbol.getTextHaloWidth() > 0) {
                Paint halo = textPaint(symbol, density);
                halo.setStyle(Paint.Style.STROKE);
                halo.setStrokeWidth(2 * symbol.getTextHaloWidth() * density);
                halo.setColor(parseColor(symbol.getTextHaloColor(), Color.TRANSPARENT));
                halo.setAlpha(Math.round(Color.alpha(halo.getColor()) * opacity));
                canvas.drawText(text, c.x, baseline, halo);
            }
            paint.setColor(Color.BLACK);
            paint.setAlpha(Math.round(255 * opacity));
            canvas.drawText(text, c.x, baseline, paint);
        }
    }
}
