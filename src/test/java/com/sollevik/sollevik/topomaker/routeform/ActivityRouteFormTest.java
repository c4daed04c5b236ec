/*
 * Tests of the route form for new and edited routes. type and pick fill fields the way a user
 * does, tapSave comes from the add-crag tests, and routeRow reads a route's text from the crag's
 * routes tab. A route can be saved only with a name, genre and grade. A new route updates the
 * crag's route and grade counts, while an edited route keeps the crag's grade counts unchanged.
 * Saved routes are marked for sync, and after a sync the server copy keeps the grade, which the
 * routes tab and route page show. A form opened with points from the draw-line screen also stores
 * a line for the new route.
 */
package com.sollevik.sollevik.topomaker.routeform;

import static com.sollevik.sollevik.topo.ActivityTopoTest.crag;
import static com.sollevik.sollevik.topo.ActivityTopoTest.open;
import static com.sollevik.sollevik.topomaker.addcrag.ActivityAddCragTest.tapSave;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PointF;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import app.database.AppDatabase;
import app.route.form.RouteFormViewModel;
import app.routes.list.RoutesFragmentTest;
import app.sync.TopoActionsSheetTest;
import com.sollevik.sollevik.R;
import com.sollevik.sollevik.models.Crag;
import com.sollevik.sollevik.models.Route;
import com.sollevik.sollevik.models.TopoItem;
import com.sollevik.sollevik.routeinfo.ActivityRouteInfo;
import com.sollevik.sollevik.routeinfo.ActivityRouteInfoTest;
import com.sollevik.sollevik.topo.ActivityTopo;
import com.sollevik.sollevik.topomaker.CragSyncServiceTest;
import com.sollevik.sollevik.topomaker.topoform.ActivityTopoFormTest;
import testing.TestServer;

@RunWith(RobolectricTestRunner.class)
public class ActivityRouteFormTest {

    @BeforeClass
    public static void server() {
        TestServer.get();
    }

    private static void type(Activity form, int id, String text) {
        ((EditText) form.findViewById(id)).setText(text);
    }

