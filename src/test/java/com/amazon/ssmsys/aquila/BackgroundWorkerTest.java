package com.amazon.ssmsys.aquila;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import androidx.work.WorkInfo;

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
    private static final String DELAYED = "NSA-Worker-one-time-delay";
    private static final String ACCOUNT = "amzn1.account.TEST";

    private Application app;
    private AstriteEndpoint astrite;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        DeviceHost.install(app);
        ShadowBuild.setSerial("G070VM2011234567");
        DeviceRegistration.register(app, ACCOUNT, "Atza|token", Map.of("PFM", "ATVPDKIKX0DER", "COR", "US",
                "com.amazon.dcp.sso.token.devicedevicetype", "A2GFL5ZMWNE0PX",
                "com.amazon.dcp.sso.token.device.deviceserialname", "G070VM2011234567"));
        astrite = new AstriteEndpoint(0, "launch.player.example:1");
    }

    @After
    public void tearDown() {
        astrite.close();
    }

    private CloudConfigData config(String astriteUrl) {
        return new CloudConfigData(true, true, new RunInterval(RunType.RANDOM, List.of(), 30, 2, 2, 2),
                TriggerCriteria.AGGRESSIVE, astriteUrl, "hw1", 100, 2);
    }

    /** Schedules the run from the config and lets its two minutes pass. */
    private WorkInfo run(CloudConfigData config) throws Exception {
        ArcusManager.getArcusManager().addOverrideConfig(config);
        ArcusSyncWorker.handleArcusConfigSync(config, app);
        Works.await(DELAYED, work -> work.getState() == WorkInfo.State.ENQUEUED);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        return Works.await(DELAYED, Works::ran);
    }

    @Test
    public void playingMediaMakesTheRunRetry() throws Exception {
        app.getSystemService(AmazonMediaCodecLogger.class).videoSessionStarted(new VideoSessionInfo("avc"));

        WorkInfo work = run(config(astrite.url()));
        assertEquals(WorkInfo.State.ENQUEUED, work.getState());
        assertEquals(1, work.getRunAttemptCount());
        assertNull(astrite.lastRequest());
    }

    @Test
    public void failedRunRetries() throws Exception {
        astrite.close();
        WorkInfo work = run(config(astrite.url()));
        assertEquals(WorkInfo.State.ENQUEUED, work.getState());
        assertEquals(1, work.getRunAttemptCount());
        assertEquals(0, SharedPrefManager.getInstance().getNumberOfExperimentForHomeworkId());
    }
}
