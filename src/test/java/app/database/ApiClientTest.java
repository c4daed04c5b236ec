/*
 * Checks how a refused token is handled. A refused authenticated call starts the login screen with
 * the unauthorized extra, guarded by the static ApiClient.unauthorizedHandled flag that each test
 * clears first. That login screen then shows the session-expired toast. The second test points the
 * client at a local server that answers every request with 401. It verifies that a sign-in attempt
 * reports the 401 through its callback without opening the login screen or setting the flag.
 */
package app.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.sollevik.sollevik.R;
import com.sollevik.sollevik.login.ActivityLogin;
import com.sun.net.httpserver.HttpServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import app.api.service.ClimberAuthManager;
import testing.TestServer;

@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {

    @BeforeClass
    public static void server() {
        TestServer.get();
    }

    /** Counts the ActivityLogin starts with unauthorized=true among the activities started so far. */
    private static int unauthorizedLogins() {
        int count = 0;
        // getNextStartedActivity removes each intent it returns, so this drains the queue. A later
        // call counts only activities started since the last one, which is why the first test
        // expects 1 and then 0.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (ActivityLogin.class.getName().equals(i.getComponent().getClassName()) && i.getBooleanExtra("unauthorized", false)) count++;
        }
        return count;
    }

    /**
     * Records only the error type and ignores status messages. Callers seed the AtomicInteger with
     * 1 and wait for it to change, so any reported type other than 1 ends the wait.
     */
    private static ClimberAuthManager.AuthCallback errorCode(AtomicInteger code) {
        return new ClimberAuthManager.AuthCallback() {
            public void onStatus(String status) {
            }

            public void onError(int type, List<String> errors) {
                code.set(type);
            }
        };
    }

    @Test
    public void expiredTokenSendsTheClimberToLoginOnce() {
        // Cleared first so the outcome does not depend on what an earlier test left in this static
        // flag.
        ApiClient.unauthorizedHandled = false;
        TestServer.signIn("anna", "boulder42");
        // Expires the session's token on the server, so the fetches below are refused.
        TestServer.get().expireTokens(1);
        Application app = RuntimeEnvironment.getApplication();
        // One call at a time (calls refused at the same moment may each pass the unset flag); the second: no second trip
        for (int logins : new int[]{1, 0}) {
            AtomicInteger code = new AtomicInteger(1);
            // A fresh counter and manager per round; the loop waits for each call to finish before
            // the next one starts.
            new ClimberAuthManager(app, errorCode(code)).fetchClimber();
            TestServer.await(() -> code.get() != 1);
            assertEquals(logins, unauthorizedLogins());
        }

        Intent again = new Intent(app, ActivityLogin.class).putExtra("unauthorized", true);
        // Opens the login screen the way the redirect would, with unauthorized=true, to check the
        // toast it shows.
        Robolectric.buildActivity(ActivityLogin.class, again).setup();
        assertEquals(app.getString(R.string.session_expired), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void signInCallsAreExemptFromTheRedirect() throws Exception {
        ApiClient.unauthorizedHandled = false;
        // Port 0 lets the system pick a free port, which is read back below. Every path answers
        // 401 with an errors body.
        HttpServer refusing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        refusing.createContext("/", exchange -> {
            byte[] body = "{\"errors\":\"api-auth-token not found\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(401, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        refusing.start();
        // pointAt(null) in the finally is how each test here returns the client to the shared
        // server. The local server is stopped there too, even if the wait fails.
        TestServer.pointAt("http://127.0.0.1:" + refusing.getAddress().getPort());
        AtomicInteger code = new AtomicInteger(1);
        try {
            new ClimberAuthManager(RuntimeEnvironment.getApplication(), errorCode(code)).login(new String[]{null, "anna", "boulder42"});
            TestServer.await(() -> code.get() != 1);
        } finally {
            TestServer.pointAt(null);
            refusing.stop(0);
        }
        // The 401 reaches onError as its type, yet no login screen started and the flag stays
        // unset, so a later expiry would still redirect.
        assertEquals(401, code.get());
        assertEquals(0, unauthorizedLogins());
        assertFalse(ApiClient.unauthorizedHandled);
    }
}
