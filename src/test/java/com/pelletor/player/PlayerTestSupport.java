package com.pelletor.player;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Clock;
import java.util.function.BooleanSupplier;

/** Turns the main looper until a condition holds (the engine's events come from its socket thread). */
final class PlayerTestSupport {
    private PlayerTestSupport() {
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        // Real time: Robolectric's clock in this instrumented package stands still.
        Clock clock = Clock.systemUTC();
        long end = clock.millis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", clock.millis() < end);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
