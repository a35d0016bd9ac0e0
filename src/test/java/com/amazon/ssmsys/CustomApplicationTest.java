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

    /** Waits for the unique work that the app schedules off the main thread. */
    static WorkInfo awaitWork(String uniqueName) throws Exception {
        WorkManager workManager = WorkManager.getInstance(RuntimeEnvironment.getApplication());
        for (int i = 0; i < 100; i++) {
            List<WorkInfo> works = workManager.getWorkInfosForUniqueWork(uniqueName).get();
            if (!works.isEmpty()) {
                return works.get(works.size() - 1);
            }
            Thread.sleep(50);
        }
        throw new AssertionError("No work " + uniqueName);
    }

    @Test
    public void startRegistersTheDailySync() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof CustomApplication);
        assertEquals(WorkInfo.State.ENQUEUED, awaitWork(ArcusSyncWorker.WORKER_NAME).getState());
    }

    @Test
    public void storedConfigWithExperimentOnSchedulesTheBackgroundWork() throws Exception {
        ShadowBuild.setSerial("G070VM2011234567");
        SharedPrefManager.getInstance().setLastSyncConfig("{\"aquila_enabled\":true,"
                + "\"run_interval\":{\"run_type\":\"RANDOM\",\"per_day\":1,\"per_week\":1,\"per_month\":1},"
                + "\"trigger_criteria\":\"IDLE\",\"homework_id\":\"hw1\",\"released_percent\":100,\"max_run_count\":1}");
        SharedPrefManager.getInstance().setLastSyncTime(System.currentTimeMillis());

        ProcessReset.reset();
        RuntimeEnvironment.getApplication().onCreate();

        WorkInfo work = awaitWork("NSA-Worker");
        assertEquals(WorkInfo.State.ENQUEUED, work.getState());
        assertTrue(work.getConstraints().requiresDeviceIdle());
    }
}
