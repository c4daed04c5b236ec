/*
 * Checks that a climber who has not accepted the terms is sent from the map to
 * ActivityLegalAgreement, and that continuing needs the all box as well as the terms box. It also
 * checks that the acceptances reach both AppDatabase and the server, and that a later launch opens
 * a map that starts no other screen.
 */
package com.sollevik.sollevik.legalagreement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.gson.JsonObject;
import com.sollevik.sollevik.login.ActivityLoginTest;
import com.sollevik.sollevik.mainmap.ActivityMap;
import com.sollevik.sollevik.start.ActivityStartTest;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.database.AppDatabase;
import testing.TestServer;

@RunWith(RobolectricTestRunner.class)
public class ActivityLegalAgreementTest {

    @BeforeClass
    public static void server() {
        TestServer.get();
    }

    @Test
    public void climberWhoHasNotAcceptedTheTermsAcceptsBothBeforeTheMap() {
        // logIn returns the intent the login screen sends to the map. Building the map from it
        // makes the map start the agreement at once.
        ActivityMap map = Robolectric.buildActivity(ActivityMap.class, ActivityLoginTest.logIn("kari", "jug2026")).setup().get();
        Intent toAgreement = shadowOf(map).getNextStartedActivity();
        assertEquals(ActivityLegalAgreement.class.getName(), toAgreement.getComponent().getClassName());

        ActivityLegalAgreement activity = Robolectric.buildActivity(ActivityLegalAgreement.class, toAgreement).setup().get();
        activity.termsCheckBox.performClick();
        // Ticking the terms box alone leaves continue disabled.
        assertFalse(activity.continueButton.isEnabled());
        // The all box enables continue; the saved promotional_emails flag shows that it also opts
        // in to emails.
        activity.allCheckBox.performClick();
        activity.continueButton.performClick();
        assertTrue(activity.isFinishing());
        // Only the agreement closes; the map underneath stays open.
        assertFalse(map.isFinishing());

        TestServer.await(() -> AppDatabase.climbers.getClimber().isTermsAccepted() && AppDatabase.climbers.getClimber().isPrivacyAccepted());
        JsonObject saved = TestServer.get().get("climbers", AppDatabase.climbers.getApiToken().climberId);
        assertTrue(saved.get("terms_accepted").getAsBoolean() && saved.get("privacy_accepted").getAsBoolean());
        assertTrue(saved.get("promotional_emails").getAsBoolean());

        ActivityMap next = Robolectric.buildActivity(ActivityMap.class, shadowOf(ActivityStartTest.launch()).getNextStartedActivity()).setup().get();
        // The new map starts nothing, so the agreement is not asked for again.
        assertNull(shadowOf(next).getNextStartedActivity());
    }
}
