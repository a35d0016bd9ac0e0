/*
 * Host setup: every Robolectric test (and the start command) is a fresh start of the app's process.
 * Robolectric keeps static state from one test to the next, so before each application is created
 * this clears the app's process-wide singletons, as a new process would have them. Registered as a
 * Robolectric plugin in src/test/resources/META-INF/services.
 */
package com.amazon.ssmsys.host;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import java.lang.reflect.Field;

public final class ProcessReset implements TestEnvironmentLifecyclePlugin {
    private static final String[][] SINGLETONS = {
            {"com.amazon.ssmsys.cloudconfig.ArcusManager", "arcusManager"},
            {"com.amazon.ssmsys.aquila.AquilaManager", "aquilaManager"},
            {"com.amazon.ssmsys.build.BuildFactory", "sBuildFactory"},
            {"com.pelletor.player.NzPlayerLatencyMetricsManager", "sSrv"},
            {"com.amazon.ssmsys.MinervaMetricsManager", "mInstance"},
            {"com.amazon.ssmsys.MinervaMetricsManager", "mMinervaClient"},
            {"com.pelletor.player.QzClientAdMgr", "sAdMgr"},
    };

    @Override
    public void onSetupApplicationState() {
        reset();
    }

    /** Clears the singletons; a test that restarts the app calls this, then Application.onCreate. */
    public static void reset() {
        for (String[] singleton : SINGLETONS) {
            try {
                Field field = Class.forName(singleton[0]).getDeclaredField(singleton[1]);
                field.setAccessible(true);
                field.set(null, null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("No singleton " + singleton[0] + "." + singleton[1], e);
            }
        }
    }
}
