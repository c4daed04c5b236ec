package app.crag.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonNull;
import com.google.gson.JsonPrimitive;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicInteger;

import app.database.AppDatabase;
import com.sollevik.sollevik.models.Ascent;
import com.sollevik.sollevik.services.AscentsService;
import testing.TestServer;

@RunWith(RobolectricTestRunner.class)
public class AscentRepositoryTest {

    @BeforeClass
    public static void server() {
        // Only makes sure the shared test server is up before any test in the class runs.
        TestServer.get();
    }

    @Test
    public void pullsAscentsAndTodosThenSendsLocalChanges() {
        TestServer.signIn("anna", "boulder42");
        // MIN_VALUE means "no callback yet", because 0 is a possible count. The await below polls
        // until the callback has replaced it.
        AtomicInteger updated = new AtomicInteger(Integer.MIN_VALUE);
        AscentRepository.updateAllAscents(AscentRepository.SyncStatus.UPDATE_REQUIRED, updated::set);
        TestServer.await(() -> updated.get() != Integer.MIN_VALUE);
        assertEquals(1, updated.get());
        assertEquals(AscentRepository.SyncStatus.OK, AppDatabase.cache.getAscentsStatus());
        assertEquals(1101, AppDatabase.ascents.findByRouteId(302).getServerId());
        assertEquals("Flash", AppDatabase.ascents.findByRouteId(305).getAscentType());
        assertTrue(AppDatabase.ascents.findByRouteId(301).isTodo());

        // a todo logged offline (server id 0, waiting) goes up with the next sync; then its removal
        Ascent todo = new Ascent(308, "Friction", 102, "Solbakken", "Sport", "5", 300, 0f, null);
        todo.setTodo(true);
        todo.setSyncRequired(1);
        AppDatabase.ascents.insertAscent(todo);
        AscentsService.syncAll();
        // The wait ends once the push has stored the id the server assigned, which is then used to
        // look the record up on the server.
        TestServer.await(() -> AppDatabase.ascents.findByRouteId(308).getServerId() > 0);
        int serverId = AppDatabase.ascents.findByRouteId(308).getServerId();
        assertTrue(TestServer.get().get("ascents", serverId).get("todo").getAsBoolean());
        // After this sync, the wait polls until the local row is gone, and the assertion checks
        // that the server record went with it.
        AppDatabase.ascents.markForDeletion(308);
        AscentsService.syncAll();
        TestServer.await(() -> AppDatabase.ascents.findByRouteId(308) == null);
        assertNull(TestServer.get().get("ascents", serverId));
    }

    @Test
    public void pulledAscentsKeepTheirGradeOpinion() {
        // The server record is changed before sign-in so the pull below sees it. The finally block
        // resets it to JSON null for the tests that share the server.
        TestServer.get().set("ascents", 1101, "grade_opinion", new JsonPrimitive("6c"));
        try {
            TestServer.signIn("anna", "boulder42");
            AtomicInteger updated = new AtomicInteger(Integer.MIN_VALUE);
            AscentRepository.updateAllAscents(AscentRepository.SyncStatus.UPDATE_REQUIRED, updated::set);
            TestServer.await(() -> updated.get() != Integer.MIN_VALUE);
            assertEquals("6c", AppDatabase.ascents.findByRouteId(302).getGradeOpinion());
        } finally {
            TestServer.get().set("ascents", 1101, "grade_opinion", JsonNull.INSTANCE);
        }
    }
}
