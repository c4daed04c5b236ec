/*
 * Robolectric tests of the sector form, always reached from the topo screen of one crag on the
 * test server. Each test builds that screen and opens the form through its add sheet or its edit
 * menu. It then fills in text and map results and checks the stored Sector rows, whether
 * CragSyncService started, and which sector the topo screen selects afterwards. The topo
 * controller is destroyed at the end of every test. delete is public so other tests can reuse its
 * tap, confirm and wait sequence.
 */
package com.sollevik.sollevik.topomaker.sectorform;

import static com.sollevik.sollevik.topo.ActivityTopoTest.crag;
import static com.sollevik.sollevik.topo.ActivityTopoTest.viewModel;
import static com.sollevik.sollevik.topomaker.addcrag.ActivityAddCragTest.tapSave;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.ViewModelProvider;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import app.crag.topos.TopoViewModel;
import app.database.AppDatabase;
import com.sollevik.sollevik.R;
import com.sollevik.sollevik.mainmap.ActivityMap;
import com.sollevik.sollevik.models.Sector;
import com.sollevik.sollevik.models.Topo;
import com.sollevik.sollevik.topo.ActivityTopo;
import com.sollevik.sollevik.topomaker.topoform.ActivityTopoFormTest;
import testing.TestServer;

@RunWith(RobolectricTestRunner.class)
public class ActivitySectorFormTest {

    @BeforeClass
    public static void server() {
        // Obtains the shared test server once, before any test in the class runs.
        TestServer.get();
    }

    /** The topo screen of anna's crag Solbakken with the given extras (destroyed by the test: its receivers outlive it). */
    private static ActivityController<ActivityTopo> topo(Intent extras) {
        // setClass fills in the target, so callers can pass a bare Intent that carries only extras
        // such as sectorServerId; cragId is whatever crag returns for the test account and crag
        // 102.
        extras.setClass(RuntimeEnvironment.getApplication(), ActivityTopo.class).putExtra("cragId", crag("anna", "boulder42", 102));
        ActivityController<ActivityTopo> controller = Robolectric.buildActivity(ActivityTopo.class, extras).setup();
        // Returning only once the progress container is GONE means later menu clicks act on a
        // screen that has finished loading.
        TestServer.await(() -> controller.get().findViewById(R.id.progressbar_container).getVisibility() == View.GONE);
        return controller;
    }

