package com.amazon.ssmsys.speedtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.amazon.ssmsys.host.SpeedTestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SpeedTestTest {

    @Test
    public void reportsProgressOfEachPhaseThenTheResult() throws Exception {
        SpeedTestServer server = new SpeedTestServer(443, SpeedTestServer.DEFAULT_RATE);
        AtomicInteger latencyStatus = new AtomicInteger();
        AtomicInteger downloadStatus = new AtomicInteger();
        AtomicReference<SpeedTestResult> download = new AtomicReference<>();
        CountDownLatch done = new CountDownLatch(1);
        SpeedTest test = new SpeedTest("https://throughput-probe.example", 4, 2, 0, new SpeedTestCallback() {
            public void onSpeedTestStarted() {
            }

            public void onSpeedTestLatencyStatus(SpeedTestResult result) {
                latencyStatus.incrementAndGet();
            }

            public void onSpeedTestDownloadStatus(SpeedTestResult result) {
                downloadStatus.incrementAndGet();
            }

            public void onSpeedTestUploadStatus(SpeedTestResult result) {
            }

            public void onSpeedTestDone(SpeedTestResult latency, SpeedTestResult downloadResult) {
                download.set(downloadResult);
                done.countDown();
            }

            public void onSpeedTestError(String message) {
                done.countDown();
            }
        });
        try {
            test.start(true, true);
            assertTrue(done.await(30, TimeUnit.SECONDS));
        } finally {
            server.stop();
        }
        assertNotNull(download.get());
        // 2 connections of 2,000,000 bytes/s each: 32 Mbps
        assertEquals(32.0, download.get().getAverage(), 4.0);
        assertTrue(latencyStatus.get() > 0);
        assertTrue(downloadStatus.get() > 0);
    }
}
