/*
 * Exercises the route actions sheet. actions() selects a route and shows the sheet from the view
 * model's action list. texts() reads the row labels in order, and choose() clicks the row whose
 * label matches a string resource. The tests follow a climber's and an editor's choices on seeded
 * crags, checking the screens and services started, the done field in the filtered list, and
 * delete followed by undo. A plain check of buildActions fixes the order of entries for an
 * editable, deletable topo line.
 */
package app.sync;

import static com.sollevik.sollevik.topo.ActivityTopoTest.crag;
import static com.sollevik.sollevik.topo.ActivityTopoTest.open;
import static com.sollevik.sollevik.topo.ActivityTopoTest.viewModel;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.crag.ViewIds;
import app.database.AppDatabase;
import com.sollevik.sollevik.R;
import com.sollevik.sollevik.models.RouteListItem;
import com.sollevik.sollevik.topo.ActivityTopo;
import testing.TestServer;

@RunWith(RobolectricTestRunner.class)
public class TopoActionsSheetTest {

    @BeforeClass
    public static void server() {
        TestServer.get();
    }

    /** Long-presses the route in the routes tab as a climber does and returns the sheet's rows. */
    public static RecyclerView actions(ActivityTopo activity, String routeName) {
        RouteListItem route = null;
        // The name must be in the filtered list; if it appears more than once, the last match is
        // used.
        for (RouteListItem item : viewModel(activity).getFilteredRoutes().getValue()) if (item.getRouteName().equals(routeName)) route = item;
        viewModel(activity).setSelectedRouteId(route.getRouteId());
        // The sheet is shown under the tag "ACTIONS", where the tests look it up, with the view
        // model's actions for this route.
        TopoActionsSheet.TopoActionsFactory.newInstance(viewModel(activity).getRouteActions(route.getRouteId(), 0), routeName).show(activity.getSupportFragmentManager(), "ACTIONS");
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.getSupportFragmentManager().findFragmentByTag("ACTIONS").requireView().findViewById(ViewIds.list);
        // An unspecified measure makes every row a child, so child positions line up with the
        // labels texts() reads.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 3000);
        return list;
    }

    private static List<String> texts(RecyclerView list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) texts.add(((TextView) list.getChildAt(i).findViewById(ViewIds.text)).getText().toString());
        return texts;
    }

    public static void choose(RecyclerView list, int action) {
        // The row is found by its label. The action must be on the sheet, since a missing label
        // gives index -1.
        int index = texts(list).indexOf(list.getContext().getString(action));
        list.getChildAt(index).performClick();
        // Idling runs what the click posts, such as closing the sheet or starting a screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void climberOpensDetailsAndAddsThenRemovesATodo() {
        ActivityTopo activity = open(new Intent().putExtra("cragId", crag("anna", "boulder42", 101)));
        RecyclerView list = actions(activity, "Old Crack");
        assertEquals(List.of(activity.getString(R.string.show_route_details), activity.getString(R.string.action_done), activity.getString(R.string.add_todo)), texts(list));
        choose(list, R.string.show_route_details);
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals("Old Crack", details.getStringExtra("routeName"));
        // what the route page changed reaches the topo screen's pages
        shadowOf(activity).receiveResult(details, Activity.RESULT_OK, new Intent().putExtra("routeId", details.getIntExtra("routeId", 0))
                .putExtra("routeModifications", new java.util.HashMap<>(java.util.Map.of("ascentStatus", "done"))));
        // The result's routeModifications entry "ascentStatus" -> "done" shows up as the list
        // item's done value.
        assertEquals("done", routeDone(activity, "Old Crack"));

        choose(actions(activity, "Old Crack"), R.string.action_done);
        // Choosing done starts the ascent edit screen.
        assertEquals("com.sollevik.sollevik.ascentedit.ActivityAscentEdit", shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        choose(actions(activity, "Old Crack"), R.string.add_todo);
        TestServer.await(() -> AppDatabase.ascents.findByRouteId(303) != null);
        TestServer.await(() -> "todo".equals(routeDone(activity, "Old Crack")));
        choose(actions(activity, "Old Crack"), R.string.remove_todo);
        TestServer.await(() -> routeDone(activity, "Old Crack") == null);
    }

    private static String routeDone(ActivityTopo activity, String name) {
        // "missing" means the name is not listed, so null can only mean a listed route with no
        // mark.
        for (RouteListItem item : viewModel(activity).getFilteredRoutes().getValue()) if (item.getRouteName().equals(name)) return item.getDone();
        return "missing";
    }

    @Test
    public void editorEditsAndDeletesARouteWithUndo() {
        int cragId = crag("anna", "boulder42", 102);
        ActivityTopo activity = open(new Intent().putExtra("cragId", cragId));
        RecyclerView list = actions(activity, "Friction");
        choose(list, R.string.edit_route_info);
        Intent form = shadowOf(activity).getNextStartedActivity();
        // Edit route info starts the route form screen.
        assertEquals("com.sollevik.sollevik.topomaker.routeform.ActivityRouteForm", form.getComponent().getClassName());

        choose(actions(activity, "Friction"), R.string.delete_route);
        ((AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming the delete dialog starts the crag sync service.
        assertEquals("com.sollevik.sollevik.topomaker.CragSyncService", shadowOf(activity.getApplication()).getNextStartedService().getComponent().getClassName());
        assertEquals(List.of(activity.getString(R.string.show_route_details), activity.getString(R.string.action_done), activity.getString(R.string.add_todo),
                activity.getString(R.string.edit_route_info), activity.getString(R.string.remove_route_from_delete_queue)), texts(actions(activity, "Friction")));
        // While the route waits for deletion, the fifth row offers taking it off the queue in
        // place of delete. Choosing that brings delete_route back as the fifth row.
        choose(actions(activity, "Friction"), R.string.remove_route_from_delete_queue);
        assertEquals(activity.getString(R.string.delete_route), texts(actions(activity, "Friction")).get(4));
    }

    @Test
    public void editableLineAddsRedrawAfterTheAscentRowsAndRemovalAboveDelete() {
        com.sollevik.sollevik.models.TopoItem item = new com.sollevik.sollevik.models.TopoItem();
        item.setEditable(true);
        item.setDeletable(true);
        List<Integer> actions = new ArrayList<>();
        // Only the string resource of each triple is kept, so the order of entries is what gets
        // compared.
        for (kotlin.Triple<Integer, Integer, Boolean> action : TopoActionsSheet.TopoActionsFactory.buildActions(2, true, true, 0, item)) actions.add(action.getFirst());
        assertEquals(List.of(R.string.show_route_details, R.string.action_done, R.string.action_redraw_route, R.string.remove_todo,
                R.string.edit_route_info, R.string.action_remove_route_from_topo, R.string.delete_route), actions);
        item.setSyncRequired(2);
        // With syncRequired 2 and these arguments, the fourth entry becomes the option to take the
        // topo item off the delete queue.
        assertEquals((Integer) R.string.action_remove_topo_item_from_delete_queue,
                TopoActionsSheet.TopoActionsFactory.buildActions(1, false, false, 0, item).get(3).getFirst());
    }
}
