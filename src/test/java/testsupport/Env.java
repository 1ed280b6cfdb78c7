/*
 * Shares one content server across tests: server() starts it lazily and publishes its address,
 * offline() takes it down around a block, and until() drives the main looper while polling a
 * condition.
 */
package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stub.content.ContentServer;

/**
 * The content stand-in that the app's HttpClient is pointed at, and a wait that runs the main
 * looper until a condition holds.
 */
public final class Env {
    private static ContentServer server;

    private Env() {
    }

    public static synchronized ContentServer server() throws IOException {
        if (server == null) {
            // Port 0 lets the system pick a free port; the property is set only here because
            // restarts reuse the same port.
            server = ContentServer.start(0);
            System.setProperty("api.base.url", server.baseUrl());
        }
        return server;
    }

    /** Runs body with the content server down, as a network failure, then starts it again. */
    public static synchronized void offline(Runnable body) throws IOException {
        // Calling server() first ensures a server exists, and restarting on the same port keeps
        // the published base URL valid.
        int port = server().port();
        server.stop();
        try {
            body.run();
        } finally {
            server = ContentServer.start(port);
        }
    }

    public static void until(BooleanSupplier condition) {
        // Fails after 20 seconds of real time; each round advances the main looper by 20 ms and
        // sleeps 10 ms so the server thread can answer.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
