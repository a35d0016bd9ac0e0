/*
 * Robolectric tests of a background run from end to end: a config is scheduled through
 * ArcusSyncWorker, the one-time delayed work runs after two minutes of looper time, asks a local
 * AstriteEndpoint for a launch, and that endpoint points at a local EngineServer. setUp registers
 * the device, cancels the start-up syncs and opens both servers on free ports; tearDown closes
 * them. The tests cover a success with its counters, cancellation and a reschedule when a video
 * starts mid-run, a retry when media already plays, and retries when the endpoint and then the
 * engine are down.
 */
package com.amazon.ssmsys.aquila;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.amazon.android.mediacodeclogger.AmazonMediaCodecLogger;
import com.amazon.android.mediacodeclogger.VideoSessionInfo;
import com.amazon.ssmsys.SharedPrefManager;
import com.amazon.ssmsys.Works;
import com.amazon.ssmsys.cloudconfig.ArcusManager;
import com.amazon.ssmsys.cloudconfig.ArcusSyncWorker;
import com.amazon.ssmsys.data.CloudConfigData;
import com.amazon.ssmsys.data.RunInterval;
import com.amazon.ssmsys.data.RunType;
import com.amazon.ssmsys.data.TriggerCriteria;
import com.amazon.ssmsys.host.AstriteEndpoint;
import com.amazon.ssmsys.host.DeviceHost;
import com.amazon.ssmsys.host.DeviceRegistration;
import com.pelletor.player.EngineServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.time.Duration;
import java.util.List;
import java.util.Map;

