// Stand-in for com.mapbox.mapboxsdk.maps.MapboxMap (Mapbox Maps SDK for Android v9), whose SDK can't
// run here (its native renderer doesn't load). Keeps the camera, style, settings, listeners and
// location component of the stand-in MapView. Camera changes take effect at once; camera-move
// listeners are told at once, camera-idle listeners on the main looper after, and a style set is
// reported loaded on the main looper, as the real map does after loading.
package com.mapbox.mapboxsdk.maps;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdate;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.location.LocationComponent;

import java.util.ArrayList;
import java.util.List;

public final class MapboxMap {
    public interface OnMapClickListener {
        boolean onMapClick(LatLng point);
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnCameraMoveListener {
        void onCameraMove();
    }

    private static final double MIN_ZOOM = 0;
    private static final double MAX_ZOOM = 25.5;

    private final MapView mapView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final Projection projection = new Projection(this);
    private final List<OnMapClickListener> mapClickListeners = new ArrayList<>();
    private final List<OnCameraIdleListener> cameraIdleListeners = new ArrayList<>();
    private final List<OnCameraMoveListener> cameraMoveListeners = new ArrayList<>();
    private final List<Style.OnStyleLoaded> awaitingStyle = new ArrayList<>();
    private final LocationComponent locationComponent;
    private CameraPosition camera = CameraPosition.DEFAULT;
    private Style style;
    private boolean idlePending;

    MapboxMap(MapView mapView) {
        this.mapView = mapView;
        this.locationComponent = new LocationComponent(this);
    }

    Context context() {
        return mapView.getContext();
    }

    float density() {
        return mapView.getContext().getResources().getDisplayMetrics().density;
    }

    int width() {
        if (mapView.getWidth() > 0) return mapView.getWidth();
        int w = mapView.getContext().getResources().getDisplayMetrics().widthPixels;
        return w > 0 ? w : Math.round(360 * density());
    }

    int height() {
        if (mapView.getHeight() > 0) return mapView.getHeight();
        int h = mapView.getContext().getResources().getDisplayMetrics().heightPixels;
        return h > 0 ? h : Math.round(640 * density());
    }

    // --- style ---

    public void setStyle(Style.Builder builder) {
        setStyle(builder, null);
    }

    /**
     * Only the URI is kept, and the style counts as loaded on the next main-looper turn without
     * fetching anything, so a missing or bad URI never fails, where the SDK would report a failed
     * map load.
     */
    public void setStyle(Style.Builder builder, final Style.OnStyleLoaded callback) {
        if (style != null) {
            style.clear();
        }
        final Style next = new Style(builder);
        style = next;
        if (callback != null) {
            awaitingStyle.add(callback);
        }
        handler.post(() -> {
            if (style != next || mapView.isDestroyed()) {
                return;
            }
            next.onDidFinishLoadingStyle();
            List<Style.OnStyleLoaded> callbacks = new ArrayList<>(awaitingStyle);
            awaitingStyle.clear();
            for (Style.OnStyleLoaded loaded : callbacks) {
                loaded.onStyleLoaded(next);
            }
            mapView.invalidate();
        });
    }

    /** The style once fully loaded, else null. */
    public Style getStyle() {
        return style != null && style.isFullyLoaded() ? style : null;
    }

    /** Calls back at once if the style is loaded, else once it is. */
    public void getStyle(Style.OnStyleLoaded onStyleLoaded) {
        if (style != null && style.isFullyLoaded()) {
            onStyleLoaded.onStyleLoaded(style);
        } else {
            awaitingStyle.add(onStyleLoaded);
        }
    }

    // --- camera ---

    public final CameraPosition getCameraPosition() {
        return camera;
    }

    public void setCameraPosition(CameraPosition cameraPosition) {
        moveCamera(com.mapbox.mapboxsdk.camera.CameraUpdateFactory.newCameraPosition(cameraPosition));
    }

    public final void moveCamera(CameraUpdate update) {
        CameraPosition next = update.getCameraPosition(this);
        if (next != null) {
            applyCamera(next);
        }
    }

    /**
     * Neither overload animates and any duration is only checked, so move listeners fire once per
     * call rather than on each frame as in the SDK.
     */
    public final void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public final void animateCamera(CameraUpdate update, int durationMs) {
        if (durationMs <= 0) {
            throw new IllegalArgumentException("Null duration passed into animateCamera");
        }
        moveCamera(update);
    }

