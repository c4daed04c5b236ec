/*
 * Drives the edit-profile screen and the About screen under Robolectric against the shared local
 * API server. open signs in, builds the activity and waits until the view model's submit state
 * reaches SUCCESS. save presses the done menu item and polls until the save state leaves PENDING.
 * model reaches the activity's lazily created view model through its delegate field by reflection.
 * Tests that change server records write the old values back at the end, so later tests in the run
 * see the original profile.
 */
package com.sollevik.sollevik.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.MediaStore;

import app.database.AppDatabase;
import app.profile2.ProfileViewModel;
import app.ui.binding.EditProfileBinding;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sollevik.sollevik.ActivityAbout;
import com.sollevik.sollevik.R;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import standin.server.ApiServer;
import testing.TestServer;

import java.io.OutputStream;

/** Edit profile (ActivitySettings) and About, as the drawer opens them. */
@RunWith(RobolectricTestRunner.class)
public class ActivitySettingsTest {
    /**
     * Shared by all tests in the class and set once before any of them runs.
     */
    static ApiServer server;

    @BeforeClass
    public static void server() {
        server = TestServer.get();
    }

    private static ActivitySettings open() {
        // Sign-in comes before the activity is built, so the screen's first request already has a
        // session; SUCCESS on the submit state is then taken as the profile having loaded.
        TestServer.signIn("anna", "boulder42");
        ActivitySettings settings = Robolectric.buildActivity(ActivitySettings.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivitySettings.class)).setup().get();
        TestServer.await(() -> model(settings).getSubmitState().getValue() == ProfileViewModel.SubmitState.SUCCESS);
        return settings;
    }

    @SuppressWarnings("unchecked")
    private static ProfileViewModel model(ActivitySettings settings) {
        // Kotlin keeps a delegated property in a field named with the $delegate suffix; reading
        // that Lazy's value gives the very view model instance the activity uses.
        return ((kotlin.Lazy<ProfileViewModel>) ReflectionHelpers.getField(settings, "viewModel$delegate")).getValue();
    }

    private static ProfileViewModel.SubmitState save(ActivitySettings settings) {
        shadowOf(settings).clickMenuItem(R.id.action_done);
        // The save runs asynchronously, so this polls; any state other than PENDING ends the wait,
        // so callers get back SUCCESS or REJECTED alike.
        TestServer.await(() -> model(settings).getSaveState().getValue() != ProfileViewModel.SubmitState.PENDING);
        return model(settings).getSaveState().getValue();
    }

    @Test
    public void editedProfileWithCameraPhotoIsSentByPatchAndReadBack() throws Exception {
        // FileProvider keeps the roots of the first app it served; each test has its own data dir
        ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(androidx.core.content.FileProvider.class, "sCache").clear();
        // The camera button needs the permission and also an activity that handles
        // ACTION_IMAGE_CAPTURE; the fake ResolveInfo gives the package manager such a handler, so
        // the click is expected to start the capture intent.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new android.content.pm.ActivityInfo();
        camera.activityInfo.packageName = "camera.app";
        camera.activityInfo.name = "camera.app.Camera";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        // Kept before editing so the original home town can be written back at the end of the
        // test.
        com.google.gson.JsonElement homeTown = server.get("climbers", 1).get("home_town");
        ActivitySettings settings = open();
        EditProfileBinding binding = ReflectionHelpers.getField(settings, "binding");
        assertEquals("Anna", binding.firstNameField.getText().toString());
        binding.firstNameField.setText("Anne");
        binding.homeTownField.setText("Bergen");

        settings.findViewById(R.id.profile_camera).performClick();
        // The capture intent carries the content Uri the screen wants the photo written to.
        Intent capture = shadowOf(settings).getNextStartedActivity();
        Uri photo = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Acts as the camera app by writing three bytes to that Uri before reporting success.
        try (OutputStream out = settings.getContentResolver().openOutputStream(photo)) {
            out.write(new byte[]{1, 2, 3});
        }
        // Returning RESULT_OK for the same intent runs the screen's result handling, which reads
        // the written file into the view model.
        shadowOf(settings).receiveResult(capture, Activity.RESULT_OK, null);
        // Waits until the view model's photo string equals the fixed value expected for the three
        // bytes written above.
        TestServer.await(() -> "AQID".equals(model(settings).getPhotoBase64()));

        // After SUCCESS, the server record, the local climber table and the form field must all
        // show the new name, so the change went out and the reply was stored.
        assertEquals(ProfileViewModel.SubmitState.SUCCESS, save(settings));
        JsonObject climber = server.get("climbers", 1);
        assertEquals("Anne", climber.get("first_name").getAsString());
        assertEquals("Bergen", climber.get("home_town").getAsString());
        assertNotNull(climber.get("photo"));
        assertEquals("Anne", AppDatabase.climbers.getClimber().getFirstName());
        assertEquals("Anne", binding.firstNameField.getText().toString());
        // Restores the fixture for other tests; this is reached only if every assertion above
        // passed.
        server.set("climbers", 1, "first_name", new JsonPrimitive("Anna"));
        server.set("climbers", 1, "home_town", homeTown);
    }

    @Test
    public void passwordChangeIsRefusedWhenTheConfirmationDiffersAndTakenWhenItMatches() {
        ActivitySettings settings = open();
        EditProfileBinding binding = ReflectionHelpers.getField(settings, "binding");
        binding.currentPasswordField.setText("boulder42");
        binding.passwordField.setText("granite77");
        binding.passwordConfirmationField.setText("granite78");
        // A confirmation differing in one character gives REJECTED and a toast about the mismatch.
        assertEquals(ProfileViewModel.SubmitState.REJECTED, save(settings));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("doesn't match"));

        binding.passwordConfirmationField.setText("granite77");
        // With a matching confirmation the change succeeds; the test then signs in with the new
        // password and changes it back, leaving the fixture password as it was.
        assertEquals(ProfileViewModel.SubmitState.SUCCESS, save(settings));
        TestServer.signIn("anna", "granite77");
        binding.currentPasswordField.setText("granite77");
        binding.passwordField.setText("boulder42");
        binding.passwordConfirmationField.setText("boulder42");
        assertEquals(ProfileViewModel.SubmitState.SUCCESS, save(settings));
    }

    @Test
    public void aboutShowsTheVersionAndOpensLegalTextsFeedbackMailAndTheStoreListing() {
        TestServer.signIn("anna", "boulder42");
        ActivityAbout about = Robolectric.buildActivity(ActivityAbout.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivityAbout.class)).setup().get();
        // The version line is the localized label followed by the version name, which the test
        // build expects to be 1.0.
        assertEquals(about.getString(R.string.version) + " 1.0", ((android.widget.TextView) about.findViewById(R.id.about_version)).getText().toString());
        about.findViewById(R.id.about_terms).performClick();
        // The fragment transaction is posted, so the main looper is idled before the back stack is
        // counted.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(1, about.getSupportFragmentManager().getBackStackEntryCount());
        about.findViewById(R.id.about_support_feedback).performClick();
        // The feedback button starts a mail intent; only its mailto scheme is checked.
        assertEquals("mailto", shadowOf(about).getNextStartedActivity().getData().getScheme());
        about.findViewById(R.id.about_rate_app).performClick();
        // The rating link must end with id= followed by this app's package name.
        assertTrue(shadowOf(about).getNextStartedActivity().getData().toString().endsWith("id=" + about.getPackageName()));
    }
}
