/*
 * Tests the screen that lists crags saved offline. With a premium climber and the server
 * reachable, a saved crag is refreshed from the server with its photos, and a later download
 * broadcast adds another crag to the list. With the server unreachable, only stored crags with
 * full data are listed. saveOffline stores a bare crag record, registers its local id and returns
 * that id. After all tests the climber's subscription is set back to null.
 */
package com.sollevik.sollevik.telvirix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.database.AppDatabase;
import com.google.gson.JsonNull;
import com.sollevik.sollevik.models.Crag;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import standin.server.ApiServer;
import testing.TestServer;

@RunWith(RobolectricTestRunner.class)
public class ActivityTelviRixTest {
    static ApiServer server;

    @BeforeClass
    public static void server() {
        server = TestServer.get();
    }

    @AfterClass
    public static void free() {
        server.set("climbers", 1, "subscription", JsonNull.INSTANCE);
    }

    /**
     * Sets only a server id and a name, with no coordinates or data level; the offline test
     * expects such a record to be left out.
     */
    static int saveOffline(int serverId, String name) {
        Crag crag = new Crag();
        crag.setServerId(serverId);
        crag.setName(name);
        int id = AppDatabase.crags.saveCrag(crag);
        // saveCrag returns the local id that add takes, so the two calls must run in this order.
        AppDatabase.crags.add(id);
        return id;
    }

    @Test
    public void savedCragsAreRefreshedShownWithPhotosAndFollowDownloads() {
        server.makePremium(1, "2099-01-01T00:00:00+00:00");
        TestServer.signIn("anna", "boulder42");
        // Saved under a placeholder name; seeing the server's name afterwards shows the record was
        // refreshed.
        saveOffline(101, "stale copy");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityTelviRix.class)
                .putExtra("lat", 61.2).putExtra("lng", 7.1);
        ActivityTelviRix activity = Robolectric.buildActivity(ActivityTelviRix.class, intent).setup().get();
        TestServer.await(() -> activity.adapter.crags.size() == 1);
        assertEquals("Vikafjell", activity.adapter.crags.get(0).getName());
        assertFalse(activity.adapter.crags.get(0).getPhotos().isEmpty());

        int downloaded = saveOffline(102, "Solbakken");
        // A local DownloadSuccess broadcast carrying the new crag's local id must add it to the
        // list while the screen stays open.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("DownloadSuccess").putExtra("cragId", downloaded));
        TestServer.await(() -> activity.adapter.crags.size() == 2);
    }

    @Test
    public void offlineTheCompleteStoredCragsAreStillShown() {
        Crag complete = new Crag();
        complete.setServerId(102);
        complete.setName("Solbakken");
        complete.setCoordinates(61.3, 7.0);
        // Unlike the stale copy, this record has coordinates and a data level, and it is the only
        // one expected in the offline list.
        complete.setDataLevel(2);
        AppDatabase.crags.add(AppDatabase.crags.saveCrag(complete));
        saveOffline(101, "stale copy");
        // A closed port makes every request fail, so the list can come only from the database;
        // finally restores the address.
        TestServer.pointAt(TestServer.closedPort());
        try {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityTelviRix.class)
                    .putExtra("lat", 61.2).putExtra("lng", 7.1);
            ActivityTelviRix activity = Robolectric.buildActivity(ActivityTelviRix.class, intent).setup().get();
            TestServer.await(() -> activity.adapter.crags.size() == 1);
            assertEquals("Solbakken", activity.adapter.crags.get(0).getName());
        } finally {
            TestServer.pointAt(null);
        }
    }
}
