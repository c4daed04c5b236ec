package app.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonPrimitive;
import com.sollevik.sollevik.models.Sector;
import com.sollevik.sollevik.topomaker.syncerror.NotFoundException;
import com.sollevik.sollevik.topomaker.syncerror.PermissionException;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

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
        sector.updatedAt = updatedAt;
        sector.setName("Local name");
        sector.setKind("boulder");
        sector.setPosition(60.9, 6.5);
        AtomicReference<Object> result = new AtomicReference<>();
        ServerSync.INSTANCE.saveSector(sector, saved -> { result.set(saved); return Unit.INSTANCE; }, () -> Unit.INSTANCE,
                (message, error) -> { result.set(error); return Unit.INSTANCE; }, () -> Unit.INSTANCE, true);
        return result.get();
    }

    @Test
    public void serverAnswersBecomeTheSyncErrorsOrTheServersCopy() {
        TestServer.signIn("anna", "boulder42");
        Object missing = patchSector(9999, 1);
        assertTrue(missing instanceof NotFoundException);
        assertEquals(9999, ((Sector) ((NotFoundException) missing).getItem()).serverId);
        assertTrue(patchSector(201, 1) instanceof PermissionException);

        TestServer.get().set("sectors", 203, "updated_at", new JsonPrimitive(2_000_000_000));
        Sector stale = (Sector) patchSector(203, 1);
        assertEquals("Slab", stale.name);
        assertEquals(0, stale.syncRequired);
    }
}
