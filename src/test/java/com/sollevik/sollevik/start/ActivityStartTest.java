/*
 * Tests the launcher entry screen. The launch helper takes the package's launch intent, checks
 * that it targets ActivityStart and builds the activity from it. Each test then checks one
 * outcome: the looping intro slides, the login options after the session check, the connection
 * error, or the redirect to the map. The server starts once for the class. The unreachable case
 * points the client at a closed port and resets it in finally.
 */
package com.sollevik.sollevik.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.sollevik.sollevik.R;
import com.sollevik.sollevik.mainmap.ActivityMap;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import testing.TestServer;

@RunWith(RobolectricTestRunner.class)
public class ActivityStartTest {

    @BeforeClass
    public static void server() {
        TestServer.get();
    }

    /** The app's start as the launcher opens it. */
    public static ActivityStart launch() {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Confirms the manifest's launcher activity is this screen, so the tests start the app as
        // a launcher would.
        assertEquals(ActivityStart.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ActivityStart.class, intent).setup().get();
    }

    @Test
    public void newUserSeesFourIntroSlidesThatAdvanceEveryFiveSecondsAndLoop() {
        ActivityStart activity = launch();
        assertEquals(4, activity.viewPager.getAdapter().getCount());
        assertEquals(0, activity.viewPager.getCurrentItem());
        // Each five seconds of main-looper time moves the pager one slide; after the fourth slide
        // it wraps back to index 0.
        for (int page : new int[]{1, 2, 3, 0}) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            assertEquals(page, activity.viewPager.getCurrentItem());
        }
    }

    @Test
    public void sessionCheckShowsTheLoginOptions() {
        ActivityStart activity = launch();
        // The session check is asynchronous; the login buttons becoming visible marks its end, and
        // the downloading text must then be hidden.
        TestServer.await(() -> activity.loginButtons.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.downloadingText.getVisibility());
        assertTrue(activity.loginTextView.hasOnClickListeners());
    }

    @Test
    public void unreachableServerShowsTheConnectionError() {
        TestServer.pointAt(TestServer.closedPort());
        try {
            ActivityStart activity = launch();
            String error = activity.getString(R.string.connection_error);
            TestServer.await(() -> error.contentEquals(activity.downloadingText.getText()));
            assertEquals(View.GONE, activity.loginButtons.getVisibility());
        } finally {
            // Runs even when an assertion fails, so later tests don't inherit the closed port.
            TestServer.pointAt(null);
        }
    }

    @Test
    public void signedInClimberGoesStraightToTheMap() {
        TestServer.signIn("anna", "boulder42");
        ActivityStart activity = launch();
        // With a saved session the screen finishes itself during setup and starts the map at once.
        assertTrue(activity.isFinishing());
        assertEquals(ActivityMap.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
