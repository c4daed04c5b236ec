/*
 * Robolectric tests of the drawer's premium entries, popups and gift code, run against the test
 * server's ApiServer. openMap signs in, stores this install's push token on the local climber,
 * opens the map and waits until SubscriptionManager.cachedTime is set. Only after that wait are
 * the drawer entries checked. One test makes the climber a subscriber on hold and checks which
 * entries show, the once-only on-hold popup and the offline topos launch. The other checks that a
 * free climber is sent to the store and can redeem a gift code. free turns climber 1 back to free
 * after every test, so premium state never carries over to the next test.
 */
package com.sollevik.sollevik.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.api.service.SubscriptionManager;
import app.database.AppDatabase;
import com.google.gson.JsonNull;
import com.google.gson.JsonPrimitive;
import com.google.firebase.messaging.FirebaseMessaging;
import com.sollevik.sollevik.R;
import com.sollevik.sollevik.mainmap.ActivityMap;
import com.sollevik.sollevik.store.ActivityStore;
import com.sollevik.sollevik.telvirix.ActivityTelviRix;
import org.joda.time.DateTime;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import standin.server.ApiServer;
import testing.TestServer;

/** The drawer's premium parts: entries by subscription, its popups, the gift code. */
@RunWith(RobolectricTestRunner.class)
public class PremiumDrawerTest {
    static ApiServer server;

    @BeforeClass
    public static void server() {
        server = TestServer.get();
    }

    @After
    public void free() {
        server.makeFree(1);
    }

    /** Signs in and opens the map as the login screen does; waits for the drawer's status. */
    static ActivityController<ActivityMap> openMap() {
        TestServer.signIn("anna", "boulder42");
        // This install's push token went to the server at an earlier start (that send is ActivityLoginTest's job):
        // a late reply to it would carry anna's subscription of this test into the next one.
        ContentValues token = new ContentValues();
        token.put("FcmTokenAndroid", FirebaseMessaging.getInstance().getToken().getResult());
        AppDatabase.climbers.updateClimber(AppDatabase.climbers.getClimber().getId(), token);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityMap.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        ActivityController<ActivityMap> controller = Robolectric.buildActivity(ActivityMap.class, intent).setup();
        // Returns only once cachedTime is non-null, after which the drawer's visibility is
        // asserted.
        TestServer.await(() -> SubscriptionManager.cachedTime != null);
        return controller;
    }

    static String message(Dialog dialog) {
        // Reads a dialog's text from the platform's standard message view.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void subscriberOnHoldGetsOfflineToposInTheDrawerAndTheOnHoldPopupOnce() {
        // A far-future expiry makes climber 1 premium, and subscription_on_hold is set to true on
        // the same server row.
        server.makePremium(1, "2099-01-01T00:00:00+00:00");
        server.set("climbers", 1, "subscription_on_hold", new JsonPrimitive(true));
        ActivityController<ActivityMap> controller = openMap();
        ActivityMap map = controller.get();
        assertEquals(View.VISIBLE, map.telviRixLayout.getVisibility());
        assertEquals(View.GONE, map.premiumLayout.getVisibility());
        assertEquals(map.getString(R.string.subscription_on_hold_popup), message(ShadowDialog.getLatestDialog()));

        // Resetting ShadowDialog means the later null check sees only dialogs shown after the
        // resume.
        ShadowDialog.reset();
        // Backdating cachedTime by two hours lets the resume fetch the status again. The wait
        // confirms that a fetch happened within the last minute, and no dialog after it shows the
        // popup appears once.
        SubscriptionManager.cachedTime = DateTime.now().minusHours(2);
        controller.pause().resume();
        TestServer.await(() -> SubscriptionManager.cachedTime.isAfter(DateTime.now().minusMinutes(1)));
        assertNull(ShadowDialog.getLatestDialog());

        map.telviRixLayout.performClick();
        Intent next = shadowOf(map).getNextStartedActivity();
        assertEquals(ActivityTelviRix.class.getName(), next.getComponent().getClassName());
        // The offline topos screen is started with both lat and lng extras.
        assertTrue(next.hasExtra("lat") && next.hasExtra("lng"));
    }

    @Test
    public void freeClimberIsSentToTheStoreAndRedeemsAGiftCodeFromTheDrawer() {
        ActivityMap map = openMap().get();
        assertEquals(View.VISIBLE, map.premiumLayout.getVisibility());
        // navigate is called with the TELVIRIX key directly, and for a free climber it starts
        // ActivityStore.
        map.navigate("TELVIRIX");
        assertEquals(ActivityStore.class.getName(), shadowOf(map).getNextStartedActivity().getComponent().getClassName());

        map.giftLayout.performClick();
        TestServer.await(() -> true);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.editText)).setText("NOSUCHCODE");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A rejected code shows its error in textView, and the dialog stays open so the same
        // dialog can be used again.
        TextView text = dialog.findViewById(R.id.textView);
        TestServer.await(() -> text.getVisibility() == View.VISIBLE);
        assertEquals("Gift code is not valid", text.getText().toString());

        // The code is added to the server only now, so the first attempt fails and the second one,
        // made in the same dialog, succeeds.
        server.addGiftCode("SUMMIT2026");
        ((EditText) dialog.findViewById(R.id.editText)).setText("SUMMIT2026");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestServer.await(() -> !dialog.isShowing());
        assertEquals(map.getString(R.string.gift_code_redeemed), ShadowToast.getTextOfLatestToast());
        // updateSubscriptionStatus returns 1 locally, and the server row's subscription is no
        // longer null; both show the redemption took effect.
        assertEquals(1, AppDatabase.climbers.updateSubscriptionStatus());
        assertFalse(server.get("climbers", 1).get("subscription").isJsonNull());
    }
}
