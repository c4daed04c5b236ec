/*
 * Runs SubscriptionManager against the test server under Robolectric. The server is shared for the
 * whole class, and the @After hook resets climber 1 to free after each test. load collects the
 * callback result into an AtomicReference and polls until it is set. With afterAnHour, cachedTime
 * is first moved back 61 minutes so the cached status is out of date. The tests follow the status
 * triple through premium, expiry and on-hold states, and then through deleting stored crags.
 */
package app.api.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import app.database.AppDatabase;
import com.google.gson.JsonPrimitive;
import com.sollevik.sollevik.models.Crag;
import com.sollevik.sollevik.services.CragOfflineService;
import java.util.concurrent.atomic.AtomicReference;
import kotlin.Triple;
import org.joda.time.DateTime;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import standin.server.ApiServer;
import testing.TestServer;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionManagerTest {
    static ApiServer server;

    @BeforeClass
    public static void server() {
        server = TestServer.get();
    }

    /** Leaves anna a free climber again for the other tests of this sandbox. */
    @After
    public void free() {
        server.makeFree(1);
    }

    static Triple<Integer, Boolean, Boolean> load(boolean afterAnHour) {
        if (afterAnHour) SubscriptionManager.cachedTime = DateTime.now().minusMinutes(61);
        // The callback may run on another thread, so an AtomicReference carries the triple back
        // and await polls until it is not null.
        AtomicReference<Triple<Integer, Boolean, Boolean>> result = new AtomicReference<>();
        SubscriptionManager.loadSubscriptionStatus(result::set);
        TestServer.await(() -> result.get() != null);
        return result.get();
    }

    @Test
    public void statusIsNoneActiveUntilPaidUntilThenExpiredAndCachedForAnHour() {
        TestServer.signIn("anna", "boulder42");
        assertEquals(new Triple<>(-1, false, false), load(false));
        server.makePremium(1, "2099-01-01T00:00:00+00:00");
        // Without moving cachedTime back, the cached -1 is returned even though the server now has
        // premium.
        assertEquals(-1, (int) load(false).getFirst());
        // Once cachedTime is 61 minutes old, the server is asked again and the first value becomes
        // 1, which is also written to the cache.
        assertEquals(new Triple<>(1, false, false), load(true));
        assertEquals(1, AppDatabase.cache.getSubscriptionStatus());
        server.makePremium(1, "2020-01-01T00:00:00+00:00");
        // A paid-until time already in the past gives 0.
        assertEquals(new Triple<>(0, false, false), load(true));
    }

    @Test
    public void expiredSubscriptionIsReportedOnceAndRemovesTheOfflineCopies() {
        server.makePremium(1, "2099-01-01T00:00:00+00:00");
        server.set("climbers", 1, "subscription_on_hold", new JsonPrimitive(true));
        TestServer.signIn("anna", "boulder42");
        // With subscription_on_hold set, the third value is true.
        assertEquals(new Triple<>(1, false, true), load(true));
        Crag crag = new Crag();
        crag.setName("Saved");
        int cragId = AppDatabase.crags.saveCrag(crag);
        AppDatabase.crags.add(cragId);

        server.set("climbers", 1, "subscription_expired", new JsonPrimitive("2026-12-01T10:00:00+00:00"));
        // Setting subscription_expired turns the second value true and the first to 0.
        assertEquals(new Triple<>(0, true, true), load(true));
        Application app = RuntimeEnvironment.getApplication();
        SubscriptionManager.removeExpiredOfflineCrags(app);
        // The service start is asynchronous, so the test polls for it before reading the intent
        // that carries the crag id.
        TestServer.await(() -> shadowOf(app).peekNextStartedService() != null);
        Intent delete = shadowOf(app).getNextStartedService();
        assertEquals(cragId, delete.getIntExtra("cragId", 0));
        // Running the started service by hand performs the delete, after which the stored crag is
        // gone.
        Robolectric.buildService(CragOfflineService.class, delete).create().startCommand(0, 1);
        assertFalse(AppDatabase.crags.isSaved(cragId));
    }
}
