/*
 * Robolectric tests of the crag sync service. The sync helper turns the start that enqueueSync
 * asks for into a service run, so each test decides when a sync happens. The first test makes
 * every kind of local edit through the editors' view models: crag, new sector, new route, topo
 * photo and a drawn line. It syncs and checks that each server copy exists and points at its
 * parent's server id, and that local rows are no longer marked for sync. It then deletes the
 * sector from the UI and syncs again. The second test aims the app at a socket that never answers,
 * to check that Stop on the progress notification ends a blocked sync.
 */
package com.sollevik.sollevik.topomaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PointF;
import android.view.View;

import androidx.core.content.FileProvider;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.sollevik.sollevik.R;
import com.sollevik.sollevik.models.Route;
import com.sollevik.sollevik.models.Sector;
import com.sollevik.sollevik.models.Topo;
import com.sollevik.sollevik.models.TopoItem;
import com.sollevik.sollevik.topo.ActivityTopo;
import com.sollevik.sollevik.topo.ActivityTopoTest;
import com.sollevik.sollevik.topomaker.sectorform.ActivitySectorForm;
import com.sollevik.sollevik.topomaker.sectorform.ActivitySectorFormTest;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

import java.util.ArrayList;
import java.util.List;

import app.crag.topos.TopoViewModel;
import app.crag3.CragEditViewModel;
import app.drawline.routes.TopoDrawViewModel;
import app.database.AppDatabase;
import app.route.form.RouteFormViewModel;
import app.sector.manage.CragSectorViewModel;
import app.sector.edit.SectorEditViewModel;
import kotlin.Pair;
import testing.TestServer;

@RunWith(RobolectricTestRunner.class)
public class CragSyncServiceTest {

    /**
     * Runs once per class, so the shared test server exists before any test uses it; the returned
     * object is not needed here.
     */
    @BeforeClass
    public static void server() {
        TestServer.get();
    }