    private void applyCamera(CameraPosition next) {
        CameraPosition.Builder builder = new CameraPosition.Builder(camera);
        if (next.target != null) builder.target(next.target);
        if (next.zoom >= 0) builder.zoom(Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, next.zoom)));
        // Tilt is taken as given; the SDK clamps it to at most 60 degrees.
        if (next.tilt >= 0) builder.tilt(next.tilt);
        if (next.bearing >= 0) builder.bearing(next.bearing);
        camera = builder.build();
        for (OnCameraMoveListener listener : new ArrayList<>(cameraMoveListeners)) {
            listener.onCameraMove();
        }
        mapView.invalidate();
        if (!idlePending) {
            idlePending = true;
            handler.post(() -> {
                idlePending = false;
                for (OnCameraIdleListener listener : new ArrayList<>(cameraIdleListeners)) {
                    listener.onCameraIdle();
                }
            });
        }
    }

    /** The camera that fits the bounds into the map view less the padding (left, top, right, bottom). */
    public CameraPosition getCameraForLatLngBounds(LatLngBounds latLngBounds, int[] padding) {
        // The fit treats the view as north-up whatever the current bearing, whereas the SDK fits
        // the rotated view; both copy the current tilt and bearing into the result.
        double ws = 512.0 * density();
        double west = latLngBounds.getLonWest();
        double east = latLngBounds.getLonEast();
        double spanX = (east >= west ? east - west : east + 360 - west) / 360.0;
        double north = mercatorY(latLngBounds.getLatNorth());
        double south = mercatorY(latLngBounds.getLatSouth());
        double spanY = Math.abs(south - north);
        double availableW = Math.max(1, width() - padding[0] - padding[2]);
        double availableH = Math.max(1, height() - padding[1] - padding[3]);
        double zoomX = spanX > 0 ? Math.log(availableW / (spanX * ws)) / Math.log(2) : MAX_ZOOM;
        double zoomY = spanY > 0 ? Math.log(availableH / (spanY * ws)) / Math.log(2) : MAX_ZOOM;
        double zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, Math.min(zoomX, zoomY)));
        // the centre of the padded area, in Mercator
        double centerY = (north + south) / 2;
        double centerLng = west + spanX * 180.0;
        double scale = ws * Math.pow(2, zoom);
        double offsetX = (padding[2] - padding[0]) / 2.0 / scale;
        double offsetY = (padding[3] - padding[1]) / 2.0 / scale;
        centerLng += offsetX * 360.0;
        centerY += offsetY;
        double n = Math.PI - 2.0 * Math.PI * centerY;
        double centerLat = Math.toDegrees(Math.atan(Math.sinh(n)));
        return new CameraPosition.Builder()
                .target(new LatLng(centerLat, centerLng).wrap())
                .zoom(zoom)
                .tilt(camera.tilt)
                .bearing(camera.bearing)
                .build();
    }

    private static double mercatorY(double lat) {
        double sin = Math.sin(Math.toRadians(Math.max(-85.05112878, Math.min(85.05112878, lat))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    public Projection getProjection() {
        return projection;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public LocationComponent getLocationComponent() {
        return locationComponent;
    }

    // --- listeners ---

    public void addOnMapClickListener(OnMapClickListener listener) {
        mapClickListeners.add(listener);
    }

    public void removeOnMapClickListener(OnMapClickListener listener) {
        mapClickListeners.remove(listener);
    }

    public void addOnCameraIdleListener(OnCameraIdleListener listener) {
        cameraIdleListeners.add(listener);
    }

    public void removeOnCameraIdleListener(OnCameraIdleListener listener) {
        cameraIdleListeners.remove(listener);
    }

    public void addOnCameraMoveListener(OnCameraMoveListener listener) {
        cameraMoveListeners.add(listener);
    }

    public void removeOnCameraMoveListener(OnCameraMoveListener listener) {
        cameraMoveListeners.remove(listener);
    }

    /** A tap at (x, y) in pixels of the map view: the click listeners in turn until one takes it. */
    void onTap(float x, float y) {
        LatLng point = projection.fromScreenLocation(new android.graphics.PointF(x, y));
        for (OnMapClickListener listener : new ArrayList<>(mapClickListeners)) {
            if (listener.onMapClick(point)) {
                return;
            }
        }
    }

    void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        awaitingStyle.clear();
        mapClickListeners.clear();
        cameraIdleListeners.clear();
        cameraMoveListeners.clear();
    }
}
