/*
 * Exercises the ascent editor: logging a new ascent from a route page, requiring a type and
 * capping the date at today, editing and deleting a stored ascent, and picking a route through
 * search when none is passed in. Each case opens ActivityAscentEdit with an intent and waits for
 * its done menu item. It saves by calling onOptionsItemSelected with that item, then waits until
 * the activity either finishes or clears its saving flag. Outcomes are checked in three places:
 * the local database, the JSON the test server stores, and the result code and extras returned to
 * the caller.
 */
package com.sollevik.sollevik.ascentedit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.database.AppDatabase;
import com.sollevik.sollevik.R;
import com.sollevik.sollevik.models.Ascent;
import com.sollevik.sollevik.routeinfo.ActivityRouteInfo;
import com.sollevik.sollevik.routeinfo.ActivityRouteInfoTest;
import testing.TestServer;

@RunWith(RobolectricTestRunner.class)
public class ActivityAscentEditTest {

    @BeforeClass
    public static void server() {
        TestServer.get();
    }

    /**
     * Intents taken from the route page, or built empty by a test, get ActivityAscentEdit set as
     * their component here. doneItem stays null until the options menu is created, so waiting for
     * it guarantees save() has an item to select.
     */
    private static ActivityAscentEdit open(Intent intent) {
        intent.setClass(RuntimeEnvironment.getApplication(), ActivityAscentEdit.class);
        ActivityAscentEdit activity = Robolectric.buildActivity(ActivityAscentEdit.class, intent).setup().get();
        TestServer.await(() -> activity.doneItem != null);
        return activity;
    }

    /**
     * A successful save finishes the activity, while a refused save leaves it open with saving
     * cleared. Waiting on either condition avoids blocking forever in the refused case.
     */
    private static void save(ActivityAscentEdit activity) {
        activity.onOptionsItemSelected(activity.doneItem);
        TestServer.await(() -> activity.isFinishing() || !activity.saving);
    }

    @Test
    public void logFromRoutePageSavesOnServerAndLocallyAndTellsTheRoutePage() {
        ActivityRouteInfo routePage = ActivityRouteInfoTest.open(303, "olav", "crimp2026"); // anna's log stays as seeded
        // The route page starts the editor for a result. Its intent is kept so the same request
        // can later be answered.
        routePage.addAscentButton.performClick();
        Intent sent = shadowOf(routePage).getNextStartedActivityForResult().intent;
        ActivityAscentEdit activity = open(sent);
        assertEquals(View.VISIBLE, activity.routeCard.getVisibility());
        // Position 2 in the type list is redpoint.
        activity.ascentTypeButton.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 2, 2); // redpoint
        // Position 2 in the rating list is stored as rating 2 on the server.
        activity.ratingButton.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 2, 2);
        activity.commentsText.setText("Slippery");
        save(activity);
        assertTrue(activity.isFinishing());
        // Result code 1 follows a save; a delete returns 2 instead.
        assertEquals(1, shadowOf(activity).getResultCode());

        Ascent stored = AppDatabase.ascents.findByRouteId(303);
        // syncRequired 0 means the server accepted the ascent and the local row is marked synced.
        // The local type keeps the display form "Redpoint", while the server stores "redpoint".
        assertEquals(0, stored.getSyncRequired());
        assertEquals("Redpoint", stored.getAscentType());
        JsonObject onServer = TestServer.get().get("ascents", stored.getServerId());
        assertEquals("redpoint", onServer.get("ascent_type").getAsString());
        assertEquals(2, onServer.get("rating").getAsInt());
        assertEquals("Slippery", onServer.get("details").getAsString());
        // climber_id 2 is the climber signed in for this test, not the owner of the seeded log.
        assertEquals(2, onServer.get("climber_id").getAsInt());

        // Delivering result code 1 to the route page switches its button text to edit_ascent.
        shadowOf(routePage).receiveResult(sent, 1, null);
        assertEquals(routePage.getString(R.string.edit_ascent), routePage.addAscentButton.getText().toString());
    }

    @Test
    public void typeIsRequiredDatesStopTodayAndBouldersOfferFlashOrRedpoint() {
        ActivityRouteInfo routePage = ActivityRouteInfoTest.open(305);
        // The presenter builds an unsaved ascent for the route. Because the route is a boulder,
        // the editor only offers flash and redpoint.
        ActivityAscentEdit activity = open(new Intent().putExtra("ascent", routePage.presenter.getAscentForRoute(routePage.route)));
        assertArrayEquals(new String[]{"flash", "redpoint"}, activity.ascentTypeOptions);
        // Saving with no type chosen keeps the editor open, re-enables the done item and stores
        // nothing.
        save(activity);
        assertFalse(activity.isFinishing());
        assertTrue(activity.doneItem.isEnabled());
        assertNull(AppDatabase.ascents.findByRouteId(305));

        activity.dateButton.performClick();
        // The picker may appear after a delay, so the test waits for a DatePickerDialog
        // specifically.
        TestServer.await(() -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // A max date no later than now means no future date can be picked.
        assertTrue(picker.getDatePicker().getMaxDate() <= System.currentTimeMillis());
    }

    @Test
    public void editPatchesAndDeleteRemovesOnServer() {
        ActivityRouteInfo routePage = ActivityRouteInfoTest.open(306);
        ActivityAscentEdit add = open(new Intent().putExtra("ascent", routePage.presenter.getAscentForRoute(routePage.route)));
        // A flash ascent is logged first, so there is a stored row and server record to edit and
        // delete.
        add.setAscentType("flash");
        save(add);
        Ascent logged = AppDatabase.ascents.findByRouteId(306);

        ActivityAscentEdit edit = open(new Intent().putExtra("ascent", logged));
        // The stored type reappears as the localized flash label.
        assertEquals(edit.getString(R.string.flash), edit.ascentTypeText.getText().toString());
        edit.setRating(3);
        save(edit);
        // The rating change is patched onto the same server record, found by its server id.
        assertEquals(3, TestServer.get().get("ascents", logged.getServerId()).get("rating").getAsInt());

        // Reloads the ascent from the database rather than reusing the earlier object, which was
        // read before the rating edit.
        ActivityAscentEdit delete = open(new Intent().putExtra("ascent", AppDatabase.ascents.findByRouteId(306)));
        delete.deleteLayout.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestServer.await(delete::isFinishing);
        // Delete returns result code 2 and passes the deleted ascent's server id in the "ascentId"
        // extra.
        assertEquals(2, shadowOf(delete).getResultCode());
        assertEquals(logged.getServerId(), shadowOf(delete).getResultIntent().getIntExtra("ascentId", 0));
        // The ascent is gone both on the server and locally.
        assertNull(TestServer.get().get("ascents", logged.getServerId()));
        assertNull(AppDatabase.ascents.findByRouteId(306));
    }

    @Test
    public void withoutRouteTheSearchedRouteIsLoaded() {
        ActivityRouteInfoTest.vikafjell("anna", "boulder42");
        // An intent with no ascent makes the editor show the route placeholder instead of the
        // route card.
        ActivityAscentEdit activity = open(new Intent());
        assertEquals(View.VISIBLE, activity.routePlaceholder.getVisibility());
        activity.onResultSelected(304, 101); // a route picked in the search
        // The chosen route loads in the background, so the test waits until ascent is set before
        // checking the card.
        TestServer.await(() -> activity.ascent != null);
        assertEquals(View.VISIBLE, activity.routeCard.getVisibility());
        assertTrue(activity.routeName.getText().toString().startsWith("Overhang Express"));
    }
}