    /** Runs the sync the app asks for with CragSyncService.enqueueSync, as Android would start it. */
    public static void sync(int cragId) {
        CragSyncService.Companion.enqueueSync(cragId);
        // Under Robolectric a started service is only recorded, not run. The start enqueueSync
        // made is taken from the application's queue, and each call to sync consumes exactly one
        // queued start.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // The service is built by hand from that intent and given one start command, with flags 0
        // and start id 1, which is what runs the sync.
        Robolectric.buildService(CragSyncService.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void editsOfTheTopoMakerReachTheServer() throws Exception {
        // Returns the local id that every view model below works on; the same crag is addressed on
        // the test server as 102 in the assertions.
        int cragId = ActivityTopoTest.crag("anna", "boulder42", 102);
        CragEditViewModel crag = new CragEditViewModel();
        crag.loadCrag(cragId, "Solbakken");
        crag.getCoordinates().setValue(new LatLng(60.912, 6.55));
        // Team 1201 is picked here and is later expected as the server crag's maintainer_team id.
        crag.selectTeam(1201);
        crag.saveCrag();
        SectorEditViewModel sector = new SectorEditViewModel();
        // Sector id 0 opens the form for a new sector; its local id is read back from
        // sector.sector once saveSector has stored it.
        sector.loadCragAndSector(cragId, 0);
        sector.getName().setValue("Nordveggen");
        sector.getPosition().setValue(new Pair<>(new LatLng(60.914, 6.551), null));
        sector.saveSector(null);
        RouteFormViewModel route = new RouteFormViewModel();
        route.setCragId(cragId);
        route.loadRoute(0);
        // The observer does nothing; it is attached only so the formValid LiveData is active while
        // the form is filled in and saved.
        route.getFormValid().observeForever(valid -> { });
        route.selectSector(sector.sector.getId());
        route.getName().setValue("Kveldssol");
        route.getGenre().setValue("Sport");
        // Takes the sixth entry of the grade list as the route's grade.
        route.getGrade().setValue(route.getGradeOptions()[5]);
        route.saveRoute();
        // A topo photo as the topo form adds it (a FileProvider photo), then a line drawn on it
        ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "photos/" + cragId + "/TOPO_1.jpg");
        photo.getParentFile().mkdirs();
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        TopoViewModel topos = new TopoViewModel();
        topos.loadCrag(cragId, sector.sector.getId());
        topos.addPhoto(FileProvider.getUriForFile(RuntimeEnvironment.getApplication(), "com.sollevik.sollevik.fileprovider", photo));
        CragSectorViewModel topoForm = new CragSectorViewModel();
        topoForm.loadCrag(cragId, sector.sector.getId());
        topoForm.saveTopoOrder(topos.getTopos().getValue());
        // The topo is read back by sector right after the order is saved, and the first row is
        // taken as the one just added.
        int topoId = AppDatabase.topos.getBySector(sector.sector.getId()).get(0).getId();
        TopoDrawViewModel draw = new TopoDrawViewModel();
        draw.load(cragId, sector.sector.getId(), topoId, 0);
        draw.setRoute(draw.getRouteItems().get(0));
        draw.addPoint(new PointF(10, 20));
        draw.addPoint(new PointF(30, 40));
        // The two points make the line that the sync must upload as a topo item.
        draw.canSync();

        // The server flag starts as false, so the later assertion that it is true shows the sync
        // sent the crag's pending maintainership.
        TestServer.get().set("crags", 102, "user_maintainership", new JsonPrimitive(false));
        List<Intent> broadcasts = new ArrayList<>();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override public void onReceive(Context context, Intent intent) { broadcasts.add(intent); }
        };
        // One receiver is registered for both actions, so progress and completion land in a single
        // list in arrival order; that order is checked below.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(receiver, new IntentFilter("SYNC_PROGRESS"));
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(receiver, new IntentFilter("SYNC_BROADCAST"));

        sync(cragId);
        TestServer.await(() -> broadcasts.stream().anyMatch(b -> b.getBooleanExtra("syncComplete", false)));
        // The sector's server id is awaited separately; the test does not rely on it being stored
        // when the completion broadcast arrives.
        TestServer.await(() -> AppDatabase.sectors.getSector(sector.sector.getId()).getServerId() > 0);
        Sector saved = AppDatabase.sectors.getSector(sector.sector.getId());
        assertEquals(0, saved.syncRequired);
        assertEquals("Nordveggen", TestServer.get().get("sectors", saved.getServerId()).get("name").getAsString());
        Route local = AppDatabase.routes.getRoutesByCragAndSector(cragId, saved.getId()).get(0);
        assertEquals(0, local.syncRequired);
        JsonObject serverRoute = TestServer.get().get("routes", local.getServerId());
        assertEquals("Kveldssol", serverRoute.get("name").getAsString());
        // The route's server sector_id must be the sector's new server id, so the sync has to
        // upload the sector first and replace the local reference.
        assertEquals(saved.getServerId(), serverRoute.get("sector_id").getAsInt());
        assertTrue(TestServer.get().get("crags", 102).get("user_maintainership").getAsBoolean());
        assertEquals(1201, TestServer.get().get("crags", 102).getAsJsonObject("maintainer_team").get("id").getAsInt());
        assertEquals("SYNC_PROGRESS", broadcasts.get(0).getAction());
        assertEquals(cragId, broadcasts.get(0).getIntExtra("cragId", 0));
        assertTrue(AppDatabase.crags.isSynced(cragId));
        Topo topo = AppDatabase.topos.getById(topoId);
        assertEquals(saved.getServerId(), TestServer.get().get("topo_images", topo.getServerId()).get("sector_id").getAsInt());
        // The line's server id is also awaited on its own before its references are checked.
        TestServer.await(() -> AppDatabase.topoItems.getByTopo(topoId).get(0).getServerId() > 0);
        TopoItem line = AppDatabase.topoItems.getByTopo(topoId).get(0);
        JsonObject serverLine = TestServer.get().get("topo_items", line.getServerId());
        assertEquals(local.getServerId(), serverLine.get("route_id").getAsInt());
        assertEquals(topo.getServerId(), serverLine.get("topo_image_id").getAsInt());
        assertEquals(0, line.getSyncRequired());

        // The server's copy keeps the new sector editable: the topo page's edit item opens its form, whose delete
        // marks it; the next sync deletes it on the server and here
        ActivityTopo page = ActivityTopoTest.open(new Intent().putExtra("cragId", cragId).putExtra("sectorServerId", saved.getServerId()));
        // The edit item shows only when the downloaded sector is editable, which is what this part
        // of the test depends on.
        assertTrue(shadowOf(page).getOptionsMenu().findItem(R.id.action_edit).isVisible());
        shadowOf(page).clickMenuItem(R.id.action_edit);
        // The sector form is built from the intent the page started for a result, as Android would
        // deliver it.
        ActivitySectorForm form = Robolectric.buildActivity(ActivitySectorForm.class, shadowOf(page).getNextStartedActivityForResult().intent).setup().get();
        assertEquals(View.VISIBLE, form.findViewById(R.id.delete_button).getVisibility());
        ActivitySectorFormTest.delete(form);
        sync(cragId);
        // (the page downloaded the crag again: local ids have changed)
        TestServer.await(() -> AppDatabase.sectors.loadSectorsByCrag(cragId).stream().noneMatch(row -> row.getServerId() == saved.getServerId()));
        // A null from the server means the record is gone.
        assertNull(TestServer.get().get("sectors", saved.getServerId()));
    }

