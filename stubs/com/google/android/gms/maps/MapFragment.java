// Stand-in for com.google.android.gms.maps.MapFragment (Google Maps SDK, play-services-maps), which
// needs the Play services app to run. A platform fragment whose view is a plain placeholder map
// (background and markers, drawn by the stand-in GoogleMap); taps become marker and map clicks.
// getMapAsync callbacks run on the main looper once the view exists. The map (camera, markers,
// listeners) lasts from the first view to onDestroy, across views, as the real fragment's map.
package com.google.android.gms.maps;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class MapFragment extends Fragment {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<OnMapReadyCallback> pending = new ArrayList<>();
    private GoogleMap map;

    public MapFragment() {
    }

    public static MapFragment newInstance() {
        return new MapFragment();
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("getMapAsync() must be called on the main thread");
        }
        if (map != null) {
            final GoogleMap ready = map;
            handler.post(() -> callback.onMapReady(ready));
        } else {
            pending.add(callback);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MapCanvasView view = new MapCanvasView(inflater.getContext());
        if (map == null) {
            map = new GoogleMap(inflater.getContext());
        }
        map.attachView(view);
        view.map = map;
        view.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final GoogleMap ready = map;
        final List<OnMapReadyCallback> callbacks = new ArrayList<>(pending);
        pending.clear();
        for (final OnMapReadyCallback callback : callbacks) {
            handler.post(() -> callback.onMapReady(ready));
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (map != null) {
            map.attachView(null);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        map = null;
    }

    /** The placeholder map view. */
    static final class MapCanvasView extends View {
        GoogleMap map;
        private float downX;
        private float downY;
        private final int touchSlop;

        MapCanvasView(Context context) {
            super(context);
            touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
            setClickable(true);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            if (map != null) {
                map.draw(canvas);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getX();
                    downY = event.getY();
                    return true;
                case MotionEvent.ACTION_UP:
                    // Only a tap that stays within the touch slop reaches the map. Drags, flings
                    // and pinches are consumed and dropped here, while the real map view pans,
                    // zooms, tilts and rotates on them.
                    if (map != null && Math.abs(event.getX() - downX) <= touchSlop
                            && Math.abs(event.getY() - downY) <= touchSlop) {
                        map.onTap(event.getX(), event.getY());
                    }
                    return true;
                default:
                    return true;
            }
        }
    }
}
