/*
 * Stand-in for the remote-configuration service's attributes (an SDK that can't be had here): the
 * facts about the device that a sync sends, so the service can pick its configuration.
 */
package com.amazonaws.mobileconnectors.remoteconfiguration;

import java.util.LinkedHashMap;
import java.util.Map;

public final class Attributes {
    final Map<String, String> mValues = new LinkedHashMap<>();

    public synchronized void addAttribute(String name, String value) {
        mValues.put(name, value);
    }
}
