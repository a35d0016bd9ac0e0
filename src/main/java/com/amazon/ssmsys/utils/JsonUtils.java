package com.amazon.ssmsys.utils;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {
    private static final String TAG = "SystemStatusMonitorSys_" + JsonUtils.class.getSimpleName();

    /**
     * Read JSON data file into a String
     * @param context
     *  application context,
     * @param fileName
     *  json file path under asset directory
     * @return
     *  converted String object
     */
    public static String loadJSONFromAsset(Context context, String fileName) {
        // Returns null if the asset cannot be opened or read. Bytes are decoded as UTF-8.
        String json = null;
        try {
            InputStream is = context.getAssets().open(fileName);
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }

    /**
     * Convert a JSON object to a Map object
     * @param jsonRemoteMap
     *  Json object to be converted
     * @return
     *   converted Map object
     */
    public static Map<Integer, String> parseJsonToRemoteMap(JSONObject jsonRemoteMap) {
        // Every key must be a decimal integer. Only JSONException is caught, so a non-numeric key
        // propagates NumberFormatException and a non-string value throws ClassCastException.
        Iterator<String> iter = jsonRemoteMap.keys();
        Map<Integer, String> remoteMap = new HashMap<Integer, String>();
        while (iter.hasNext()) {
            String key = iter.next();
            try {
                String value = (String)jsonRemoteMap.get(key);
                // Keys such as "1" and "01" parse to the same Integer, so whichever is iterated
                // later wins.
                remoteMap.put(Integer.parseInt(key), value);
            } catch (JSONException e) {
                android.util.Log.w(TAG, "parseJsonToMap failed");
                e.printStackTrace();
            }
        }
        return remoteMap;
    }
}
