/*
 * Runs the forced one-time sync through WorkManager against a local ConfigurationEndpoint, whose
 * address reaches the sync through a system property, and checks what lands in SharedPrefManager
 * and ArcusManager. Each test sets the endpoint's response, registers a device account where one
 * is needed, and waits for the forced sync work to have run. A changed config is stored and
 * enables the experiment, while a config equal to the bundled default only moves the sync time.
 * Throttled or failed responses leave the cache alone, and a missing account makes the worker
 * retry without sending a request.
 */
package com.amazon.ssmsys.cloudconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.amazon.ssmsys.SharedPrefManager;
import com.amazon.ssmsys.Works;
import com.amazon.ssmsys.host.DeviceHost;
import com.amazon.ssmsys.host.DeviceRegistration;
import com.amazonaws.mobileconnectors.remoteconfiguration.ConfigurationEndpoint;
import com.amazonaws.mobileconnectors.remoteconfiguration.RemoteConfigurationManager;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.util.Map;

/** The forced sync of the first start, run by WorkManager against the configuration endpoint. */
@RunWith(RobolectricTestRunner.class)
public class ArcusSyncWorkerTest {
    /**
     * Unique work name of the forced sync that the tests wait on.
     */
    private static final String FORCED_SYNC = "ArcusSyncWorkerNSA-one-time";
    /**
     * Enabled, IDLE and RANDOM, so once applied it leads handleArcusConfigSync to enqueue the
     * periodic experiment work.
     */
    private static final String EXPERIMENT_ON = "{\"aquila_enabled\":true,\"run_interval\":{\"run_type\":\"RANDOM\","
            + "\"per_day\":1,\"per_week\":1,\"per_month\":1},\"trigger_criteria\":\"IDLE\",\"homework_id\":\"hw1\","
            + "\"released_percent\":100,\"max_run_count\":1}";

    private Application app;
    private ConfigurationEndpoint endpoint;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        DeviceHost.install(app);
        endpoint = new ConfigurationEndpoint(0);
        // Set before any sync runs so the configuration manager reads this endpoint, and cleared
        // in tearDown so the next test points at its own endpoint.
        System.setProperty(RemoteConfigurationManager.ENDPOINT_PROPERTY, endpoint.url());
        // Only the forced sync runs; the daily one would race it.
        WorkManager.getInstance(app).cancelUniqueWork(ArcusSyncWorker.WORKER_NAME);
        ShadowBuild.setSerial("G070VM2011234567");
    }

    @After
    public void tearDown() {
        System.clearProperty(RemoteConfigurationManager.ENDPOINT_PROPERTY);
        endpoint.close();
    }

    private void register() {
        // The country attribute given here is later expected in the sync request body.
        DeviceRegistration.register(app, "amzn1.account.TEST", "Atza|token", Map.of("PFM", "ATVPDKIKX0DER",
                "COR", "US", "com.amazon.dcp.sso.token.devicedevicetype", "A2GFL5ZMWNE0PX"));
    }

    private WorkInfo sync() throws Exception {
        // Blocks until Works.ran holds for the forced sync work and returns its WorkInfo.
        return Works.await(FORCED_SYNC, Works::ran);
    }

    @Test
    public void changedConfigIsStoredAndSchedulesTheExperiment() throws Exception {
        register();
        endpoint.setConfiguration(EXPERIMENT_ON);

        assertEquals(WorkInfo.State.SUCCEEDED, sync().getState());
        SharedPrefManager prefs = SharedPrefManager.getInstance();
        // Compared as parsed JSON, so key order and whitespace in the stored string do not matter.
        assertEquals(JsonParser.parseString(EXPERIMENT_ON), JsonParser.parseString(prefs.getLastSyncConfig()));
        assertTrue(prefs.getLastSyncTime() > 0);
        // The request body is passed as the failure message to show what was actually sent.
        assertTrue(endpoint.lastRequest(), endpoint.lastRequest().contains("\"COR\":\"US\""));
        assertTrue(ArcusManager.getArcusManager().getCloudConfig().isExperimentEnabled());
        // The applied config schedules the periodic work under the name used by the scheduler.
        Works.await("NSA-Worker", work -> work.getState() == WorkInfo.State.ENQUEUED);
    }

    @Test
    public void unchangedConfigOnlyMovesTheSyncTime() throws Exception {
        register();
        // Serves the app's own defaultConfig.json asset, so the fetched config equals the default.
        endpoint.setConfiguration(new String(app.getAssets().open("defaultConfig.json").readAllBytes()));

        assertEquals(WorkInfo.State.SUCCEEDED, sync().getState());
        // Nothing is stored for an unchanged config, the empty string being the unset value, yet
        // the sync time still moves.
        assertEquals("", SharedPrefManager.getInstance().getLastSyncConfig());
        assertTrue(SharedPrefManager.getInstance().getLastSyncTime() > 0);
    }

    @Test
    public void throttledOrFailedSyncKeepsTheCachedConfig() throws Exception {
        register();
        endpoint.setConfiguration(EXPERIMENT_ON);
        sync();
        SharedPrefManager prefs = SharedPrefManager.getInstance();
        // Snapshot after a good sync, compared after both bad runs.
        long syncTime = prefs.getLastSyncTime();
        String cached = prefs.getLastSyncConfig();

        endpoint.throttle(60);
        ArcusSyncWorker.performOneTimeSync(app);
        // The worker still reports success on a throttled response, so WorkManager does not retry
        // it.
        assertEquals(WorkInfo.State.SUCCEEDED, sync().getState());
        endpoint.fail(500);
        ArcusSyncWorker.performOneTimeSync(app);
        assertEquals(WorkInfo.State.SUCCEEDED, sync().getState());

        assertEquals(syncTime, prefs.getLastSyncTime());
        assertEquals(cached, prefs.getLastSyncConfig());
        assertTrue(ArcusManager.getArcusManager().getCloudConfig().isExperimentEnabled());
    }

    @Test
    public void noAccountRetries() throws Exception {
        endpoint.setConfiguration(EXPERIMENT_ON);

        WorkInfo sync = sync();
        // Still enqueued after one attempt, so the worker asked for a retry, and no request
        // reached the endpoint.
        assertEquals(WorkInfo.State.ENQUEUED, sync.getState());
        assertEquals(1, sync.getRunAttemptCount());
        assertEquals(null, endpoint.lastRequest());
    }
}
