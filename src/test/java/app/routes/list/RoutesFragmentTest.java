package app.routes.list;

import static com.sollevik.sollevik.topo.ActivityTopoTest.crag;
import static com.sollevik.sollevik.topo.ActivityTopoTest.open;
import static com.sollevik.sollevik.topo.ActivityTopoTest.viewModel;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonPrimitive;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.crag.ViewIds;
import app.crag2.CragViewModel;
import com.sollevik.sollevik.R;
import com.sollevik.sollevik.models.RouteListItem;
import com.sollevik.sollevik.sectorselection.ActivitySectorSelectionDialog;
import com.sollevik.sollevik.topo.ActivityTopo;
import com.sollevik.sollevik.topo.TopoViewPager;
import testing.TestServer;

@RunWith(RobolectricTestRunner.class)
public class RoutesFragmentTest {

    @BeforeClass
    public static void server() {
        TestServer.get();
    }

    private static ActivityTopo routes() {
        java.util.concurrent.atomic.AtomicBoolean synced = new java.util.concurrent.atomic.AtomicBoolean();
        int cragId = crag("anna", "boulder42", 101);
        // the climber's ascents, as the profile's ascents page syncs them
        app.crag.loader.AscentRepository.updateAllAscents(app.crag.loader.AscentRepository.SyncStatus.NO_ASCENTS_IN_DB, count -> synced.set(true));
        TestServer.await(synced::get);
        // The crag id returned by crag() is what the intent carries as cragId.
        return open(new Intent().putExtra("cragId", cragId).putExtra("fromCragDetails", true));
    }

    public static RecyclerView recycler(ActivityTopo activity) {
        RoutesFragment fragment = com.sollevik.sollevik.topo.ActivityTopoTest.page(activity, RoutesFragment.class);
        RecyclerView recycler = fragment.requireView().findViewById(ViewIds.routes_recycler);
        // The list gets an exact 1080x4000 size and a layout pass. Without them no view holders
        // would be bound, and the helpers below would find no rows.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 1080, 4000);
        return recycler;
    }

    /** The route row whose name starts with the text, or null. */
    public static View row(RecyclerView recycler, String name) {
        // Each position is scrolled to and laid out again before its holder is read, so rows
        // beyond the first screenful get bound too.
        for (int i = 0; i < recycler.getAdapter().getItemCount(); i++) {
            recycler.scrollToPosition(i);
            recycler.layout(0, 0, 1080, 4000);
            View item = recycler.findViewHolderForAdapterPosition(i).itemView;
            TextView text = item.findViewById(R.id.mainText);
            // Rows with no mainText view are skipped. The match is by prefix, so "Morning Dew,
            // 6b+" matches only when the row text starts with both name and grade.
            if (text != null && text.getText().toString().startsWith(name)) return item;
        }
        return null;
    }

    private static List<String> names(CragViewModel viewModel) {
        List<String> names = new ArrayList<>();
        // Reads the current LiveData value, in the list's own order, which is what the order
        // assertions compare.
        for (RouteListItem route : viewModel.getFilteredRoutes().getValue()) names.add(route.getRouteName());
        return names;
    }

    @Test
    public void routesShowBySectorWithDoneAndTodoMarks() {
        ActivityTopo activity = routes();
        RecyclerView recycler = recycler(activity);
        // Six routes, in the order of the filtered list as grouped by sector.
        assertEquals(List.of("Old Crack", "Morning Dew", "Fjord Line", "Overhang Express", "Round Stone", "Little Roof"), names(viewModel(activity)));
        View done = row(recycler, "Morning Dew, 6b+");
        View todo = row(recycler, "Fjord Line, 7a");
        View none = row(recycler, "Old Crack");
        assertEquals(View.VISIBLE, done.findViewById(R.id.doneIcon).getVisibility());
        assertEquals(View.VISIBLE, todo.findViewById(R.id.todoIcon).getVisibility());
        assertEquals(View.GONE, none.findViewById(R.id.doneIcon).getVisibility());
        assertEquals(View.GONE, none.findViewById(R.id.todoIcon).getVisibility());
    }

    @Test
    public void searchWaitsHalfASecondAfterTheLastKey() {
        ActivityTopo activity = routes();
        // The search box is found through the recycler, because it sits inside the list's view
        // tree.
        EditText search = recycler(activity).findViewById(R.id.search_query);
        search.setText("dew");
        // After 400 ms of main-looper time the filter has not run, so all six routes remain.
        // Another 200 ms crosses the half-second mark and only "Morning Dew" is left. Lowercase
        // "dew" matching it shows the search ignores case.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(6, names(viewModel(activity)).size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(List.of("Morning Dew"), names(viewModel(activity)));
    }

