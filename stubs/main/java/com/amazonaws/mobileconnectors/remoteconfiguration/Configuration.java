/*
 * Stand-in for the remote-configuration service's configuration (an SDK that can't be had here):
 * one JSON document.
 */
package com.amazonaws.mobileconnectors.remoteconfiguration;

import org.json.JSONException;
import org.json.JSONObject;

public final class Configuration {
    private final String mJson;

    Configuration(String json) {
        mJson = json;
    }

    public String getAsJsonString() {
        return mJson;
    }

    public JSONObject getAsJsonObject() {
        try {
            return new JSONObject(mJson);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