    /** Taps the field and the option at the given index in the list it shows. */
    private static void pick(Activity form, int id, int index) {
        // The field's click opens a list dialog; the item click passes the index as both position
        // and id.
        form.findViewById(id).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, index, index);
        TestServer.await(() -> true);
    }

    @Test
    public void aNewRouteNeedsANameGenreAndGradeAndCountsInTheCragsGrades() {
        int cragId = crag("anna", "boulder42", 102);
        // Opens the topo page at server sector 203, whose name the add-route form later shows.
        ActivityTopo topo = open(new Intent().putExtra("cragId", cragId).putExtra("sectorServerId", 203));
        Crag before = AppDatabase.crags.getCragById(cragId);
        Intent intent = ActivityTopoFormTest.addAction(topo, R.string.action_add_route);
        ActivityRouteForm form = Robolectric.buildActivity(ActivityRouteForm.class, intent).setup().get();
        assertEquals("Slab", ((TextView) form.findViewById(R.id.sector_name)).getText().toString());
        type(form, R.id.route_name, "Kveldssol");
        // A name alone is not enough to save.
        assertFalse(tapSave(form));
        pick(form, R.id.genre, 2);
        // Index 2 of the genre list is Boulder.
        assertEquals("Boulder", ((TextView) form.findViewById(R.id.genre)).getText().toString());
        pick(form, R.id.grade, 10);
        // The grade at index 10 is read back as text to compare with the stored and displayed
        // grade later.
        String grade = ((TextView) form.findViewById(R.id.grade)).getText().toString();
        RecyclerView holds = form.findViewById(R.id.holds_recycler);
        // Measured with zero specs, which means unspecified size, and laid out by hand so the hold
        // chips exist as children.
        holds.measure(0, 0);
        holds.layout(0, 0, 1080, 1000);
        // The fourth chip is the one that sets crack, as the assertion below shows, leaving
        // crimpers off.
        holds.getChildAt(3).performClick();
        type(form, R.id.grade_info, "Soft for the grade");
        type(form, R.id.route_info, "Starts left of the crack");
        type(form, R.id.beta, "Heel hook at the lip");
        type(form, R.id.route_setter, "Anna Berg");
        type(form, R.id.route_setting_year, "2024");
        type(form, R.id.route_name, "");
        // Clearing the name blocks save again even with the other fields filled in.
        assertFalse(tapSave(form));
        type(form, R.id.route_name, "Kveldssol");

        assertTrue(tapSave(form));
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        Route route = null;
        // The new route is found by name among the sector's routes; the sector id comes from the
        // add-route intent.
        for (Route r : AppDatabase.routes.getRoutesByCragAndSector(cragId, intent.getIntExtra("sectorId", 0))) if ("Kveldssol".equals(r.getName())) route = r;
        assertEquals(1, route.getSyncRequired());
        route = AppDatabase.routes.getRouteDetails(cragId, route.getId(), null);
        assertEquals("Boulder", route.getGenre());
        assertEquals(grade, route.getGrade());
        assertTrue(route.crack && !route.crimpers);
        assertEquals("Soft for the grade|Starts left of the crack|Heel hook at the lip|Anna Berg|2024",
                route.getGradeInfo() + "|" + route.getInfo() + "|" + route.getBeta() + "|" + route.routeSetter + "|" + route.settingYear);
        Crag after = AppDatabase.crags.getCragById(cragId);
        assertEquals(before.getBoulderCount() + 1, after.getBoulderCount());
        // The array is cloned so the expected counts can be changed without touching the before
        // row. Only the bucket for the new route's grade points gains one.
        int[] counts = before.getGroupedGradeCounts().clone();
        counts[app.grade.GradeTable.INSTANCE.categoryForPoints(route.getGradeInt())]++;
        assertArrayEquals(counts, after.getGroupedGradeCounts());
        // Saving a route starts the sync service.
        assertEquals("com.sollevik.sollevik.topomaker.CragSyncService", shadowOf(form.getApplication()).getNextStartedService().getComponent().getClassName());

        // the server's copy that the sync stores keeps the grade: the routes tab and the route page show it
        int routeId = route.getId();
        CragSyncServiceTest.sync(cragId);
        // Waiting for a server id shows the route was uploaded and the local row updated.
        TestServer.await(() -> AppDatabase.routes.getRouteDetails(cragId, routeId, null).getServerId() > 0);
        // The routes tab shows "name, grade" for the synced route.
        assertEquals("Kveldssol, " + grade, routeRow(cragId, "Kveldssol"));
        ActivityRouteInfo page = Robolectric.buildActivity(ActivityRouteInfo.class, new Intent(topo, ActivityRouteInfo.class)
                .putExtra("routeId", routeId).putExtra("cragId", cragId)).setup().get();
        TestServer.await(() -> page.fetchingInfoLayout.getVisibility() == View.GONE);
        ActivityRouteInfoTest.commentsBack(page);
        // The route page's details start with the grade followed by " / Boulder".
        assertTrue(page.routeDetails.getText().toString().startsWith(grade + " / Boulder"));
    }

    @Test
    public void aNewRouteWithANameAndGenreButNoGradeCannotBeSaved() {
        int cragId = crag("anna", "boulder42", 102);
        ActivityTopo topo = open(new Intent().putExtra("cragId", cragId).putExtra("sectorServerId", 203));
        Intent intent = ActivityTopoFormTest.addAction(topo, R.string.action_add_route);
        ActivityRouteForm form = Robolectric.buildActivity(ActivityRouteForm.class, intent).setup().get();
        type(form, R.id.route_name, "Ettermiddag");
        pick(form, R.id.genre, 2);
        assertFalse(tapSave(form));
        // A refused save stores nothing: no route of that name exists in the sector.
        assertTrue(AppDatabase.routes.getRoutesByCragAndSector(cragId, intent.getIntExtra("sectorId", 0)).stream().noneMatch(r -> "Ettermiddag".equals(r.getName())));
    }

    @Test
    public void anEditedRoutesPickedGradeSurvivesARotation() {
        int cragId = crag("anna", "boulder42", 102);
        ActivityTopo topo = open(new Intent().putExtra("cragId", cragId));
        TopoActionsSheetTest.choose(TopoActionsSheetTest.actions(topo, "First Steps"), R.string.edit_route_info);
        ActivityController<ActivityRouteForm> controller = Robolectric.buildActivity(ActivityRouteForm.class, shadowOf(topo).getNextStartedActivity()).setup();
        // The index of "5" in the form's grade options is looked up rather than assumed, then
        // picked.
        pick(controller.get(), R.id.grade, java.util.Arrays.asList(new ViewModelProvider(controller.get()).get(RouteFormViewModel.class).getGradeOptions()).indexOf("5"));
        controller.recreate();
        TestServer.await(() -> true);
        assertEquals("5", ((TextView) controller.get().findViewById(R.id.grade)).getText().toString());
    }

    /** The text of the route's row on the crag's routes tab. */
    private static String routeRow(int cragId, String name) {
        // fromCragDetails opens the topo page on the crag's routes tab.
        ActivityTopo routes = open(new Intent().putExtra("cragId", cragId).putExtra("fromCragDetails", true));
        return ((TextView) RoutesFragmentTest.row(RoutesFragmentTest.recycler(routes), name).findViewById(R.id.mainText)).getText().toString();
    }

    @Test
    public void anEditedRouteKeepsTheCragsCountsAndARouteDrawnFirstGetsItsLine() {
        int cragId = crag("anna", "boulder42", 102);
        ActivityTopo topo = open(new Intent().putExtra("cragId", cragId));
        Crag before = AppDatabase.crags.getCragById(cragId);
        TopoActionsSheetTest.choose(TopoActionsSheetTest.actions(topo, "Friction"), R.string.edit_route_info);
        ActivityRouteForm form = Robolectric.buildActivity(ActivityRouteForm.class, shadowOf(topo).getNextStartedActivity()).setup().get();
        assertEquals("Friction", ((EditText) form.findViewById(R.id.route_name)).getText().toString());
        assertEquals("5", ((TextView) form.findViewById(R.id.grade)).getText().toString());
        // An edit form with no changes cannot be saved.
        assertFalse(tapSave(form));
        type(form, R.id.route_name, "Friction Direct");
        // 5+ is picked by looking up its index in the grade options, as above.
        pick(form, R.id.grade, java.util.Arrays.asList(new ViewModelProvider(form).get(RouteFormViewModel.class).getGradeOptions()).indexOf("5+"));
        assertTrue(tapSave(form));
        Route edited = AppDatabase.routes.getRouteDetails(cragId, null, 308);
        assertEquals("Friction Direct", edited.getName());
        // Fields the form did not change, such as the height of 20, are kept.
        assertEquals((Integer) 20, edited.height);
        // Going from 5 to 5+ leaves the crag's grouped grade counts unchanged.
        assertArrayEquals(before.getGroupedGradeCounts(), AppDatabase.crags.getCragById(cragId).getGroupedGradeCounts());
        CragSyncServiceTest.sync(cragId);
        // After the sync the server stores 350 as grade_int for route 308.
        TestServer.await(() -> TestServer.get().get("routes", 308).get("grade_int").getAsInt() == 350);
        TestServer.await(() -> AppDatabase.routes.getRouteDetails(cragId, null, 308).getSyncRequired() == 0);
        assertEquals("Friction Direct, 5+", routeRow(cragId, "Friction Direct"));

        // a line drawn for a route not made yet: the Intent ActivityDrawLine.saveLine sends
        int sectorId = AppDatabase.routes.getRouteByServerId(308).getSectorId();
        int topoId = AppDatabase.topos.getBySector(sectorId).get(0).getId();
        // Opened as the draw-line screen opens it for a route not yet made: sector, topo and the
        // line's points as fractions.
        form = Robolectric.buildActivity(ActivityRouteForm.class, new Intent(topo, ActivityRouteForm.class).putExtra("cragId", cragId)
                .putExtra("sectorId", sectorId).putExtra("topoId", topoId)
                .putParcelableArrayListExtra("points", new ArrayList<>(List.of(new PointF(0.3f, 0.9f), new PointF(0.35f, 0.2f))))).setup().get();
        type(form, R.id.route_name, "Morgensol");
        pick(form, R.id.genre, 0);
        pick(form, R.id.grade, 3);
        assertTrue(tapSave(form));
        TopoItem line = null;
        // The new line is the one with no server id yet, since it has not been synced.
        for (TopoItem item : AppDatabase.topoItems.getByTopo(topoId)) if (item.getServerId() == 0) line = item;
        assertEquals("Morgensol", AppDatabase.routes.getRouteDetails(cragId, line.getRouteId(), null).getName());
        // The second point's y of 0.2 is stored as passed in.
        assertEquals(0.2f, line.getPoints().get(1).y, 1e-6);
        assertEquals(1, line.getSyncRequired());
    }
}