    /** Taps the form's delete button and confirms. */
    public static void delete(ActivitySectorForm form) {
        // The latest dialog is taken to be the delete confirmation that this click opens; its
        // positive button confirms the delete.
        form.findViewById(R.id.delete_button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Callers check the database and the result intent only after the form is finishing.
        TestServer.await(form::isFinishing);
    }

    /**
     * Save is refused with only a name, and again with a position but an emptied name; it succeeds
     * only when both are set.
     */
    @Test
    public void aNewSectorNeedsANameAndAPositionAndIsSelectedOnTheTopoScreen() {
        ActivityController<ActivityTopo> topo = topo(new Intent());
        ActivitySectorForm form = Robolectric.buildActivity(ActivitySectorForm.class, ActivityTopoFormTest.addAction(topo.get(), R.string.action_add_sector)).setup().get();
        ((EditText) form.findViewById(R.id.name)).setText("Nordveggen");
        // False because no position has been picked yet.
        assertFalse(tapSave(form));
        // Tapping the map overlay starts ActivityMap for a result, and the picked point comes back
        // as lat and lng extras.
        form.findViewById(R.id.fragment_overlay).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(ActivityMap.class.getName(), pick.intent.getComponent().getClassName());
        // Delivering RESULT_OK with lat 60.915 and lng 6.553 sets the start position.
        shadowOf(form).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("lat", 60.915).putExtra("lng", 6.553));
        ((EditText) form.findViewById(R.id.name)).setText("");
        assertFalse(tapSave(form));
        ((EditText) form.findViewById(R.id.name)).setText("Nordveggen");

        assertTrue(tapSave(form));
        // After saving, the form starts the topo screen again and passes the new sector's local id
        // in sectorId.
        Intent back = shadowOf(form).getNextStartedActivity();
        Sector sector = AppDatabase.sectors.getSector(back.getIntExtra("sectorId", 0));
        assertEquals("Nordveggen", sector.getName());
        // A sector with only a start position is stored with kind boulder; the edit below changes
        // this.
        assertEquals("boulder", sector.getKind());
        assertEquals(60.915, sector.getMapBoxPosition().getLatitude(), 1e-6);
        // syncRequired is 1 after creating the sector and 2 after deleting one the server knows
        // (see the second test); saving also starts CragSyncService.
        assertEquals(1, sector.syncRequired);
        assertEquals("com.sollevik.sollevik.topomaker.CragSyncService", shadowOf(form.getApplication()).getNextStartedService().getComponent().getClassName());
        // Handing the intent to the running topo screen through newIntent makes it select the new
        // sector.
        topo.newIntent(back);
        assertEquals("Nordveggen", viewModel(topo.get()).getCurrentSector().getValue().getName());
        // an end position makes it a sector
        shadowOf(topo.get()).clickMenuItem(R.id.action_edit);
        ActivitySectorForm edit = Robolectric.buildActivity(ActivitySectorForm.class, shadowOf(topo.get()).getNextStartedActivityForResult().intent).setup().get();
        // Picking an end position at lat 60.917 turns the kind from boulder into sector, and the
        // next assertion checks both at once as the string "sector 60.917".
        edit.findViewById(R.id.end_position).performClick();
        shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().putExtra("lat", 60.917).putExtra("lng", 6.556));
        ((EditText) edit.findViewById(R.id.name)).setText("Nordveggen Vest");
        assertTrue(tapSave(edit));
        assertEquals("sector 60.917", AppDatabase.sectors.getSector(sector.getId()).getKind() + " " + AppDatabase.sectors.getSector(sector.getId()).getMapBoxEndPosition().getLatitude());
        // Clearing the started services here means the null check after the delete sees only
        // services started by the delete itself.
        shadowOf(edit.getApplication()).clearStartedServices();
        // not on the server yet: deleting removes it here only
        shadowOf(topo.get()).clickMenuItem(R.id.action_edit);
        // The sector has no server id yet, so the delete removes the row outright and starts no
        // sync service.
        delete(Robolectric.buildActivity(ActivitySectorForm.class, shadowOf(topo.get()).getNextStartedActivityForResult().intent).setup().get());
        assertNull(AppDatabase.sectors.getSector(sector.getId()));
        assertNull(shadowOf(form.getApplication()).getNextStartedService());
        topo.destroy();
    }

    @Test
    public void editingASectorRenamesItAndOrdersItsToposAndDeletingMarksItForTheServer() {
        // Opening with sectorServerId 203 lands on the crag's sector named Slab, which has stored
        // topo 403.
        ActivityController<ActivityTopo> topo = topo(new Intent().putExtra("sectorServerId", 203));
        shadowOf(topo.get()).clickMenuItem(R.id.action_edit);
        ShadowActivity.IntentForResult edit = shadowOf(topo.get()).getNextStartedActivityForResult();
        ActivitySectorForm form = Robolectric.buildActivity(ActivitySectorForm.class, edit.intent).setup().get();
        assertEquals("Slab", ((EditText) form.findViewById(R.id.name)).getText().toString());
        // An unchanged form refuses to save.
        assertFalse(tapSave(form));
        // The form's own TopoViewModel holds the photo list: [403] becomes [403, new] after
        // addPhoto and [new, 403] after the swap, and saving writes that order.
        TopoViewModel photos = new ViewModelProvider(form).get(TopoViewModel.class);
        photos.addPhoto(Uri.parse("content://com.sollevik.sollevik.fileprovider/photos/new.jpg"));
        photos.swapTopos(0, 1);
        ((EditText) form.findViewById(R.id.name)).setText("Slabben");
        assertTrue(tapSave(form));
        int slabId = edit.intent.getIntExtra("sectorId", 0);
        Sector sector = AppDatabase.sectors.getSector(slabId);
        assertEquals("Slabben", sector.getName());
        assertEquals("sector", sector.getKind());
        List<Topo> topos = AppDatabase.topos.getBySector(slabId);
        assertEquals(2, topos.size());
        // Given that order, the new topo is stored at position 1 and topo 403 at position 2.
        for (Topo topo1 : topos) assertEquals(topo1.getServerId() == 403 ? 2 : 1, topo1.getPosition());

        // A fresh form is built from the same intent because the first one finished when it saved.
        form = Robolectric.buildActivity(ActivitySectorForm.class, edit.intent).setup().get();
        delete(form);
        // Slab exists on the server, so the delete keeps the row and sets syncRequired to 2 rather
        // than removing it.
        assertEquals(2, AppDatabase.sectors.getSector(slabId).syncRequired);
        assertTrue(shadowOf(form).getResultIntent().getBooleanExtra("deleted", false));
        // Passing the deleted result to the topo screen leaves it with a current sector whose id
        // is 0.
        shadowOf(topo.get()).receiveResult(edit.intent, Activity.RESULT_OK, shadowOf(form).getResultIntent());
        assertEquals(0, viewModel(topo.get()).getCurrentSector().getValue().getId());
        topo.destroy();
    }

    @Test
    public void aPhotoAddedToASectorWithOneStoredTopoIsPublicUnderALimitOfTwo() {
        ActivityController<ActivityTopo> topo = topo(new Intent().putExtra("sectorServerId", 203));
        shadowOf(topo.get()).clickMenuItem(R.id.action_edit);
        ActivitySectorForm form = Robolectric.buildActivity(ActivitySectorForm.class, shadowOf(topo.get()).getNextStartedActivityForResult().intent).setup().get();
        TopoViewModel photos = new ViewModelProvider(form).get(TopoViewModel.class);
        // Before the add, the list holds only the sector's one stored topo.
        assertEquals(1, photos.getTopos().getValue().size());
        photos.addPhoto(Uri.parse("content://com.sollevik.sollevik.fileprovider/photos/new.jpg"));
        List<Topo> listed = photos.getTopos().getValue();
        // crag 102 allows 2 topo images and has only topo 403 stored, so the new one is the second
        assertTrue(listed.get(listed.size() - 1).isPublic());
        topo.destroy();
    }
}
