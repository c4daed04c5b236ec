/*
 * Tests of the draw-line screen as the topo page's draw-route action opens it. Each tap adds a
 * point to the line, undo drops the last one, and done either stores a topo item marked for sync
 * and starts the sync service, or, for a route that does not exist yet, hands the points to the
 * route form. Native graphics mode lets the stored line be checked as pixels on the rendered topo.
 * The second test lowers the crag's free topo item limit on the server, restores it afterwards,
 * and checks the limit banner and its premium link.
 */
package com.sollevik.sollevik.topomaker.drawline;

import static app.topo.ui.TopoFragmentTest.lineAt;
import static app.topo.ui.TopoFragmentTest.lines;
import static com.sollevik.sollevik.topo.ActivityTopoTest.crag;
import static com.sollevik.sollevik.topo.ActivityTopoTest.open;
import static com.sollevik.sollevik.topomaker.topoform.ActivityTopoFormTest.addAction;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonPrimitive;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

import app.crag.ViewIds;
import app.database.AppDatabase;
import com.sollevik.sollevik.R;
import com.sollevik.sollevik.models.TopoItem;
import testing.TestServer;

/**
 * Native graphics mode draws real pixels into bitmaps, which the pixel check on the rendered topo
 * needs.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ActivityDrawLineTest {

    @BeforeClass
    public static void server() {
        TestServer.get();
    }

    /** The draw-line screen as the topo page's "draw route" action starts it, showing its route list. */
    private static ActivityDrawLine openFromTopoPage(int cragId) {
        // Opens the topo page at route 307 and takes the intent its draw-route action starts.
        Intent intent = addAction(open(new Intent().putExtra("cragId", cragId).putExtra("routeServerId", 307)), R.string.action_draw_route);
        ActivityDrawLine activity = Robolectric.buildActivity(ActivityDrawLine.class, intent).setup().get();
        RecyclerView routes = activity.findViewById(ViewIds.recycler_view);
        // The route list is measured and laid out by hand at 1080 by 2000 pixels so its rows exist
        // as children that can be clicked.
        routes.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        routes.layout(0, 0, 1080, 2000);
        return activity;
    }

    private static void tap(View view, float x, float y) {
        // Only an ACTION_UP is sent, with no DOWN before it. Each such event adds one point, as
        // the point counts below rely on.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void editorDrawsALineForAnUndrawnRouteAndSavesIt() {
        int cragId = crag("anna", "boulder42", 102);
        ActivityDrawLine activity = openFromTopoPage(cragId);
        assertEquals(View.GONE, activity.findViewById(ViewIds.limit_banner).getVisibility());
        RecyclerView routes = activity.findViewById(ViewIds.recycler_view);
        assertEquals(2, routes.getChildCount()); // Friction (First Steps is drawn already) and "add route"
        routes.getChildAt(0).performClick();
        // Runs the work the row click posted to the main thread before the title is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Friction", activity.getTitle().toString());
        // The progress bar goes away once the topo is loaded, and only then can points be drawn.
        TestServer.await(() -> activity.findViewById(ViewIds.progress_bar).getVisibility() == View.GONE);
        assertEquals(View.GONE, activity.findViewById(ViewIds.background).getVisibility());

        View lines = activity.findViewById(ViewIds.topo_lines);
        tap(lines, 10, 300);
        tap(lines, 20, 200);
        tap(lines, 30, 100);
        // The three taps go upward on screen; undo drops the last point, at (30, 100), leaving
        // two.
        activity.findViewById(ViewIds.undo_icon).performClick();
        shadowOf(activity).clickMenuItem(R.id.action_done);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("com.sollevik.sollevik.topomaker.CragSyncService", shadowOf(activity.getApplication()).getNextStartedService().getComponent().getClassName());
        int topoId = AppDatabase.topos.getBySector(AppDatabase.sectors.loadSectorsByCrag(cragId).get(0).getId()).get(0).getId();
        List<TopoItem> items = AppDatabase.topoItems.getByTopo(topoId);
        // Two items: the line already drawn for the other route plus the new one, which is found
        // by its route's server id 308.
        assertEquals(2, items.size());
        TopoItem drawn = items.stream().filter(item -> item.getRouteId() == AppDatabase.routes.getRouteByServerId(308).getId()).findFirst().get();
        assertEquals(2, drawn.getPoints().size());
        // Stored points may be scaled, so only their order is checked: the first point lies lower,
        // at a greater y, than the second.
        assertTrue(drawn.getPoints().get(0).y > drawn.getPoints().get(1).y);
        assertEquals(1, drawn.getSyncRequired());
        assertTrue(drawn.isPublic());

        Bitmap onTopo = lines(open(new Intent().putExtra("cragId", cragId).putExtra("routeServerId", 308)));
        // The second stored point must show the active line colour on the rendered topo.
        assertTrue(lineAt(onTopo, drawn.getPoints().get(1), R.color.topo_activeLine));
    }

    @Test
    public void atTheFreeLimitTheBannerLinksToPremiumAndALineForANewRouteGoesOnToTheRouteForm() {
        // A limit of 1 makes the crag count as at its free limit; the finally block puts back the
        // limit of 6.
        TestServer.get().set("crags", 102, "free_topo_item_limit", new JsonPrimitive(1));
        try {
            ActivityDrawLine activity = openFromTopoPage(crag("anna", "boulder42", 102));
            assertEquals(View.VISIBLE, activity.findViewById(ViewIds.limit_banner).getVisibility());
            activity.findViewById(ViewIds.banner_button).performClick();
            assertEquals(TestServer.get().baseUrl() + "/publish_premium", shadowOf(activity).getNextStartedActivity().getDataString());

            ((RecyclerView) activity.findViewById(ViewIds.recycler_view)).getChildAt(1).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(activity.getString(R.string.new_route), activity.getTitle().toString());
            TestServer.await(() -> activity.findViewById(ViewIds.progress_bar).getVisibility() == View.GONE);
            tap(activity.findViewById(ViewIds.topo_lines), 10, 300);
            tap(activity.findViewById(ViewIds.topo_lines), 20, 200);
            shadowOf(activity).clickMenuItem(R.id.action_done);
            // At the limit and for a new route, done starts the route form instead of saving a
            // line.
            Intent form = shadowOf(activity).getNextStartedActivity();
            assertEquals("com.sollevik.sollevik.topomaker.routeform.ActivityRouteForm", form.getComponent().getClassName());
            // Both tapped points travel with the intent to the route form.
            assertEquals(2, form.getParcelableArrayListExtra("points").size());
            shadowOf(activity).receiveResult(form, Activity.RESULT_OK, null);
            // A successful route form is reported to the caller with routeCreated set to true.
            assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("routeCreated", false));
        } finally {
            TestServer.get().set("crags", 102, "free_topo_item_limit", new JsonPrimitive(6));
        }
    }
}
