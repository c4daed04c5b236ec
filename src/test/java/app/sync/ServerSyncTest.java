/*
 * Checks how server answers to a sector save become sync outcomes, and how the crag sync service
 * reacts to server failures. patchSector calls ServerSync.saveSector and captures either the saved
 * sector or the error given to the failure callback. The assertions map an unknown id, a refused
 * write, a newer server copy, a timeout and a 503 to their results. Two tests point the client at
 * a local server that fails every request, reset CragSyncService's static serverErrorCount, and
 * run each restart of the service by hand from the start intent it leaves.
 */
package app.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.gson.JsonPrimitive;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.sollevik.sollevik.models.Sector;
import com.sollevik.sollevik.topo.ActivityTopoTest;
import com.sollevik.sollevik.topomaker.CragSyncService;
import com.sollevik.sollevik.topomaker.CragSyncServiceTest;
import com.sollevik.sollevik.topomaker.syncerror.ConnectionException;
import com.sollevik.sollevik.topomaker.syncerror.NotFoundException;
import com.sollevik.sollevik.topomaker.syncerror.PermissionException;
import com.sollevik.sollevik.topomaker.syncerror.ServerException;
import com.sun.net.httpserver.HttpServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import app.database.AppDatabase;
import app.sector.edit.SectorEditViewModel;
import kotlin.Pair;
import kotlin.Unit;
import testing.TestServer;

@RunWith(RobolectricTestRunner.class)
public class ServerSyncTest {

    @BeforeClass
    public static void server() {
        TestServer.get();
    }

    /** Sends a changed sector as the sync does; returns what came back: the saved sector or the error. */
    private static Object patchSector(int serverId, int updatedAt) {
        Sector sector = new Sector();
        sector.serverId = serverId;
        sector.syncRequired = 1;
        // updatedAt is the local timestamp that the stale case below sets against the server's far
        // larger one.
        sector.updatedAt = updatedAt;
        sector.setName("Local name");
        sector.setKind("boulder");
        sector.setPosition(60.9, 6.5);
        AtomicReference<Object> result = new AtomicReference<>();
        // result.get() is read right after saveSector returns, so the test relies on the callbacks
        // having run by then. Only the success and error callbacks record anything.
        ServerSync.INSTANCE.saveSector(sector, saved -> { result.set(saved); return Unit.INSTANCE; }, () -> Unit.INSTANCE,
                (message, error) -> { result.set(error); return Unit.INSTANCE; }, () -> Unit.INSTANCE, true);
        return result.get();
    }

    @Test
    public void serverAnswersBecomeTheSyncErrorsOrTheServersCopy() {
        TestServer.signIn("anna", "boulder42");
        // An id the server does not know gives NotFoundException, carrying the sector that was
        // sent.
        Object missing = patchSector(9999, 1);
        assertTrue(missing instanceof NotFoundException);
        assertEquals(9999, ((Sector) ((NotFoundException) missing).getItem()).serverId);
        // Sector 201 exists on the server, but the save comes back as PermissionException.
        assertTrue(patchSector(201, 1) instanceof PermissionException);

        // The server's updated_at of 2_000_000_000 is far beyond the local 1. The save therefore
        // returns the server's copy, named "Slab" with syncRequired 0, instead of "Local name".
        TestServer.get().set("sectors", 203, "updated_at", new JsonPrimitive(2_000_000_000));
        Sector stale = (Sector) patchSector(203, 1);
        assertEquals("Slab", stale.name);
        assertEquals(0, stale.syncRequired);
    }

    @Test
    public void timeoutAndServerFailuresBecomeConnectionAndServerErrorsAndTheFourthServerErrorCancels() throws Exception {
        // The crag is prepared while the client still talks to the shared server; only afterwards
        // is it pointed at the failing one.
        int cragId = ActivityTopoTest.crag("anna", "boulder42", 102);
        AtomicInteger status = new AtomicInteger(408);
        AtomicInteger requests = new AtomicInteger();
        HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        failing.createContext("/", exchange -> {
            requests.incrementAndGet();
            // A length of -1 sends no body. The status starts at 408, which becomes
            // ConnectionException, and is then switched to 503, which becomes ServerException
            // carrying the sector.
            exchange.sendResponseHeaders(status.get(), -1);
            exchange.close();
        });
        failing.start();
        TestServer.pointAt("http://127.0.0.1:" + failing.getAddress().getPort());
        try {
            assertTrue(patchSector(203, 1) instanceof ConnectionException);
            status.set(503);
            Object failed = patchSector(203, 1);
            assertEquals(203, ((Sector) ((ServerException) failed).getItem()).serverId);

            // The sync of a crag: three server errors in a row start it again, the fourth ends it
            requests.set(0);
            // Reset so that failures left by earlier tests do not change how many restarts happen
            // here.
            ReflectionHelpers.setStaticField(CragSyncService.class, "serverErrorCount", 0);
            CragSyncServiceTest.sync(cragId);
            for (int run = 1; run <= 3; run++) {
                Intent[] again = new Intent[1];
                // Each restart shows up as a started-service intent, which the test catches and
                // runs itself. The first run plus three restarts give the four requests awaited
                // below. After the fourth no further start is queued.
                TestServer.await(() -> (again[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null);
                Robolectric.buildService(CragSyncService.class, again[0]).create().startCommand(0, 1);
            }
            TestServer.await(() -> requests.get() == 4 && !CragSyncService.Companion.isSyncing(cragId));
            assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        } finally {
            TestServer.pointAt(null);
            failing.stop(0);
        }
    }

    /** A server error on the crag, with its new sector still queued, starts the sync again: both reach the server. */
    @Test
    public void serverErrorWithItemsStillQueuedStartsTheSyncAgain() throws Exception {
        int cragId = ActivityTopoTest.crag("anna", "boulder42", 103);
        SectorEditViewModel sector = new SectorEditViewModel();
        // The sector is created and saved locally through the edit view model, so it is waiting in
        // the crag's queue before any server is reached.
        sector.loadCragAndSector(cragId, 0);
        sector.getName().setValue("Sørveggen");
        sector.getPosition().setValue(new Pair<>(new LatLng(59.951, 10.751), null));
        sector.saveSector(null);
        HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        failing.createContext("/", exchange -> { exchange.sendResponseHeaders(503, -1); exchange.close(); });
        failing.start();
        // Reset so that this single 503 run counts as the first error.
        ReflectionHelpers.setStaticField(CragSyncService.class, "serverErrorCount", 0);
        Intent[] again = new Intent[1];
        TestServer.pointAt("http://127.0.0.1:" + failing.getAddress().getPort());
        try {
            CragSyncServiceTest.sync(cragId);
            // The first run meets only 503s and leaves a restart intent. The shared server is
            // restored before that restart is run.
            TestServer.await(() -> (again[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null);
        } finally {
            TestServer.pointAt(null);
            failing.stop(0);
        }
        Robolectric.buildService(CragSyncService.class, again[0]).create().startCommand(0, 1);
        // The restarted run reaches the shared server. The new sector gets a server id, its name
        // arrives there, and the crag counts as synced.
        TestServer.await(() -> AppDatabase.sectors.getSector(sector.sector.getId()).getServerId() > 0 && !CragSyncService.Companion.isSyncing(cragId));
        assertEquals("Sørveggen", TestServer.get().get("sectors", AppDatabase.sectors.getSector(sector.sector.getId()).getServerId()).get("name").getAsString());
        assertTrue(AppDatabase.crags.isSynced(cragId));
    }
}
