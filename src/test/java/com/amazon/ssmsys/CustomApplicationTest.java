/*
 * Robolectric tests of what starting CustomApplication registers with WorkManager. The first
 * checks that the test application is a CustomApplication and that exactly one daily sync work is
 * enqueued under the sync worker's tag. The second stores a config with the experiment on, resets
 * process state, runs onCreate again and waits for the background work to be enqueued.
 */
package com.amazon.ssmsys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.amazon.ssmsys.cloudconfig.ArcusSyncWorker;
import com.amazon.ssmsys.host.ProcessReset;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CustomApplicationTest {

    @Test
    public void startRegistersTheDailySync() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof CustomApplication);
        List<WorkInfo> daily = WorkManager.getInstance(RuntimeEnvironment.getApplication())
                .getWorkInfosByTag(ArcusSyncWorker.WORKER_NAME).get();
        // Exactly one, so a second registration of the daily sync would fail here.
        assertEquals(1, daily.size());
        assertEquals(WorkInfo.State.ENQUEUED, daily.get(0).getState());
    }

    @Test
    public void storedConfigWithExperimentOnSchedulesTheBackgroundWork() throws Exception {
        ShadowBuild.setSerial("G070VM2011234567");
        // The IDLE trigger in this stored config is what the device-idle constraint asserted at
        // the end checks.
        SharedPrefManager.getInstance().setLastSyncConfig("{\"aquila_enabled\":true,"
                + "\"run_interval\":{\"run_type\":\"RANDOM\",\"per_day\":1,\"per_week\":1,\"per_month\":1},"
                + "\"trigger_criteria\":\"IDLE\",\"homework_id\":\"hw1\",\"released_percent\":100,\"max_run_count\":1}");
        SharedPrefManager.getInstance().setLastSyncTime(System.currentTimeMillis());

        // Reset before the second onCreate so the app starts again with the stored config and sync
        // time in place.
        ProcessReset.reset();
        RuntimeEnvironment.getApplication().onCreate();

        // Works.await turns the main looper between checks until the latest NSA-Worker work is
        // enqueued.
        WorkInfo work = Works.await("NSA-Worker", w -> w.getState() == WorkInfo.State.ENQUEUED);
        assertTrue(work.getConstraints().requiresDeviceIdle());
    }
}