    /** Stop on the progress notification ends the sync: once the call it waits on fails, the notification goes. */
    @Test
    public void stopOnTheProgressNotificationEndsTheSync() throws Exception {
        int cragId = ActivityTopoTest.crag("anna", "boulder42", 102);
        // Port 0 lets the system pick a free port. The acceptor only accepts and keeps
        // connections, never reading or writing, so any request the sync makes hangs.
        ServerSocket silent = new ServerSocket(0);
        // A copy-on-write list is used because the acceptor thread appends to it while the test
        // thread reads and iterates it.
        List<Socket> held = new java.util.concurrent.CopyOnWriteArrayList<>();
        Thread acceptor = new Thread(() -> {
            try {
                while (true) held.add(silent.accept());
            } catch (IOException closed) {
                // the test closes the server
            }
        });
        acceptor.start();
        List<Intent> broadcasts = new ArrayList<>();
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override public void onReceive(Context context, Intent intent) { broadcasts.add(intent); }
        }, new IntentFilter("SYNC_BROADCAST"));
        // From here the app's requests go to the silent socket; the finally block restores the
        // default.
        TestServer.pointAt("http://127.0.0.1:" + silent.getLocalPort());
        try {
            sync(cragId);
            // A held connection shows the sync is now blocked inside a call.
            TestServer.await(() -> !held.isEmpty());
            ShadowNotificationManager notifications = shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
            // The progress notification is keyed by the crag id.
            Notification progress = notifications.getNotification(cragId);
            assertEquals(RuntimeEnvironment.getApplication().getString(R.string.stop), progress.actions[0].title.toString());
            progress.actions[0].actionIntent.send();
            // Stop ends the syncing state at once, but the notification stays while the blocked
            // call is still open, as the next line checks.
            TestServer.await(() -> !CragSyncService.Companion.isSyncing(cragId));
            assertNotNull(notifications.getNotification(cragId));
            silent.close();
            // Closing the listener and every held connection makes the blocked call fail, which
            // lets the service finish.
            for (Socket socket : held) socket.close();
            TestServer.await(() -> notifications.getNotification(cragId) == null && !broadcasts.isEmpty());
            // Even a stopped sync reports completion in its broadcast.
            assertTrue(broadcasts.get(0).getBooleanExtra("syncComplete", false));
        } finally {
            // Closing again is harmless if the try block already closed the listener; it also
            // covers a failure before that point.
            silent.close();
            TestServer.pointAt(null);
        }
    }
}
