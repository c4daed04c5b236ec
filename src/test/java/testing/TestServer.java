package testing;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import app.api.service.ClimberAuthManager;
import app.crag.Constants;
import app.database.ApiClient;
import standin.server.ApiServer;

/**
 * The tests' server stand-in: one per test class, pointed at by the setting that MyApplication
 * reads. Call {@link #get()} from a @BeforeClass method, before the app starts.
 */
public final class TestServer {
    private static ApiServer server;

    private TestServer() {
    }

    /**
     * Class name of the caller that started the current server; get compares against it to decide
     * whether to restart.
     */
    private static String owner;

    /** The stand-in of the calling test class: each test class gets a freshly seeded one. */
    public static synchronized ApiServer get() {
        // Takes the first frame outside TestServer, so a call that comes through pointAt still
        // finds the test class; this is empty if there is none.
        String caller = StackWalker.getInstance().walk(frames -> frames.map(StackWalker.StackFrame::getClassName)
                .filter(name -> !name.equals(TestServer.class.getName())).findFirst().orElse(""));
        if (server == null || !caller.equals(owner)) {
            try {
                // The previous class's server is stopped before the next one starts, so only one
                // runs at a time.
                if (server != null) {
                    server.stop();
                }
                server = ApiServer.start();
                owner = caller;
                Constants.ApiConfig.baseUrl = server.baseUrl();
                dropCachedServices();
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
        }
        // These are set on every call, not only on start, so a call to get also undoes an earlier
        // pointAt to another URL.
        System.setProperty("sollevik.server", server.baseUrl());
        Constants.ApiConfig.baseUrl = server.baseUrl();
        return server;
    }

    /** Points the app at another server (null: back to the stand-in) and drops ApiClient's cached services. */
    public static void pointAt(String baseUrl) {
        // With null, get may start a fresh server here if the caller is not the owner class.
        Constants.ApiConfig.baseUrl = baseUrl != null ? baseUrl : get().baseUrl();
        dropCachedServices();
    }

    /** ApiClient keeps its Retrofit services, built on the base URL of their time. */
    private static void dropCachedServices() {
        ApiClient.defaultInstance = null;
        ApiClient.shortTimeoutInstance = null;
        // FileProvider keeps its roots, resolved against the files dir of an earlier test (Robolectric gives each its own).
        org.robolectric.util.ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(androidx.core.content.FileProvider.class, "sCache").clear();
    }

    /** A loopback address where no server listens (a port just freed). */
    public static String closedPort() {
        // Port 0 lets the OS pick a free port, and the socket closes when the try block ends.
        try (java.net.ServerSocket socket = new java.net.ServerSocket(0)) {
            return "http://127.0.0.1:" + socket.getLocalPort();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper until the condition holds (background work such as HTTP calls runs meanwhile). */
    public static void await(BooleanSupplier condition) {
        // Each pass checks the condition, runs the main looper, then sleeps 20 ms so background
        // threads can progress. After 30 s the assert fails with "timed out". A last idle runs
        // callbacks posted as the condition became true.
        long end = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Signs a seeded climber in through the app's own ClimberAuthManager, as the login screen does. */
    public static void signIn(String username, String password) {
        AtomicReference<String> status = new AtomicReference<>();
        ClimberAuthManager auth = new ClimberAuthManager(RuntimeEnvironment.getApplication(), new ClimberAuthManager.AuthCallback() {
            @Override
            public void onStatus(String result) {
                status.set(result);
            }

            @Override
            public void onError(int type, List<String> errors) {
                // Errors are stored as "error <type>", so the assertion below fails with that text
                // as its message.
                status.set("error " + type);
            }
        });
        auth.login(new String[]{null, username, password});
        await(() -> status.get() != null);
        assertTrue(status.get(), !status.get().startsWith("error"));
    }
}
