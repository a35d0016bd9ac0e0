/*
 * Checks how a synced cloud configuration becomes WorkManager work. handleArcusConfigSync picks
 * one of three unique works from the trigger criteria and run type. The released percentage admits
 * a device by a bucket derived from its serial. Boot and package-replaced broadcasts schedule work
 * too, and FrequencyValidator caps runs per day, per week and per homework id. setUp gives every
 * test the Robolectric application with DeviceHost installed and a fixed serial. The schedule
 * helper calls the sync and then waits for the expected unique work to be enqueued with a given
 * initial delay.
 */
package com.amazon.ssmsys.aquila;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.amazon.ssmsys.SharedPrefManager;
import com.amazon.ssmsys.Utils;
import com.amazon.ssmsys.Works;
import com.amazon.ssmsys.cloudconfig.ArcusManager;
import com.amazon.ssmsys.cloudconfig.ArcusSyncWorker;
import com.amazon.ssmsys.data.CloudConfigData;
import com.amazon.ssmsys.data.RunInterval;
import com.amazon.ssmsys.data.RunType;
import com.amazon.ssmsys.data.TriggerCriteria;
import com.amazon.ssmsys.host.DeviceHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/** handleArcusConfigSync's scheduling, the rollout check and FrequencyValidator's caps. */
@RunWith(RobolectricTestRunner.class)
public class SchedulingTest {
    /**
     * Unique work names the scheduler uses; a test tells which path was chosen by which name holds
     * an enqueued entry.
     */
    private static final String PERIODIC = "NSA-Worker";
    private static final String DELAYED = "NSA-Worker-one-time-delay";
    private static final String IDLE = "NSA-Worker-idle-time-delay";
    /**
     * One hour in milliseconds, used both for expected delays and for computing the clock times
     * fed to FIXED configs.
     */
    private static final long HOUR = 3_600_000L;

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        DeviceHost.install(app);
        // A fixed serial gives Utils.getDsnHashCode a stable bucket, which the rollout test reads
        // back rather than hard-coding.
        ShadowBuild.setSerial("G070VM2011234567");
    }

    /**
     * perDay and perWeek go into the RunInterval, with 30 for its other two numeric fields, while
     * maxRunCount, homeworkId and releasedPercent go into the CloudConfigData. The experiment flag
     * comes from enabled and the second flag is always true.
     */
    static CloudConfigData config(boolean enabled, TriggerCriteria trigger, RunType type, List<String> times,
            int perDay, int perWeek, int maxRunCount, String homeworkId, int releasedPercent) {
        return new CloudConfigData(enabled, true, new RunInterval(type, times, 30, perDay, perWeek, 30),
                trigger, "http://127.0.0.1:1/", homeworkId, releasedPercent, maxRunCount);
    }

    /**
     * Shorthand for an enabled config allowing one run per day, week and homework "hw1", released
     * to 100 percent.
     */
    private static CloudConfigData config(TriggerCriteria trigger, RunType type, String... times) {
        return config(true, trigger, type, Arrays.asList(times), 1, 1, 1, "hw1", 100);
    }

    /**
     * Formats the wall-clock time `hours` ahead as HH:mm:ss, the form FIXED run times take; at
     * 10:15:00, inHours(2) gives "12:15:00". hours * HOUR is promoted to long, so the product
     * cannot overflow int.
     */
    private static String inHours(int hours) {
        return new SimpleDateFormat("HH:mm:ss").format(new Date(System.currentTimeMillis() + hours * HOUR));
    }

    /**
     * The delay is computed by the scheduler from its own reading of the clock, so a match within
     * 10 seconds of the expected value is accepted.
     */
    private WorkInfo schedule(CloudConfigData config, String name, long delayMillis) throws Exception {
        ArcusSyncWorker.handleArcusConfigSync(config, app);
        return Works.await(name, work -> work.getState() == WorkInfo.State.ENQUEUED
                && Math.abs(work.getInitialDelayMillis() - delayMillis) < 10_000);
    }

    /**
     * Reads the last entry of the unique work's history, since replaced or cancelled work can stay
     * listed before it; it throws if no work was ever enqueued under the name.
     */
    private WorkInfo.State latest(String name) throws Exception {
        List<WorkInfo> works = WorkManager.getInstance(app).getWorkInfosForUniqueWork(name).get();
        return works.get(works.size() - 1).getState();
    }

    @Test
    public void triggerAndRunTypeChooseOneOfThreeWorks() throws Exception {
        // AGGRESSIVE with RANDOM gives the one-time delayed work, 120 seconds out, with no idle
        // constraint.
        WorkInfo work = schedule(config(TriggerCriteria.AGGRESSIVE, RunType.RANDOM), DELAYED, 120_000);
        assertFalse(work.getConstraints().requiresDeviceIdle());

        // The nearest time wins, whatever the order and an unreadable entry after them.
        schedule(config(TriggerCriteria.AGGRESSIVE, RunType.FIXED, inHours(2), inHours(1), "x"), DELAYED, HOUR);

        // IDLE with FIXED gives the idle work, delayed until the fixed time and requiring an idle
        // device; enqueuing it cancels the delayed work, so only one of the three stays live.
        assertTrue(schedule(config(TriggerCriteria.IDLE, RunType.FIXED, inHours(1)), IDLE, HOUR)
                .getConstraints().requiresDeviceIdle());
        assertEquals(WorkInfo.State.CANCELLED, latest(DELAYED));

        // IDLE with RANDOM gives the periodic work with no initial delay, and the idle work is
        // cancelled.
        assertTrue(schedule(config(TriggerCriteria.IDLE, RunType.RANDOM), PERIODIC, 0)
                .getConstraints().requiresDeviceIdle());
        assertEquals(WorkInfo.State.CANCELLED, latest(IDLE));

        // A disabled config cancels the periodic work rather than leaving it enqueued.
        ArcusSyncWorker.handleArcusConfigSync(config(false, TriggerCriteria.IDLE, RunType.RANDOM, List.of(), 1, 1, 1,
                "hw1", 100), app);
        Works.await(PERIODIC, w -> w.getState() == WorkInfo.State.CANCELLED);
    }

    @Test
    public void onlyReleasedDevicesScheduleTheExperiment() throws Exception {
        // The rollout boundary: a released percent one below the bucket schedules nothing, while
        // one equal to the bucket schedules.
        int bucket = Utils.getDsnHashCode(app);
        ArcusSyncWorker.handleArcusConfigSync(config(true, TriggerCriteria.AGGRESSIVE, RunType.RANDOM, List.of(),
                1, 1, 1, "hw1", bucket - 1), app);
        // Gives the first call time to enqueue if it were going to, so the later count of one
        // proves that it did not.
        Thread.sleep(500);
        ArcusSyncWorker.handleArcusConfigSync(config(true, TriggerCriteria.AGGRESSIVE, RunType.RANDOM, List.of(),
                1, 1, 1, "hw1", bucket), app);
        Works.await(DELAYED, w -> w.getState() == WorkInfo.State.ENQUEUED);
        assertEquals(1, WorkManager.getInstance(app).getWorkInfosForUniqueWork(DELAYED).get().size());

        // An unreadable serial yields a bucket of -1.
        ShadowBuild.setSerial("unknown");
        assertEquals(-1, Utils.getDsnHashCode(app));
    }

    @Test
    public void bootSchedulesTheAggressiveRandomRunAndAnUpdateKeepsTheDailySync() throws Exception {
        // The override config is read when the boot broadcast arrives, so it must be added first;
        // it yields the delayed work at exactly 120 seconds.
        ArcusManager.getArcusManager().addOverrideConfig(config(TriggerCriteria.AGGRESSIVE, RunType.RANDOM));
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Works.await(DELAYED, w -> w.getState() == WorkInfo.State.ENQUEUED && w.getInitialDelayMillis() == 120_000);

        app.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        // Broadcast receivers run on the main looper, so it is idled before the check; a single
        // work under the sync tag shows the update kept the daily sync instead of adding another.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, WorkManager.getInstance(app).getWorkInfosByTag(ArcusSyncWorker.WORKER_NAME).get().size());
    }

    @Test
    public void runsAreCappedPerDayWeekAndHomework() {
        // The validator keeps its day, week and run-count state in this singleton, so the test
        // moves time by writing the same preferences.
        SharedPrefManager prefs = SharedPrefManager.getInstance();
        // Caps of 1 run per day, 2 per week and 3 per homework let each cap be hit in turn.
        CloudConfigData config = config(true, TriggerCriteria.IDLE, RunType.RANDOM, List.of(), 1, 2, 3, "hw1", 100);
        FrequencyValidator validator = new FrequencyValidator(config);
        assertTrue(validator.canRunExperiment());
        validator.completedExperiment();
        assertFalse(validator.canRunExperiment());

        // Setting the last-ran day to 0 stands for a new day.
        prefs.setLastRanDayOfTheYear(0);
        assertTrue(validator.canRunExperiment());
        validator.completedExperiment();
        prefs.setLastRanDayOfTheYear(0);
        // A new day alone no longer helps: two runs this week reach the weekly cap of 2.
        assertFalse(validator.canRunExperiment());

        prefs.setLastRanWeekOfTheYear(0);
        assertTrue(validator.canRunExperiment());
        validator.completedExperiment();
        prefs.setLastRanDayOfTheYear(0);
        prefs.setLastRanWeekOfTheYear(0);
        // With day and week both reset, the third completed run reaches the homework cap of 3.
        assertFalse(validator.canRunExperiment());
        assertEquals(3, prefs.getAquilaSystemCounter());

        // A different homework id may run again, and merely checking leaves the counter at 3.
        assertTrue(new FrequencyValidator(config(true, TriggerCriteria.IDLE, RunType.RANDOM, List.of(), 1, 2, 3,
                "hw2", 100)).canRunExperiment());
        assertEquals(3, prefs.getAquilaSystemCounter());
    }
}
