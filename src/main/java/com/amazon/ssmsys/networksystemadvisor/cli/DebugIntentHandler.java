package com.amazon.ssmsys.networksystemadvisor.cli;

/**
 * Defines the methods that can be implemented and set when the
 * TestBroadcastReceiver is registered. Each method handles an action received
 * from the console
 */
public interface DebugIntentHandler {
    /**
     * Handles intents for noise level
     *
     * @param value noise level
     */
    public void handleNoiseChange(int value);

    /**
     * Handles intents for signal strength level
     *
     * @param value signal strength level
     */
    public void handleSignalStrengthChange(int value);

    /**
     * Handles intents for congestion level
     *
     * @param value congestion level
     */
    public void handleCongestionChange(int value);

    /**
     * To reset debug overrides back to true values
     */
    public void resetDebugOverride();

    /**
     * Handle test button presses for fix button and speed tests
     */
    public void handleButtonPress(String action, String value);

    /**
     * Force sync arcus config immediately
     */
    public void handleArcusForceSync();
}
