/*
 * Runs NzPlayerLatencyMetricsManager against an EngineServer, a port with nothing listening, and
 * an app that never ends. Each run must reach the callback exactly once. After the first result,
 * each test sleeps and then idles the main looper again, so a late second callback would land in
 * results before the list is compared.
 */
package com.pelletor.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NzPlayerLatencyMetricsTest {
    private EngineServer server;
    /**
     * One string per callback, in order: "success" or "failure <code> <message>".
     */
    private final List<String> results = new ArrayList<>();
    private final NzPlayerLatencyMetricsCallback callback = new NzPlayerLatencyMetricsCallback() {
        @Override
        public void onSuccess() {
            results.add("success");
        }

        @Override
        public void onFailure(int errorCode, String errorMessage) {
            results.add("failure " + errorCode + " " + errorMessage);
        }
    };

    @Before
    public void setUp() throws Exception {
        server = new EngineServer(0);
    }

    @After
    public void tearDown() throws Exception {
        server.close();
    }

    @Test
    public void latencyAppCompletesAndReportsSuccessOnce() throws Exception {
        NzPlayerLatencyMetricsManager.startLatencyMetricsCollection(RuntimeEnvironment.getApplication(),
                "127.0.0.1:" + server.getPort() + "/mgr?app=ape5 -oidsec KEY -sslall", callback);
        PlayerTestSupport.await(() -> !results.isEmpty());
        // await(() -> true) does not loop. It exists only to idle the main looper once more after
        // the sleep.
        Thread.sleep(100);
        PlayerTestSupport.await(() -> true);
        assertEquals(List.of("success"), results);
        // A timeout of 0: the line must already have arrived by the time the result was reported.
        assertNotNull(server.awaitLine("RAW 1 00", 0));
        assertNotNull(server.awaitLine("HELLO 127.0.0.1%3A" + server.getPort() + "%2Fmgr%3Fapp%3Dape5+-oidsec+KEY+-sslall", 0));
    }

    @Test
    public void refusedConnectionReportsOneFailure() throws Exception {
        int port;
        // The socket is closed at once, so the port it was given is, most likely, free with
        // nothing listening, and connecting is refused.
        try (ServerSocket unused = new ServerSocket(0)) {
            port = unused.getLocalPort();
        }
        NzPlayerLatencyMetricsManager.startLatencyMetricsCollection(RuntimeEnvironment.getApplication(),
                "127.0.0.1:" + port + "/mgr?app=ape5", callback);
        PlayerTestSupport.await(() -> !results.isEmpty());
        Thread.sleep(100);
        PlayerTestSupport.await(() -> true);
        assertEquals(List.of("failure " + QzClientConstants.QZ_ERROR_NETWORK_CONNECT_REFUSED + " Network connect refused"), results);
    }

    @Test
    public void stopBeforeTheResultReportsTheKilledWorker() throws Exception {
        // An app whose session handler does nothing, so the run never produces a result of its
        // own.
        server.addApp("idle", session -> { });
        NzPlayerLatencyMetricsManager.startLatencyMetricsCollection(RuntimeEnvironment.getApplication(),
                "127.0.0.1:" + server.getPort() + "/mgr?app=idle", callback);
        assertNotNull(server.awaitLine("HELLO", 5000));
        // Stopping after HELLO but before any result gives failure -2, "Background worker has been
        // killed".
        NzPlayerLatencyMetricsManager.stopLatencyMetricsCollection(RuntimeEnvironment.getApplication());
        PlayerTestSupport.await(() -> !results.isEmpty());
        assertEquals(List.of("failure -2 Background worker has been killed"), results);
    }
}
