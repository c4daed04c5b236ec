/*
 * Tests the topo screen's map tab. Tapping a sector marker selects that sector, tapping the
 * parking shows its label and a navigation intent, and unchecking a trail in the trails dialog
 * changes the path's stored visibility. It reuses the crag, open and viewModel helpers from
 * ActivityTopoTest. tap turns a latitude and longitude into a screen point through the MapboxMap
 * projection, then sends a touch down and touch up at that point.
 */
package com.sollevik.sollevik.topo.map;

import static com.sollevik.sollevik.topo.ActivityTopoTest.crag;
import static com.sollevik.sollevik.topo.ActivityTopoTest.open;
import static com.sollevik.sollevik.topo.ActivityTopoTest.viewModel;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.PointF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicReference;

import app.crag.ViewIds;
import app.database.AppDatabase;
import com.sollevik.sollevik.R;
import com.sollevik.sollevik.topo.ActivityTopo;
import com.sollevik.sollevik.topo.TopoViewPager;
import testing.TestServer;

@RunWith(RobolectricTestRunner.class)
public class MapFragmentTest {

    @BeforeClass
    public static void server() {
        TestServer.get();
    }

    /** Taps the map at the place, moved by (dx, dy) pixels (the approach path starts at the parking). */
    private static void tap(MapView view, double lat, double lng, float dx, float dy) {
        AtomicReference<MapboxMap> map = new AtomicReference<>();
        // The callback may run later, so the main looper is idled before the reference is read.
        view.getMapAsync(map::set);
        shadowOf(Looper.getMainLooper()).idle();
        PointF point = map.get().getProjection().toScreenLocation(new LatLng(lat, lng));
        // Shifting the point lets a tap avoid a feature drawn over the exact position.
        point.offset(dx, dy);
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, point.x, point.y, 0));
        // The up event comes 50 ms after the down event, so the pair reads as a quick tap.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, point.x, point.y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void mapShowsSectorsParkingAndTrailsOfTheCrag() {
        int cragId = crag("anna", "boulder42", 101);
        ActivityTopo activity = open(new Intent().putExtra("cragId", cragId).putExtra("toMap", true));
        // The toMap extra opens the screen on tab 1, the map.
        assertEquals(1, ((TopoViewPager) activity.findViewById(R.id.view_pager)).getCurrentItem());
        View map = com.sollevik.sollevik.topo.ActivityTopoTest.page(activity, MapFragment.class).requireView();
        MapView mapView = map.findViewById(ViewIds.map_view);
        shadowOf(Looper.getMainLooper()).idle();

        tap(mapView, 60.907, 6.524, 0, 0);
        assertEquals("Main Wall", viewModel(activity).getCurrentSector().getValue().getName());
        assertEquals(0, (int) viewModel(activity).getSelectedTab().getValue());

        // Taps 10 px left of and 10 px below the parking's exact position.
        tap(mapView, 60.903, 6.518, -10, 10);
        assertEquals("Parking by the road", ((TextView) map.findViewById(R.id.textView)).getText().toString());
        map.findViewById(R.id.navigate_icon).performClick();
        Intent geo = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, geo.getAction());
        // The geo URI carries the parking coordinates and the URL-encoded label in its query, with
        // 0,0 as the centre.
        assertEquals("geo:0,0?q=60.903,6.518(Parking%20by%20the%20road)", geo.getDataString());

        assertEquals(View.VISIBLE, map.findViewById(ViewIds.trails_button).getVisibility());
        map.findViewById(ViewIds.trails_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView trails = ShadowDialog.getLatestDialog().findViewById(R.id.trailsRecycler);
        // The dialog's list is never laid out in the test, so it is measured and laid out by hand
        // to create its rows before child 0 is read.
        trails.measure(0, 0);
        trails.layout(0, 0, 1080, 1000);
        Switch approach = (Switch) trails.getChildAt(0);
        assertEquals("Approach", approach.getText().toString());
        approach.setPressed(true);
        approach.setChecked(false);
        // The stored visibility is checked only after the dialog is dismissed and the main looper
        // has run.
        ShadowDialog.getLatestDialog().dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(AppDatabase.approachPaths.getPathsForCrag(cragId).get(0).visible);
    }
}
