/*
 * Robolectric test that logging out from the map's drawer clears the signed-in climber and the
 * stored crags. It signs in, opens the map in a cleared task and waits until crags exist both on
 * the screen and in the database, so the final zero count shows that logout removed them. It then
 * clicks logout, waits for the map to finish, and skips started intents until it reaches the start
 * screen.
 */
package com.sollevik.sollevik.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.sollevik.sollevik.mainmap.ActivityMap;
import com.sollevik.sollevik.start.ActivityStart;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.database.AppDatabase;
import testing.TestServer;

@RunWith(RobolectricTestRunner.class)
public class DrawerActivityTest {

    @BeforeClass
    public static void server() {
        TestServer.get();
    }

    @Test
    public void logoutFromTheMapsDrawerClearsTheClimberAndReturnsToTheStart() {
        TestServer.signIn("anna", "boulder42");
        Intent toMap = new Intent(RuntimeEnvironment.getApplication(), ActivityMap.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        ActivityMap map = Robolectric.buildActivity(ActivityMap.class, toMap).setup().get();
        TestServer.await(() -> map.crags.size() > 0 && AppDatabase.crags.getCragCount() > 0);

        map.logoutText.performClick();
        TestServer.await(map::isFinishing);
        Intent next;
        // The map may start other activities before the start screen, so started intents are read
        // one by one until one targets ActivityStart.
        do next = shadowOf(map).getNextStartedActivity(); while (!ActivityStart.class.getName().equals(next.getComponent().getClassName()));
        // After logout the test expects a stored API token with climberId -1, no climber row and
        // no crags.
        assertEquals(-1, AppDatabase.climbers.getApiToken().climberId);
        assertNull(AppDatabase.climbers.getClimber());
        assertEquals(0, AppDatabase.crags.getCragCount());
    }
}
