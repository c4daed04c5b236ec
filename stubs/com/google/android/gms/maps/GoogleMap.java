// Stand-in for com.google.android.gms.maps.GoogleMap (Google Maps SDK, play-services-maps), which
// needs the Play services app to run. Keeps the camera, markers, settings and listeners; the map
// view of the stand-in MapFragment draws a plain background with the markers' images and turns taps
// into marker and map clicks. Camera changes take effect at once; the idle listener and animation
// callbacks are posted to the main looper, as the real map calls them after a move.
package com.google.android.gms.maps;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class GoogleMap {
    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    private static final float MIN_ZOOM = 2.0f;
    private static final float MAX_ZOOM = 21.0f;

    private final Context context;
    private View view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final Marker.Owner markerOwner = new Marker.Owner() {
        @Override
        public void onMarkerChanged(Marker marker) {
            invalidate();
        }

        @Override
        public void onMarkerRemoved(Marker marker) {
            markers.remove(marker);
            invalidate();
        }
    };

    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM, 0, 0);
    private OnCameraIdleListener cameraIdleListener;
    private OnMapClickListener mapClickListener;
    private OnMarkerClickListener markerClickListener;
    private LocationSource locationSource;
    private boolean locationSourceActive;
    private boolean myLocationEnabled;
    private Location myLocation;
    private boolean idlePending;
    private CancelableCallback pendingCallback;

    private final LocationSource.OnLocationChangedListener myLocationListener = location -> {
        myLocation = location;
        invalidate();
    };

    GoogleMap(Context context) {
        this.context = context;
    }

    /** The map view that shows this map now (the map outlives a fragment's view, as the real one). */
    void attachView(View view) {
        this.view = view;
        invalidate();
    }

    private void invalidate() {
        if (view != null) {
            view.invalidate();
        }
    }

    // --- camera ---

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void moveCamera(CameraUpdate update) {
        cancelPendingAnimation();
        applyCamera(update);
    }

    public void animateCamera(CameraUpdate update) {
        animateCamera(update, null);
    }

    public void animateCamera(CameraUpdate update, CancelableCallback callback) {
        animateCamera(update, 0, callback);
    }

    public void animateCamera(CameraUpdate update, int durationMs, final CancelableCallback callback) {
        if (durationMs < 0) {
            throw new IllegalArgumentException("durationMs must be positive");
        }
        cancelPendingAnimation();
        applyCamera(update);
        if (callback != null) {
            pendingCallback = callback;
            handler.post(() -> {
                if (pendingCallback == callback) {
                    pendingCallback = null;
                    callback.onFinish();
                }
            });
        }
    }

    private void cancelPendingAnimation() {
        CancelableCallback callback = pendingCallback;
        if (callback != null) {
            pendingCallback = null;
            callback.onCancel();
        }
    }

    private void applyCamera(CameraUpdate update) {
        CameraPosition next = update.apply(camera);
        float zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, next.zoom));
        camera = new CameraPosition(next.target, zoom, next.tilt, next.bearing);
        invalidate();
        if (!idlePending) {
            idlePending = true;
            handler.post(() -> {
                idlePending = false;
                if (cameraIdleListener != null) {
                    cameraIdleListener.onCameraIdle();
                }
            });
        }
    }

    public Projection getProjection() {
        return new Projection(camera, width(), height(), density());
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    // --- listeners ---

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        cameraIdleListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    // --- my location ---

    public void setLocationSource(LocationSource source) {
        if (locationSourceActive && locationSource != null) {
            locationSource.deactivate();
            locationSourceActive = false;
        }
        locationSource = source;
        updateLocationSource();
    }

    public void setMyLocationEnabled(boolean enabled) {
        if (enabled
                && context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED
                && context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException(
                    "my location requires permission ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION");
        }
        myLocationEnabled = enabled;
        updateLocationSource();
        invalidate();
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    private void updateLocationSource() {
        // With no source set, this stub never shows a location dot; the real map then uses its own
        // built-in location provider.
        if (locationSource == null) {
            return;
        }
        if (myLocationEnabled && !locationSourceActive) {
            locationSourceActive = true;
            locationSource.activate(myLocationListener);
        } else if (!myLocationEnabled && locationSourceActive) {
            locationSourceActive = false;
            locationSource.deactivate();
        }
    }

    // --- markers ---

    public Marker addMarker(MarkerOptions options) {
        if (options.getPosition() == null) {
            throw new IllegalArgumentException("latlng cannot be null - a position is required.");
        }
        Marker marker = new Marker(options, markerOwner);
        markers.add(marker);
        invalidate();
        return marker;
    }

    public void clear() {
        for (Marker marker : new ArrayList<>(markers)) {
            marker.remove();
        }
    }

    // --- the stand-in view ---

    private float density() {
        return context.getResources().getDisplayMetrics().density;
    }

    private int width() {
        if (view != null && view.getWidth() > 0) return view.getWidth();
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels > 0 ? dm.widthPixels : Math.round(360 * density());
    }

    private int height() {
        if (view != null && view.getHeight() > 0) return view.getHeight();
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.heightPixels > 0 ? dm.heightPixels : Math.round(640 * density());
    }

    private List<Marker> markersByZIndex() {
        List<Marker> sorted = new ArrayList<>(markers);
        Collections.sort(sorted, (a, b) -> Float.compare(a.getZIndex(), b.getZIndex()));
        return sorted;
    }

    private RectF markerRect(Marker marker, Projection projection) {
        Point p = projection.toScreenLocation(marker.getPosition());
        BitmapDescriptor icon = marker.getIcon();
        float w;
        float h;
        if (icon != null && icon.getBitmap() != null) {
            w = icon.getBitmap().getWidth();
            h = icon.getBitmap().getHeight();
        } else {
            w = 24 * density();
            h = 36 * density();
        }
        float left = p.x - marker.getAnchorU() * w;
        float top = p.y - marker.getAnchorV() * h;
        return new RectF(left, top, left + w, top + h);
    }

    void draw(Canvas canvas) {
        canvas.drawColor(Color.rgb(0xE5, 0xE3, 0xDF));
        Projection projection = getProjection();
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        for (Marker marker : markersByZIndex()) {
            if (!marker.isVisible()) continue;
            RectF r = markerRect(marker, projection);
            paint.setAlpha(Math.round(255 * marker.getAlpha()));
            BitmapDescriptor icon = marker.getIcon();
            Bitmap bitmap = icon != null ? icon.getBitmap() : null;
            if (bitmap != null) {
                canvas.drawBitmap(bitmap, r.left, r.top, paint);
            } else {
                // A marker with no bitmap is drawn as a circle tinted by the descriptor's hue, not
                // as the real map's default pin.
                float hue = icon != null ? icon.getHue() : 0f;
                paint.setColor(Color.HSVToColor(Math.round(255 * marker.getAlpha()),
                        new float[]{hue, 0.8f, 0.9f}));
                canvas.drawCircle(r.centerX(), r.top + r.width() / 2, r.width() / 2, paint);
            }
        }
        if (myLocationEnabled && myLocation != null) {
            Point p = projection.toScreenLocation(
                    new LatLng(myLocation.getLatitude(), myLocation.getLongitude()));
            paint.setAlpha(255);
            paint.setColor(Color.WHITE);
            canvas.drawCircle(p.x, p.y, 9 * density(), paint);
            paint.setColor(Color.rgb(0x42, 0x85, 0xF4));
            canvas.drawCircle(p.x, p.y, 7 * density(), paint);
        }
    }

    /** A tap on the map view at (x, y) in pixels: a marker click, else a map click. */
    void onTap(float x, float y) {
        Projection projection = getProjection();
        List<Marker> sorted = markersByZIndex();
        for (int i = sorted.size() - 1; i >= 0; i--) {
            Marker marker = sorted.get(i);
            if (marker.isVisible() && markerRect(marker, projection).contains(x, y)) {
                boolean handled = markerClickListener != null && markerClickListener.onMarkerClick(marker);
                // When the click is not handled, this stub only animates the camera to the marker;
                // the real map also opens the marker's info window.
                if (!handled) {
                    // the default behaviour: centre the camera on the marker
                    animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
                }
                return;
            }
        }
        if (mapClickListener != null) {
            mapClickListener.onMapClick(projection.fromScreenLocation(new Point((int) x, (int) y)));
        }
    }
}
