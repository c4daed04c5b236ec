/*
 * Tests of the publish screen for a crag the editor maintains. The status comes from the server,
 * so awaitStatus polls the view model while driving the main looper. The tests change the server's
 * topo item 501 so that route 308 counts as drawn, and reset it afterwards so other tests see it
 * undrawn again. The first test goes from a half-done status through the description step to a
 * review request and the success screen. The second makes the review request fail and checks that
 * the screen can be used again.
 */
package com.sollevik.sollevik.topomaker.publish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;

import androidx.lifecycle.ViewModelProvider;

import com.google.gson.JsonPrimitive;
import com.sollevik.sollevik.R;
import com.sollevik.sollevik.cragdetails.ActivityCragDescription;
import com.sollevik.sollevik.topo.ActivityTopoTest;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

import app.database.AppDatabase;
import app.publish.PublishSuccessFragment;
import app.publish.PublishViewModel;
import testing.TestServer;

@RunWith(RobolectricTestRunner.class)
public class ActivityPublishTest {

    @BeforeClass
    public static void server() {
        TestServer.get();
    }

    private static void awaitStatus(PublishViewModel viewModel, boolean ready) {
        TestServer.await(() -> {
            // Each poll moves the main looper's clock on by a second, so work posted there with a
            // delay also runs before the status is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return viewModel.getPublishStatus().getValue() != null && viewModel.getPublishStatus().getValue().getReadyToPublish() == ready;
        });
    }

    @Test
    public void missingStepsThenReviewRequestLeadToTheSuccessScreen() {
        int cragId = ActivityTopoTest.crag("anna", "boulder42", 102);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityPublish.class).putExtra("cragId", cragId);
        ActivityPublish activity = Robolectric.buildActivity(ActivityPublish.class, intent).setup().get();
        PublishViewModel viewModel = new ViewModelProvider(activity).get(PublishViewModel.class);
        awaitStatus(viewModel, false);
        assertTrue(viewModel.getHeaderText().getValue().toString().startsWith("50% done. A few steps are missing"));
        // The server reports route 308 as the only one without a line.
        assertEquals(java.util.List.of(308), viewModel.getPublishStatus().getValue().getUndrawnRoutes());

        activity.findViewById(R.id.description_button).performClick();
        ShadowActivity.IntentForResult description = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ActivityCragDescription.class.getName(), description.intent.getComponent().getClassName());
        // The description step is started for a result with request code 3.
        assertEquals(3, description.requestCode);

        TestServer.get().set("topo_items", 501, "route_id", new JsonPrimitive(308));
        shadowOf(activity).receiveResult(description.intent, Activity.RESULT_OK, null);
        awaitStatus(viewModel, true);
        ((CheckBox) activity.findViewById(R.id.ensure_climbing_allowed)).setChecked(true);
        // Runs the checkbox change on the main thread before publish is pressed.
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.publish_button).performClick();
        TestServer.await(() -> activity.getSupportFragmentManager().findFragmentById(R.id.coordinator) instanceof PublishSuccessFragment);
        // The review request marks the crag in review both on the server and in the local row.
        assertTrue(TestServer.get().get("crags", 102).get("in_review").getAsBoolean());
        assertTrue(AppDatabase.crags.getCragById(cragId).inReview);
        // The server data is restored for the tests that follow.
        TestServer.get().set("topo_items", 501, "route_id", new JsonPrimitive(301));
        TestServer.get().set("crags", 102, "in_review", new JsonPrimitive(false));
    }

    /** A review request that fails (no connection) leaves the screen ready for another try. */
    @Test
    public void failedReviewRequestShowsThePublishButtonAgain() {
        int cragId = ActivityTopoTest.crag("anna", "boulder42", 102);
        TestServer.get().set("topo_items", 501, "route_id", new JsonPrimitive(308));
        ActivityPublish activity = Robolectric.buildActivity(ActivityPublish.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivityPublish.class).putExtra("cragId", cragId)).setup().get();
        PublishViewModel viewModel = new ViewModelProvider(activity).get(PublishViewModel.class);
        try {
            awaitStatus(viewModel, true);
            ((CheckBox) activity.findViewById(R.id.ensure_climbing_allowed)).setChecked(true);
            shadowOf(Looper.getMainLooper()).idle();
            // A closed port makes the review request fail to connect.
            TestServer.pointAt(TestServer.closedPort());
            activity.findViewById(R.id.publish_button).performClick();
            TestServer.await(() -> viewModel.getErrorMessage().getValue() != null);
        } finally {
            // Restored in finally so a failure here does not leave other tests pointed at the
            // closed port.
            TestServer.pointAt(null);
            TestServer.get().set("topo_items", 501, "route_id", new JsonPrimitive(301));
        }
        // After the failure loading is off, the button is shown again and the crag is not marked
        // in review locally.
        assertEquals(Boolean.FALSE, viewModel.isLoading().getValue());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.publish_button).getVisibility());
        assertFalse(AppDatabase.crags.getCragById(cragId).inReview);
    }
}
