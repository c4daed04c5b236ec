// Stand-in for com.mapbox.mapboxsdk.plugins.annotation.AnnotationManager (Mapbox annotation plugin
// v9), built on the Mapbox map, which can't run here. Keeps its annotations by id (ids count from 0
// per manager, as the real one); draws them on a layer over the stand-in MapView; a map click on
// one of them goes to the click listeners and is taken (other map click listeners added after the
// manager don't get it), as with the real plugin.
package com.mapbox.mapboxsdk.plugins.annotation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.view.View;
import android.view.ViewGroup;

import androidx.collection.LongSparseArray;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.Projection;
import com.mapbox.mapboxsdk.maps.Style;

import java.util.ArrayList;
import java.util.List;

public abstract class AnnotationManager<T extends Annotation, S extends Options<T>,
        U extends OnAnnotationClickListener<T>> {
    protected final MapboxMap mapboxMap;
    protected final LongSparseArray<T> annotations = new LongSparseArray<>();
    private final List<U> clickListeners = new ArrayList<>();
    private final MapView mapView;
    private final LayerView layer;
    private final MapboxMap.OnMapClickListener clickResolver = this::onMapClick;
    private final MapboxMap.OnCameraMoveListener cameraMoveListener;
    private long currentId = 0;

    protected AnnotationManager(MapView mapView, MapboxMap mapboxMap, Style style) {
        if (style == null || !style.isFullyLoaded()) {
            throw new RuntimeException("The style has to be non-null and fully loaded.");
        }
        this.mapView = mapView;
        this.mapboxMap = mapboxMap;
        this.layer = new LayerView(mapView.getContext());
        // Each manager draws its annotations through its own child view added to the map view. The
        // real manager adds a GeoJSON source and a layer to the style instead, and here onDestroy
        // removes this view rather than a layer.
        mapView.addView(layer, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        cameraMoveListener = layer::invalidate;
        mapboxMap.addOnCameraMoveListener(cameraMoveListener);
        mapboxMap.addOnMapClickListener(clickResolver);
    }

    public LongSparseArray<T> getAnnotations() {
        return annotations;
    }

    public T create(S options) {
        T annotation = options.build(currentId);
        annotations.put(annotation.getId(), annotation);
        currentId++;
        updateSource();
        return annotation;
    }

    public List<T> create(List<S> optionsList) {
        List<T> created = new ArrayList<>();
        for (S options : optionsList) {
            T annotation = options.build(currentId);
            created.add(annotation);
            annotations.put(annotation.getId(), annotation);
            currentId++;
        }
        updateSource();
        return created;
    }

    public void delete(T annotation) {
        annotations.remove(annotation.getId());
        updateSource();
    }

    public void delete(List<T> annotationList) {
        for (T annotation : annotationList) {
            annotations.remove(annotation.getId());
        }
        updateSource();
    }

    public void deleteAll() {
        annotations.clear();
        updateSource();
    }

    public void update(T annotation) {
        if (annotations.containsValue(annotation)) {
            annotations.put(annotation.getId(), annotation);
            updateSource();
        }
    }

    public void update(List<T> annotationList) {
        for (T annotation : annotationList) {
            annotations.put(annotation.getId(), annotation);
        }
        updateSource();
    }

    public void updateSource() {
        // This only schedules a redraw, and the redraw reads the annotation objects as they are at
        // that moment. So an edited Line shows at the next redraw, such as after a camera move,
        // even without update. The real method rebuilds the source's features, so edits show only
        // after it runs.
        layer.invalidate();
    }

    public void addClickListener(U listener) {
        clickListeners.add(listener);
    }

    public void removeClickListener(U listener) {
        clickListeners.remove(listener);
    }

    public void onDestroy() {
        mapboxMap.removeOnMapClickListener(clickResolver);
        mapboxMap.removeOnCameraMoveListener(cameraMoveListener);
        mapView.removeView(layer);
        clickListeners.clear();
    }

    private boolean onMapClick(LatLng point) {
        if (clickListeners.isEmpty()) {
            return false;
        }
        PointF screen = mapboxMap.getProjection().toScreenLocation(point);
        float density = mapView.getContext().getResources().getDisplayMetrics().density;
        // the topmost first: the latest drawn
        for (int i = annotations.size() - 1; i >= 0; i--) {
            T annotation = annotations.valueAt(i);
            if (hit(annotation, screen, mapboxMap.getProjection(), density)) {
                for (U listener : new ArrayList<>(clickListeners)) {
                    listener.onAnnotationClick(annotation);
                }
                return true;
            }
        }
        return false;
    }

    abstract boolean hit(T annotation, PointF point, Projection projection, float density);

    abstract void draw(Canvas canvas, T annotation, Projection projection, float density);

    static int parseColor(String color, int fallback) {
        if (color == null) return fallback;
        try {
            return Color.parseColor(color);
        } catch (IllegalArgumentException e) {
            return fallback;
        }
    }

    /** The layer that draws this manager's annotations over the map view. */
    private final class LayerView extends View {
        LayerView(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float density = getResources().getDisplayMetrics().density;
            Projection projection = mapboxMap.getProjection();
            for (int i = 0; i < annotations.size(); i++) {
                AnnotationManager.this.draw(canvas, annotations.valueAt(i), projection, density);
            }
        }
    }
}
