/*
 * Robolectric tests for the login screen and the onboarding it hosts. They cover login with good,
 * wrong and unreachable credentials, sign-up with local and server validation, the terms page, the
 * push-token send after login, and the onboarding the map starts for a new climber. open walks the
 * user path from the launcher through ActivityStart to ActivityLogin, and logIn builds on it.
 * logIn is public so other test classes can sign in through the UI. Results are read from toasts,
 * started intents, the server's JSON records and AppDatabase, and the onboarding test restores the
 * server record it changes.
 */
package com.sollevik.sollevik.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.sollevik.sollevik.R;
import com.sollevik.sollevik.mainmap.ActivityMap;
import com.sollevik.sollevik.start.ActivityStart;
import com.sollevik.sollevik.start.ActivityStartTest;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import app.crag.LegalFragment;
import app.database.AppDatabase;
import app.login.LoginFragment;
import app.login.OnboardingViewModel;
import app.login.SignupFragment;
import standin.server.ApiServer;
import testing.TestServer;

@RunWith(RobolectricTestRunner.class)
public class ActivityLoginTest {

    @BeforeClass
    public static void server() {
        TestServer.get();
    }

    /** From the launcher: the start screen's session check, then its login or sign-up button. */
    private static ActivityLogin open(boolean login) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // A phone always has one; ClimberAuthManager sends it with every sign-in.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        // Launches the start screen as the launcher would.
        ActivityStart start = ActivityStartTest.launch();
        // The login buttons appear once the start screen's session check is done; until then there
        // is nothing to click.
        TestServer.await(() -> start.loginButtons.getVisibility() == View.VISIBLE);
        (login ? start.loginTextView : start.signupTextView).performClick();
        // ActivityLogin is built from the intent the start screen started, so it opens on
        // whichever form the tapped button chose.
        ActivityLogin activity = Robolectric.buildActivity(ActivityLogin.class, shadowOf(start).getNextStartedActivity()).setup().get();
        // Idling runs pending work on the main looper so the form fragments and their fields
        // exist.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static Intent assertOpensMap(ActivityLogin activity) {
        // A successful sign-in finishes the login screen; the map intent it started is returned
        // for callers to build.
        TestServer.await(activity::isFinishing);
        Intent toMap = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityMap.class.getName(), toMap.getComponent().getClassName());
        return toMap;
    }

    /** Logs a climber in from the launcher's login screen; returns the Intent the app sends to the map. */
    public static Intent logIn(String username, String password) {
        ActivityLogin activity = open(true);
        LoginFragment form = activity.loginFragment;
        form.emailField.setText(username);
        form.passwordField.setText(password);
        // The click starts the request, and assertOpensMap waits for it to end.
        form.loginButton.performClick();
        return assertOpensMap(activity);
    }

    @Test
    public void seededClimberLogsInAndGoesToTheMap() {
        logIn("anna", "boulder42");
        // The seeded climber's saved token carries server id 1.
        assertEquals(1, AppDatabase.climbers.getApiToken().climberId);
        assertEquals("Anna", AppDatabase.climbers.getClimber().getFirstName());
    }

    @Test
    public void theMapSendsThePushTokenAfterLogInAndNotAgainOnTheNextStart() {
        // The map is what sends the push token, so it is built from the login intent.
        Robolectric.buildActivity(ActivityMap.class, logIn("anna", "boulder42")).setup();
        ApiServer server = TestServer.get();
        // Waits until server climber 1 has an fcm_token_android field, then compares it with the
        // local copy.
        TestServer.await(() -> server.get("climbers", 1).has("fcm_token_android"));
        assertEquals(server.get("climbers", 1).get("fcm_token_android").getAsString(), AppDatabase.climbers.getClimber().getFcmTokenAndroid());

        // The next start, from the launcher: a second send would put the token back on the server.
        server.set("climbers", 1, "fcm_token_android", JsonNull.INSTANCE);
        ActivityMap map = Robolectric.buildActivity(ActivityMap.class, shadowOf(ActivityStartTest.launch()).getNextStartedActivity()).setup().get();
        TestServer.await(() -> map.mapReady);
        assertTrue(server.get("climbers", 1).get("fcm_token_android").isJsonNull());
    }

    @Test
    public void loginRefusesAnEmptyFieldAndShowsWrongPasswordAndNetworkErrors() {
        ActivityLogin activity = open(true);
        LoginFragment form = activity.loginFragment;
        form.emailField.setText("anna");
        // With the password empty the form refuses locally: a toast appears and the presenter
        // holds no request.
        form.loginButton.performClick();
        assertEquals(activity.getString(R.string.password_cannot_be_empty), ShadowToast.getTextOfLatestToast());
        assertNull("no request made", activity.presenter.apiRequest);

        // With a wrong password the server answers 401, and the http_error_401 text is toasted.
        form.passwordField.setText("boulder41");
        form.loginButton.performClick();
        // The login button shows again once the request has ended, which is the condition waited
        // on here and below.
        TestServer.await(() -> form.loginButton.getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.http_error_401), ShadowToast.getTextOfLatestToast());

        // Pointing at a closed port makes the next attempt fail to connect; finally restores the
        // address even if the wait fails.
        TestServer.pointAt(TestServer.closedPort());
        try {
            form.loginButton.performClick();
            TestServer.await(() -> form.loginButton.getVisibility() == View.VISIBLE);
        } finally {
            TestServer.pointAt(null);
        }
        assertEquals(activity.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
        // Neither failure saved a token, so climberId stays -1.
        assertEquals(-1, AppDatabase.climbers.getApiToken().climberId);
    }

    /**
     * Fills every field with a fixed valid value except the email, which each test chooses, and
     * submits.
     */
    private static void signUp(SignupFragment form, String email) {
        form.firstNameField.setText("Ida");
        form.lastNameField.setText("Lund");
        form.emailField.setText(email);
        form.passwordField.setText("slab2026");
        form.signupButton.performClick();
    }

    @Test
    public void signUpCreatesTheClimberAndSignsIn() {
        ActivityLogin activity = open(false);
        signUp(activity.signupFragment, "ida@example.org");
        assertOpensMap(activity);
        // The new climber's id comes from the token that sign-up saved when it signed in.
        int id = AppDatabase.climbers.getApiToken().climberId;
        assertEquals("Lund", TestServer.get().get("climbers", id).get("last_name").getAsString());
        assertEquals("ida@example.org", AppDatabase.climbers.getClimber().getEmail());
    }

    @Test
    public void signUpRefusesAnInvalidEmailAndShowsTheServersErrors() {
        ActivityLogin activity = open(false);
        // "anna@" fails the app's own email check, so no request is sent and the enter_valid_email
        // toast shows.
        signUp(activity.signupFragment, "anna@");
        assertEquals(activity.getString(R.string.enter_valid_email), ShadowToast.getTextOfLatestToast());
        // An upper-case variant of a seeded address passes the local check. The server answers
        // that it is taken, and the toast shows that message with a trailing newline.
        signUp(activity.signupFragment, "ANNA@example.org");
        TestServer.await(() -> activity.signupFragment.signupButton.getVisibility() == View.VISIBLE);
        assertEquals("Email has already been taken\n", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void termsDownloadedByTheStartScreenAreShownFromTheLoginScreen() {
        ActivityLogin activity = open(true);
        // The link opens LegalFragment; idling commits it so it is the first fragment.
        activity.findViewById(R.id.terms_of_service).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        LegalFragment legal = (LegalFragment) activity.getSupportFragmentManager().getFragments().get(0);
        WebView page = legal.getView().findViewById(R.id.legal_webView);
        // The page is loaded from data with a base URL and holds the text the start screen
        // downloaded.
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("Climbing is dangerous"));
    }

    @Test
    public void mapSendsANewClimberToOnboardingWhichSavesToTheServer() {
        // Snapshot of climber 2's record, written back key by key in the finally block.
        JsonObject before = TestServer.get().get("climbers", 2);
        // Signs in directly, without going through the login UI.
        TestServer.signIn("olav", "crimp2026");
        Intent toMap = new Intent(RuntimeEnvironment.getApplication(), ActivityMap.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        ActivityMap map = Robolectric.buildActivity(ActivityMap.class, toMap).setup().get();
        Intent intent = shadowOf(map).getNextStartedActivity();
        // For this climber the map starts ActivityLogin with onboarding set to 1.
        assertEquals(1, intent.getIntExtra("onboarding", 0));
        ActivityLogin activity = Robolectric.buildActivity(ActivityLogin.class, intent).setup().get();
        try {
            // Waits for the onboarding data to load successfully before touching the form.
            TestServer.await(() -> activity.onboardingViewModel.getLoadStatus().getValue() == OnboardingViewModel.RequestState.SUCCESS);
            activity.findViewById(R.id.onboarding_grading_system_boulder).performClick();
            ListView systems = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
            // Scans the dialog list for the V-Scale entry instead of assuming its position.
            int vScale = 0;
            while (!systems.getItemAtPosition(vScale).equals("V-Scale")) vScale++;
            systems.performItemClick(null, vScale, vScale);
            activity.findViewById(R.id.grading_systems_continue_button).performClick();
            // Continue moves on to step 1, the privacy settings.
            TestServer.await(() -> activity.onboardingStep == 1);

            ArrayList<View> showActivity = new ArrayList<>();
            // The show-activity option is found by its text. Tapping it switches it off, which the
            // server stores as show_ticks false.
            activity.contentFrame.findViewsWithText(showActivity, activity.getString(R.string.privacy_show_activity), View.FIND_VIEWS_WITH_TEXT);
            showActivity.get(0).performClick();
            activity.findViewById(R.id.privacy_settings_continue_button).performClick();
            // Finishing the privacy step sends the climber to the map.
            assertOpensMap(activity);

            JsonObject saved = TestServer.get().get("climbers", 2);
            assertEquals("V-Scale", saved.get("grading_system_boulder").getAsString());
            assertTrue(saved.get("onboarding_2021").getAsBoolean());
            assertFalse(saved.get("show_ticks").getAsBoolean());
            // promotional_emails ends up true although no step shown here touched it.
            assertTrue(saved.get("promotional_emails").getAsBoolean());
            assertEquals("V-Scale", AppDatabase.climbers.getClimber().gradingSystemBoulder);
            assertTrue(AppDatabase.climbers.getClimber().isOnboarding2021());
        } finally {
            // Only keys in the snapshot are written back; a key that onboarding added and that was
            // absent before stays on the record.
            for (String key : before.keySet()) TestServer.get().set("climbers", 2, key, before.get(key));
        }
    }
}