/** The aggressive random run, from its schedule through Astrite and the player to its result. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundWorkerTest {
    /**
     * Unique name of the one-time delayed work that every test waits on.
     */
    private static final String DELAYED = "NSA-Worker-one-time-delay";
    private static final String ACCOUNT = "amzn1.account.TEST";

    private Application app;
    private EngineServer engine;
    private AstriteEndpoint astrite;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        DeviceHost.install(app);
        ShadowBuild.setSerial("G070VM2011234567");
        // The account and token registered here come back in the endpoint request checked in the
        // first test.
        DeviceRegistration.register(app, ACCOUNT, "Atza|token", Map.of("PFM", "ATVPDKIKX0DER", "COR", "US",
                "com.amazon.dcp.sso.token.devicedevicetype", "A2GFL5ZMWNE0PX",
                "com.amazon.dcp.sso.token.device.deviceserialname", "G070VM2011234567"));
        // The syncs of the start would hand on the stored config and cancel the run.
        WorkManager.getInstance(app).cancelUniqueWork(ArcusSyncWorker.WORKER_NAME);
        WorkManager.getInstance(app).cancelUniqueWork("ArcusSyncWorkerNSA-one-time");
        // Port 0 lets each server take a free port; the endpoint is given the engine's actual port
        // to hand out.
        engine = new EngineServer(0);
        astrite = new AstriteEndpoint(0, "launch.player.example:" + engine.getPort());
    }

    @After
    public void tearDown() throws Exception {
        astrite.close();
        engine.close();
    }

    private CloudConfigData config(String astriteUrl) {
        // A random, aggressive run config; only the endpoint URL varies between tests.
        return new CloudConfigData(true, true, new RunInterval(RunType.RANDOM, List.of(), 30, 2, 2, 2),
                TriggerCriteria.AGGRESSIVE, astriteUrl, "hw1", 100, 2);
    }

    /** Schedules the run from the config and lets its two minutes pass. */
    private void schedule(CloudConfigData config) throws Exception {
        ArcusManager.getArcusManager().addOverrideConfig(config);
        ArcusSyncWorker.handleArcusConfigSync(config, app);
        Works.await(DELAYED, work -> work.getState() == WorkInfo.State.ENQUEUED);
        // Two minutes of looper time pass the run's delay so the work comes due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
    }

    private WorkInfo run(CloudConfigData config) throws Exception {
        schedule(config);
        // Works.ran ends the wait on a finished state or after a retry, so callers check the state
        // themselves.
        return Works.await(DELAYED, Works::ran);
    }

    @Test
    public void runPlaysTheLatencyAppAndCountsTheSuccess() throws Exception {
        assertEquals(WorkInfo.State.SUCCEEDED, run(config(astrite.url())).getState());

        // The request carries the registered account and token and a system counter of 0, the
        // value before this run; after success the stored counter reads 1.
        JSONObject request = astrite.lastRequest();
        assertEquals(ACCOUNT, request.getString("DirectedID"));
        assertEquals("Atza|token", request.getString("AccessToken"));
        assertEquals(0, new JSONArray(request.getString("FosData")).getJSONObject(0).getInt("SystemCounter"));
        // The engine's first request names the app ape5, with the equals sign URL-encoded.
        assertTrue(engine.received().get(0), engine.received().get(0).contains("app%3Dape5"));
        assertNotNull(engine.awaitLine("RAW 1", 0));
        SharedPrefManager prefs = SharedPrefManager.getInstance();
        // One run counted for the day and one experiment for homework hw1.
        assertEquals(1, prefs.getNoOfRunsPerDay());
        assertEquals(1, prefs.getNumberOfExperimentForHomeworkId());
        assertEquals(1, prefs.getAquilaSystemCounter());
    }

    @Test
    public void videoStartCancelsTheRunningExperimentAndReschedules() throws Exception {
        // The app gets an empty session handler, and the loop waits until the engine has heard
        // from the run before the video starts.
        engine.addApp("ape5", session -> { });
        schedule(config(astrite.url()));
        // Fails after 500 turns of about 20 ms if the engine never receives the launch.
        for (int i = 0; engine.received().isEmpty(); i++) {
            assertTrue(i < 500);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        // A video session starting mid-run cancels it: the first work under the name ends
        // CANCELLED, a second is enqueued, and the experiment count stays 0.
        app.getSystemService(AmazonMediaCodecLogger.class).videoSessionStarted(new VideoSessionInfo("avc"));
        Works.await(DELAYED, work -> work.getState() == WorkInfo.State.ENQUEUED);
        List<WorkInfo> works = WorkManager.getInstance(app).getWorkInfosForUniqueWork(DELAYED).get();
        assertEquals(2, works.size());
        assertEquals(WorkInfo.State.CANCELLED, works.get(0).getState());
        assertEquals(0, SharedPrefManager.getInstance().getNumberOfExperimentForHomeworkId());
    }

    @Test
    public void playingMediaMakesTheRunRetry() throws Exception {
        // With a session already under way the run retries before any endpoint request: one
        // attempt, still ENQUEUED, nothing recorded.
        app.getSystemService(AmazonMediaCodecLogger.class).videoSessionStarted(new VideoSessionInfo("avc"));

        WorkInfo work = run(config(astrite.url()));
        assertEquals(WorkInfo.State.ENQUEUED, work.getState());
        assertEquals(1, work.getRunAttemptCount());
        assertNull(astrite.lastRequest());
    }

    @Test
    public void runWithoutAstriteOrEngineRetries() throws Exception {
        // The endpoint is closed before the run, so the first attempt cannot reach it and the work
        // is enqueued again.
        astrite.close();
        WorkInfo work = run(config(astrite.url()));
        assertEquals(WorkInfo.State.ENQUEUED, work.getState());
        assertEquals(1, work.getRunAttemptCount());

        // A new endpoint on a new port, with the engine closed, so the second attempt reaches the
        // endpoint but not the engine and counts no experiment.
        astrite = new AstriteEndpoint(0, "launch.player.example:" + engine.getPort());
        // Only the override changes, with no reschedule; the assertNotNull below shows the retry
        // reads the new endpoint URL from it.
        ArcusManager.getArcusManager().addOverrideConfig(config(astrite.url()));
        engine.close();
        // Sixty minutes of looper time let the retry come due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(60));
        work = Works.await(DELAYED, w -> w.getRunAttemptCount() == 2);
        assertEquals(WorkInfo.State.ENQUEUED, work.getState());
        assertNotNull(astrite.lastRequest());
        assertEquals(0, SharedPrefManager.getInstance().getNumberOfExperimentForHomeworkId());
    }
}
