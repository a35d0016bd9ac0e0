/*
 * Stand-in for the remote-configuration service's manager (an SDK that can't be had here). It keeps
 * one configuration per app id in the application's preferences, the default until the first sync
 * or overwrite. sync POSTs {"appConfigId", "attributes"} to the endpoint that the system property
 * remoteconfiguration.endpoint names (the stand-in configuration endpoint on 127.0.0.1) and calls
 * exactly one callback: 200 with a JSON configuration that differs from the kept one is stored and
 * modified, an equal one unmodified, 429 throttle (Retry-After seconds), anything else failure.
 */
package com.amazonaws.mobileconnectors.remoteconfiguration;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.JsonParser;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public final class RemoteConfigurationManager {
    public static final String ENDPOINT_PROPERTY = "remoteconfiguration.endpoint";
    private static final String STORE = "remote_configuration";
    private static final int TIMEOUT_MS = 10_000;

    private final SharedPreferences mStore;
    private final String mAppId;
    private final JSONObject mDefaultConfiguration;
    private final Attributes mAttributes = new Attributes();

    private RemoteConfigurationManager(Context context, String appId, JSONObject defaultConfiguration) {
        mStore = context.getSharedPreferences(STORE, Context.MODE_PRIVATE);
        mAppId = appId;
        mDefaultConfiguration = defaultConfiguration;
    }

    public static Builder forAppId(Context context, String appConfigId) {
        return new Builder(context.getApplicationContext(), appConfigId);
    }

    public Configuration openConfiguration() {
        return new Configuration(mStore.getString(mAppId, mDefaultConfiguration.toString()));
    }

    public void overwriteConfiguration(JSONObject configuration) {
        mStore.edit().putString(mAppId, configuration.toString()).apply();
    }

    public Attributes openAttributes() {
        return mAttributes;
    }

    public void sync(ConfigurationSyncCallback callback) {
        new Thread(() -> {
            Configuration synced;
            try {
                String answer = fetch();
                Configuration kept = openConfiguration();
                if (JsonParser.parseString(answer).equals(JsonParser.parseString(kept.getAsJsonString()))) {
                    callback.onConfigurationUnmodified(kept);
                    return;
                }
                overwriteConfiguration(new JSONObject(answer));
                synced = openConfiguration();
            } catch (Throttled t) {
                callback.onThrottle(t.mMillis);
                return;
            } catch (IOException | JSONException | RuntimeException e) {
                callback.onFailure(e);
                return;
            }
            callback.onConfigurationModified(synced);
        }, "remote-configuration-sync").start();
    }

    private static final class Throttled extends Exception {
        final long mMillis;

        Throttled(long millis) {
            mMillis = millis;
        }
    }

    /** The configuration that the endpoint answers. */
    private String fetch() throws IOException, JSONException, Throttled {
        String endpoint = System.getProperty(ENDPOINT_PROPERTY);
        if (endpoint == null) {
            throw new IOException("No remote-configuration endpoint set (" + ENDPOINT_PROPERTY + ")");
        }
        JSONObject request = new JSONObject().put("appConfigId", mAppId);
        synchronized (mAttributes) {
            request.put("attributes", new JSONObject(mAttributes.mValues));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(endpoint).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(request.toString().getBytes(StandardCharsets.UTF_8));
            }
            int code = connection.getResponseCode();
            if (code == 429) {
                throw new Throttled(connection.getHeaderFieldLong("Retry-After", 60) * 1000L);
            }
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("Remote configuration endpoint answered HTTP " + code);
            }
            try (InputStream in = connection.getInputStream()) {
                String answer = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                new JSONObject(answer);
                return answer;
            }
        } finally {
            connection.disconnect();
        }
    }

    public static final class Builder {
        private final Context mContext;
        private final String mAppId;
        private JSONObject mDefaultConfiguration = new JSONObject();

        Builder(Context context, String appId) {
            mContext = context;
            mAppId = appId;
        }

        public Builder withDefaultConfiguration(JSONObject defaultConfiguration) {
            mDefaultConfiguration = defaultConfiguration;
            return this;
        }

        public RemoteConfigurationManager createOrGet() {
            return new RemoteConfigurationManager(mContext, mAppId, mDefaultConfiguration);
        }
    }
}