    @Test
    public void sortSheetOrdersByGrade() {
        ActivityTopo activity = routes();
        RoutesFragment fragment = com.sollevik.sollevik.topo.ActivityTopoTest.page(activity, RoutesFragment.class);
        fragment.requireView().findViewById(ViewIds.sort).performClick();
        // Idling runs the posted main-thread work: showing the sheet after the first click and
        // applying the order after the second.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.grades_desc).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(CragViewModel.SortOrder.GRADES_DESC, viewModel(activity).getSortOrder());
        // With GRADES_DESC the hardest route leads the six and the easiest ends them.
        assertEquals("Overhang Express", names(viewModel(activity)).get(0));
        assertEquals("Little Roof", names(viewModel(activity)).get(5));
    }

    @Test
    public void sectorPickerListsAllAndEachSectorAndFiltersTheRoutes() {
        ActivityTopo activity = routes();
        activity.findViewById(R.id.sectorSelectionText).performClick();
        // The picker is started for a result. The test builds that activity itself from the
        // captured intent.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        ActivitySectorSelectionDialog dialog = Robolectric.buildActivity(ActivitySectorSelectionDialog.class, pick).setup().get();
        RecyclerView list = dialog.findViewById(R.id.selectionRecycler);
        // measure(0, 0) is UNSPECIFIED in both directions, so every row becomes a child and
        // getChildAt(i) matches adapter position i.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        // Three rows: the all-sectors row first, then one per sector.
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals(dialog.getString(R.string.allSectors), ((TextView) list.getChildAt(0).findViewById(R.id.mainText)).getText().toString());
        assertEquals("Boulder Field", ((TextView) list.getChildAt(1).findViewById(R.id.mainText)).getText().toString());
        // Picking a sector finishes the dialog with a result intent, which is fed back to the topo
        // screen as its activity result. The two remaining routes are compared sorted, so their
        // order within the sector does not matter.
        list.getChildAt(1).performClick();
        assertTrue(dialog.isFinishing());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, shadowOf(dialog).getResultIntent());
        assertEquals(List.of("Little Roof", "Round Stone"), names(viewModel(activity)).stream().sorted().toList());
        assertEquals("Boulder Field", ((TextView) activity.findViewById(R.id.sectorSelectionText)).getText().toString());
    }

    @Test
    public void sectorPickerListsTwoSectorsOfTheSameNameSeparatelyWithTheirOwnCounts() {
        // The finally block restores "Main Wall" so that other tests sharing the server see the
        // seed data.
        TestServer.get().set("sectors", 201, "name", new JsonPrimitive("Boulder Field")); // Main Wall, 4 routes
        try {
            ActivityTopo activity = routes();
            activity.findViewById(R.id.sectorSelectionText).performClick();
            ActivitySectorSelectionDialog dialog = Robolectric.buildActivity(ActivitySectorSelectionDialog.class, shadowOf(activity).getNextStartedActivityForResult().intent).setup().get();
            RecyclerView list = dialog.findViewById(R.id.selectionRecycler);
            list.measure(0, 0);
            list.layout(0, 0, 1080, 4000);
            // Still three rows, because sectors sharing a name stay separate. The loop starts at 1
            // to skip the all-sectors row, and the rows are compared sorted since equal names have
            // no fixed order. The counts, 2 and 4, tell the two apart.
            assertEquals(3, list.getAdapter().getItemCount());
            List<String> rows = new ArrayList<>();
            for (int i = 1; i < 3; i++) rows.add(((TextView) list.getChildAt(i).findViewById(R.id.mainText)).getText() + ": " + ((TextView) list.getChildAt(i).findViewById(R.id.secondaryText)).getText());
            assertEquals(List.of("Boulder Field: 2 routes on 1 topos", "Boulder Field: 4 routes on 1 topos"), rows.stream().sorted().toList());
        } finally {
            TestServer.get().set("sectors", 201, "name", new JsonPrimitive("Main Wall"));
        }
    }

    @Test
    public void tapShowsTheRouteOnItsTopoAndLongPressOrChevronOpensTheActions() {
        ActivityTopo activity = routes();
        row(recycler(activity), "Morning Dew").performClick();
        // A tap moves the pager to the route's topo page, index 2 here, and selects the route in
        // the view model.
        assertEquals(2, ((TopoViewPager) activity.findViewById(R.id.view_pager)).getCurrentItem());
        assertEquals("Morning Dew", viewModel(activity).getSelectedRoute().getValue().getRouteName());
        ((TopoViewPager) activity.findViewById(R.id.view_pager)).setCurrentItem(0);
        // The pager is back on the first page and the change has settled before the list is used
        // again.
        shadowOf(Looper.getMainLooper()).idle();
        row(recycler(activity), "Old Crack").performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A long press shows the actions sheet under the tag "ACTIONS". It is dismissed so that
        // the chevron check below finds a newly shown sheet.
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("ACTIONS"));
        ((app.sync.TopoActionsSheet) activity.getSupportFragmentManager().findFragmentByTag("ACTIONS")).dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        row(recycler(activity), "Overhang Express").findViewById(R.id.rightChevron).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The chevron selects the route item and then opens the sheet.
        assertEquals("Overhang Express", viewModel(activity).getSelectedRouteItem().getRouteName());
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("ACTIONS"));
    }
}
