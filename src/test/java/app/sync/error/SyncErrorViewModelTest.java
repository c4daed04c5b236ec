/*
 * Tests how sync failures reach the climber. Two end-to-end cases open the topo screen, run a crag
 * sync against the shared test server and read the alert dialog the screen raises. A third case
 * drives SyncErrorViewModel directly through a view that only records calls. In the recording
 * view, every message id, dialog title and dialog message is appended to one `shown` list, so
 * assertions compare the exact order of calls.
 */
package app.sync.error;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.sollevik.sollevik.R;
import com.sollevik.sollevik.models.Route;
import com.sollevik.sollevik.models.Sector;
import com.sollevik.sollevik.topo.ActivityTopo;
import com.sollevik.sollevik.topo.ActivityTopoTest;
import com.sollevik.sollevik.topomaker.CragSyncService;
import com.sollevik.sollevik.topomaker.CragSyncServiceTest;
import com.sollevik.sollevik.topomaker.syncerror.NotFoundException;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import app.database.AppDatabase;
import testing.TestServer;

@RunWith(RobolectricTestRunner.class)
public class SyncErrorViewModelTest {

    /**
     * Runs once before any test so the shared server exists before the first sign-in or sync; the
     * returned instance is not needed here.
     */
    @BeforeClass
    public static void server() {
        TestServer.get();
    }

    /**
     * Holds the view calls in order: one Integer per showMessage, and a title followed by a
     * message per showErrorDialog. JUnit builds a new test instance per method, so the list starts
     * empty in each test.
     */
    private final List<Object> shown = new ArrayList<>();

    /**
     * Each call wires a new view model to a recording view. Every view model built this way
     * appends to the same `shown` list, so two of them in one test produce one combined sequence.
     */
    private SyncErrorViewModel viewModel() {
        SyncErrorViewModel viewModel = new SyncErrorViewModel();
        viewModel.view = new SyncErrorView() {
            @Override public void showMessage(int messageId) { shown.add(messageId); }
            @Override public void showErrorDialog(String title, String message) { shown.add(title); shown.add(message); }
        };
        return viewModel;
    }

    /** Syncs the crag while the topo screen shows it; returns the dialog the screen puts up. */
    private static ShadowAlertDialog syncOnTopoScreen(int cragId, Runnable edits) {
        // setup() takes the activity through create, start and resume, so the screen begins
        // loading the crag given in the "cragId" extra.
        ActivityController<ActivityTopo> screen = Robolectric.buildActivity(ActivityTopo.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivityTopo.class).putExtra("cragId", cragId)).setup();
        // The progress container going GONE marks the end of the screen's load. Editing or syncing
        // before that point could overlap with the load.
        TestServer.await(() -> screen.get().findViewById(R.id.progressbar_container).getVisibility() == View.GONE);
        // Edits run after the load and before the sync, so the sync reads the rows they changed.
        edits.run();
        CragSyncServiceTest.sync(cragId);
        TestServer.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // The dialog is read after the screen is destroyed; ShadowAlertDialog still holds the
        // latest dialog, so the shadow can be returned.
        screen.destroy();
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void refusedSyncShowsThe403DialogOnTheTopoScreen() {
        // The empty Runnable leaves the seeded data untouched. The test expects this crag's sync
        // to be refused, so the dialog title names the crag and the message ends with the code and
        // climber id.
        ShadowAlertDialog dialog = syncOnTopoScreen(ActivityTopoTest.crag("anna", "boulder42", 101), () -> { });
        assertEquals("403 error on the sync - Vikafjell", dialog.getTitle().toString());
        assertTrue(dialog.getMessage().toString(), dialog.getMessage().toString().endsWith("interrupted with code 403. Climberid: 1"));
    }

    @Test
    public void itemStillMissingAfterItsRetriesIsDroppedAndReported() {
        int cragId = ActivityTopoTest.crag("anna", "boulder42", 102);
        ShadowAlertDialog dialog = syncOnTopoScreen(cragId, () -> {
            // Points the crag's first sector at server id 9999 and flags it for sync. The test
            // expects the server to answer "not found" when that id is pushed.
            Sector lost = AppDatabase.sectors.loadSectorsByCrag(cragId).get(0);
            lost.serverId = 9999;
            lost.syncRequired = 1;
            AppDatabase.sectors.saveSector(lost);
            // stands for the three delayed retries (10, 20 and 60 s) that went before
            CragSyncService.Companion.getNotFoundRetries().put(AppDatabase.sectors.loadUnsyncedSectors(cragId).get(0), 3);
        });
        // Because the retry count is already at 3, the sync reports the sector with
        // modal_404_sector_text and removes it locally. The test expects the crag to have no
        // sectors left.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.modal_404_sector_text), dialog.getMessage().toString());
        assertTrue(AppDatabase.sectors.loadSectorsByCrag(cragId).isEmpty());
    }

    @Test
    public void notFoundMessageNamesTheLostItem() {
        int cragId = ActivityTopoTest.crag("anna", "boulder42", 102);
        // The last argument is the lost item's class name; for Route the view model picks
        // modal_404_route_text.
        viewModel().handleSyncError(cragId, NotFoundException.class.getName(), Route.class.getName());
        // A null item class falls back to modal_404_other_text.
        viewModel().handleSyncError(cragId, NotFoundException.class.getName(), null);
        // Each handleSyncError call for this exception adds exactly one message id and opens no
        // dialog. That leaves two entries, in call order.
        assertEquals(List.of(R.string.modal_404_route_text, R.string.modal_404_other_text), shown);
    }
}
