package com.sollevik.sollevik.legalagreement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.google.gson.JsonObject;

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
    public void consentNeedsTermsAndPrivacyAndIsStoredLocallyAndOnTheServer() {
        TestServer.signIn("anna", "boulder42");
        JsonObject before = TestServer.get().get("climbers", 1);
        try {
            ActivityLegalAgreement activity = Robolectric.buildActivity(ActivityLegalAgreement.class).setup().get();
            activity.termsCheckBox.performClick();
            assertFalse(activity.continueButton.isEnabled());
            activity.allCheckBox.performClick();
            assertTrue(activity.continueButton.isEnabled());
            activity.continueButton.performClick();
            assertTrue(activity.isFinishing());

            try (Cursor row = AppDatabase.climbers.database.rawQuery("SELECT TermsAccepted, PrivacyAccepted, PromotionalEmails FROM Climber", null)) {
                row.moveToFirst();
                assertEquals("2 2 1", row.getInt(0) + " " + row.getInt(1) + " " + row.getInt(2));
            }
            TestServer.await(() -> TestServer.get().get("climbers", 1).get("promotional_emails").getAsBoolean());
        } finally {
            TestServer.get().set("climbers", 1, "promotional_emails", before.get("promotional_emails"));
        }
    }
}
