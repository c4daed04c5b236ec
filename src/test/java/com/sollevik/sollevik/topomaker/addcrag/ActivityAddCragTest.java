/*
 * Tests of the add-crag form. Each starts either from the map's add flow or directly from an
 * intent with lat and lng. tapSave presses the action-bar save item and counts it as success only
 * if the form also finishes, so the gating tests can assert false when a name or team is missing.
 * The position is passed back and forth between the map and the same form instance with newIntent.
 * A saved crag is checked in the local database and must start the sync service. A rotation must
 * keep typed and picked values, and a premium editor's crag is stored at a higher data level.
 */
package com.sollevik.sollevik.topomaker.addcrag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.gson.JsonNull;
import com.google.android.gms.maps.model.LatLng;
import com.sollevik.sollevik.R;
import com.sollevik.sollevik.mainmap.ActivityMap;
import com.sollevik.sollevik.mainmap.ActivityMapTest;
import com.sollevik.sollevik.models.Crag;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import app.crag3.CragEditViewModel;
import app.database.AppDatabase;
import testing.TestServer;

@RunWith(RobolectricTestRunner.class)
public class ActivityAddCragTest {

    @BeforeClass
    public static void server() {
        TestServer.get();
    }

    /** Taps the form's save item in the action bar as a user does; false when it is disabled. */
    public static boolean tapSave(Activity form) {
        // Waits on a condition that holds at once, so any effect comes from the wait itself,
        // before the form's state is read.
        TestServer.await(() -> true);
        Toolbar bar = form.findViewById(androidx.appcompat.R.id.action_bar);
        // performIdentifierAction returns false when the item is disabled or not handled. The
        // isFinishing check also turns a handled tap that leaves the form open into false.
        return bar.getMenu().performIdentifierAction(R.id.action_done, 0) && form.isFinishing();
    }

    @Test
    public void aNewTeamCragNeedsANameAndATeamAndIsStoredForSyncAndShownOnTheMap() {
        ActivityMap map = ActivityMapTest.openMap();
        // The camera centre, 60.93 and 6.6, reaches the form as "60.930000, 6.600000", six
        // decimals each.
        map.googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(60.93, 6.6), 15));
        shadowOf(map).clickMenuItem(R.id.action_add);
        map.saveButton.performClick();
        // The map's save button starts the form for a result; this request intent is also used to
        // return the result to the map below.
        Intent intent = shadowOf(map).getNextStartedActivityForResult().intent;
        ActivityController<ActivityAddCrag> controller = Robolectric.buildActivity(ActivityAddCrag.class, intent).setup();
        ActivityAddCrag form = controller.get();
        assertEquals("60.930000, 6.600000", ((TextView) form.findViewById(R.id.coordinates)).getText().toString());
        // tapping the map preview brings the map forward to move the position
        form.findViewById(R.id.fragment_overlay).performClick();
        // The overlay tap's intent goes to the existing map through newIntent, so the same map
        // instance shows the form's position.
        ActivityMapTest.controller.newIntent(shadowOf(form).getNextStartedActivity());
        assertEquals(60.93, map.googleMap.getCameraPosition().target.latitude, 1e-6);
        map.googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(60.94, 6.61), 15));
        map.saveButton.performClick();
        // The new position comes back through newIntent on the same form, so that instance, and
        // anything typed in it, is kept.
        controller.newIntent(shadowOf(map).getNextStartedActivityForResult().intent);
        TestServer.await(() -> true);
        assertEquals("60.940000, 6.610000", ((TextView) form.findViewById(R.id.coordinates)).getText().toString());
        form.findViewById(R.id.radioButton_premium).performClick();
        // Dismissing the team dialog without a choice leaves no team, so the save fails both
        // before and after a name is typed.
        ShadowDialog.getLatestDialog().dismiss();
        assertFalse(tapSave(form));
        ((EditText) form.findViewById(R.id.crag_name)).setText("Fjellstova");
        assertFalse(tapSave(form));
        form.findViewById(R.id.radioButton_premium).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        TestServer.await(() -> true);
        assertEquals("Vestland Bolters", ((TextView) form.findViewById(R.id.team_name)).getText().toString());
        ((EditText) form.findViewById(R.id.crag_name)).setText("");
        // With a team but an empty name, save is blocked again.
        assertFalse(tapSave(form));
        ((EditText) form.findViewById(R.id.crag_name)).setText("Fjellstova");

        assertTrue(tapSave(form));
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        Intent result = shadowOf(form).getResultIntent();
        Crag crag = AppDatabase.crags.getCragById(result.getIntExtra("id", 0));
        assertEquals("Fjellstova", crag.getName());
        assertEquals(60.94, crag.getMapboxPosition().getLatitude(), 1e-6);
        assertEquals(Crag.Visibility.TEAM, crag.getVisibility());
        // The chosen team's id, 1201, is stored as the pending maintainership that a sync sends
        // later.
        assertEquals((Integer) 1201, crag.getPendingTeamMaintainership());
        assertEquals(1, crag.syncRequired);
        // A new team crag from this editor is stored at data level 3, against 4 in the premium
        // test below.
        assertEquals(3, crag.getDataLevel());
        assertEquals("com.sollevik.sollevik.topomaker.CragSyncService", shadowOf(form.getApplication()).getNextStartedService().getComponent().getClassName());
        // Returning the result to the map adds the new crag as the last entry of its list.
        shadowOf(map).receiveResult(intent, Activity.RESULT_OK, result);
        assertEquals("Fjellstova", map.crags.get(map.crags.size() - 1).getName());
    }

    @Test
    public void aTypedNameAndANewlyPickedPositionSurviveARotation() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityAddCrag.class)
                .putExtra("lat", 60.93).putExtra("lng", 6.6);
        ActivityController<ActivityAddCrag> controller = Robolectric.buildActivity(ActivityAddCrag.class, intent).setup();
        ((EditText) controller.get().findViewById(R.id.crag_name)).setText("Fjellstova");
        // the map brings the form back with the position picked there
        controller.newIntent(new Intent(intent).putExtra("lat", 60.94).putExtra("lng", 6.61));
        TestServer.await(() -> true);
        // The name and the newly picked position must both be kept through recreate.
        controller.recreate();
        TestServer.await(() -> true);
        ActivityAddCrag form = controller.get();
        assertEquals("Fjellstova", ((EditText) form.findViewById(R.id.crag_name)).getText().toString());
        assertEquals("60.940000, 6.610000", ((TextView) form.findViewById(R.id.coordinates)).getText().toString());
    }

    @Test
    public void aPremiumEditorsNewCragIsStoredAtTheFullDataLevel() {
        // Climber 1 is made premium on the server before signing in; the finally block clears the
        // subscription so other tests see a regular editor.
        TestServer.get().makePremium(1, "2099-01-01T00:00:00+00:00");
        try {
            TestServer.signIn("anna", "boulder42");
            CragEditViewModel crag = new CragEditViewModel();
            crag.loadCrag(0, "Fjellstova");
            crag.getCoordinates().setValue(new com.mapbox.mapboxsdk.geometry.LatLng(60.94, 6.61));
            crag.getVisibility().setValue(Crag.Visibility.PUBLIC);
            // saveCrag returns the local id; a public crag saved by a premium editor is stored at
            // data level 4.
            assertEquals(4, AppDatabase.crags.getCragById(crag.saveCrag()).getDataLevel());
        } finally {
            TestServer.get().set("climbers", 1, "subscription", JsonNull.INSTANCE);
        }
    }
}
