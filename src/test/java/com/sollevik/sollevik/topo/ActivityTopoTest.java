/*
 * Tests how the topo screen's extras pick the starting tab, sector or route, and that a free
 * climber is sent to the store from a premium crag's topos. The static helpers are shared with the
 * map fragment test. crag signs in, loads the crag list through CragLoader and returns the local
 * id for a server id. open builds ActivityTopo and waits until its progress container is gone.
 * page finds a tab's fragment by class, and viewModel returns the activity-scoped CragViewModel.
 */
package com.sollevik.sollevik.topo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.lifecycle.ViewModelProvider;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import app.crag.loader.CragDownloadListener;
import app.crag.loader.CragLoader;
import app.crag2.CragViewModel;
import app.database.AppDatabase;
import com.sollevik.sollevik.R;
import com.sollevik.sollevik.models.Crag;
import testing.TestServer;

@RunWith(RobolectricTestRunner.class)
public class ActivityTopoTest {

    @BeforeClass
    public static void server() {
        TestServer.get();
    }

    /** Signs the climber in and loads the crag list as the map does; returns the crag's local id. */
    public static int crag(String username, String password, int serverId) {
        TestServer.signIn(username, password);
        // Both callbacks set the flag, so the wait also ends when loading fails, and the lookup
        // below runs either way.
        AtomicBoolean done = new AtomicBoolean();
        new CragLoader(new CragDownloadListener() {
            @Override public void onCragsLoaded(List<Crag> crags) { done.set(true); }
            @Override public void onError() { done.set(true); }
        }, RuntimeEnvironment.getApplication()).loadCrags(false);
        TestServer.await(done::get);
        // Maps the server id to the local database id, which is what the topo screen's cragId
        // extra takes.
        return AppDatabase.crags.findIdByServerId(serverId);
    }

    /** Opens the topo screen with the extras a caller sends and waits for the crag. */
    public static ActivityTopo open(Intent extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityTopo.class).putExtras(extras);
        ActivityTopo activity = Robolectric.buildActivity(ActivityTopo.class, intent).setup().get();
        // The progress container turning GONE is taken as the crag having finished loading.
        TestServer.await(() -> activity.findViewById(R.id.progressbar_container).getVisibility() == View.GONE);
        return activity;
    }

    /** The tab's fragment of the given class. */
    public static <T extends androidx.fragment.app.Fragment> T page(ActivityTopo activity, Class<T> type) {
        for (androidx.fragment.app.Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) return type.cast(fragment);
        }
        // Fails the test instead of returning null when the activity holds no fragment of that
        // class.
        throw new AssertionError("no " + type);
    }

    public static CragViewModel viewModel(ActivityTopo activity) {
        // A provider on the activity gives back the instance the activity and its fragments
        // already share, not a fresh one.
        return new ViewModelProvider(activity).get(CragViewModel.class);
    }

    @Test
    public void cragPageOpensTheDownloadedCragOnItsRoutesTab() {
        int cragId = crag("anna", "boulder42", 101);
        ActivityTopo activity = open(new Intent().putExtra("cragId", cragId).putExtra("fromCragDetails", true));
        // Opening the crag is expected to raise its stored data level to at least 3.
        assertTrue(AppDatabase.crags.getDataLevel(cragId) >= 3);
        TopoViewPager pager = activity.findViewById(R.id.view_pager);
        assertEquals(0, pager.getCurrentItem());
        // The three titles are joined and lower-cased, so the check ignores how the tabs are
        // capitalized.
        assertEquals("routes map topos", (pager.getAdapter().getPageTitle(0) + " " + pager.getAdapter().getPageTitle(1) + " " + pager.getAdapter().getPageTitle(2)).toLowerCase());
        assertEquals("Vikafjell", viewModel(activity).getCrag().getName());
        // With all sectors selected, all six routes of the fixture crag pass the filter.
        assertEquals(6, viewModel(activity).getFilteredRoutes().getValue().size());
        assertEquals(activity.getString(R.string.allSectors), ((android.widget.TextView) activity.findViewById(R.id.sectorSelectionText)).getText().toString());
    }

    @Test
    public void searchResultForARouteOpensItsTopo() {
        int cragId = crag("anna", "boulder42", 101);
        ActivityTopo activity = open(new Intent().putExtra("cragId", cragId).putExtra("routeServerId", 302));
        CragViewModel viewModel = viewModel(activity);
        // A routeServerId extra opens tab index 2, selects that route and its sector, and sets the
        // selected tab value to 0.
        assertEquals(2, ((TopoViewPager) activity.findViewById(R.id.view_pager)).getCurrentItem());
        assertEquals("Morning Dew", viewModel.getSelectedRoute().getValue().getRouteName());
        assertEquals("Main Wall", viewModel.getCurrentSector().getValue().getName());
        assertEquals(0, (int) viewModel.getSelectedTab().getValue());
    }

    @Test
    public void searchResultForASectorSelectsIt() {
        int cragId = crag("anna", "boulder42", 101);
        ActivityTopo activity = open(new Intent().putExtra("cragId", cragId).putExtra("sectorServerId", 202));
        CragViewModel viewModel = viewModel(activity);
        assertEquals("Boulder Field", viewModel.getCurrentSector().getValue().getName());
        // A sectorServerId extra narrows the filtered routes to that sector's two and sets the
        // selected tab value to 1.
        assertEquals(2, viewModel.getFilteredRoutes().getValue().size());
        assertEquals(1, (int) viewModel.getSelectedTab().getValue());
    }

    @Test
    public void aFreeClimberIsSentFromAPremiumCragsTopoToTheStoreAPremiumOneIsNot() {
        // Storhaugen has premium topos
        ActivityTopo activity = open(new Intent().putExtra("cragId", crag("anna", "boulder42", 104)));
        TopoViewPager pager = activity.findViewById(R.id.view_pager);
        // For a free climber, asking for tab 2 leaves the pager on tab 0 and starts the store
        // instead.
        pager.setCurrentItem(2);
        assertEquals(0, pager.getCurrentItem());
        assertEquals("com.sollevik.sollevik.store.ActivityStore", shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // After the climber becomes premium and the crag is reopened, the same request reaches tab
        // 2; finally makes the climber free again even if this part fails.
        TestServer.get().makePremium(1, "2099-01-01T00:00:00+00:00");
        try {
            activity = open(new Intent().putExtra("cragId", crag("anna", "boulder42", 104)));
            pager = activity.findViewById(R.id.view_pager);
            pager.setCurrentItem(2);
            assertEquals(2, pager.getCurrentItem());
        } finally {
            TestServer.get().makeFree(1);
        }
    }
}
