/*
 * Loads a JSON configuration, preferring the last synced configuration string held by
 * SharedPrefManager and otherwise reading the bundled defaultConfig.json asset. readJsonFromAsset
 * reads a whole asset into one JSONObject and lets IO and JSON errors propagate. getCurrentConfig
 * catches those errors and retries the asset, returning an empty object as a last resort.
 */
package com.amazon.ssmsys.utils

import android.content.res.AssetManager
import android.util.Log

import com.amazon.ssmsys.SharedPrefManager

import java.io.IOException
import java.util.Scanner

import org.json.JSONException
import org.json.JSONObject

object FileUtils {

    private val TAG: String = FileUtils::class.java.simpleName

    @Throws(IOException::class, JSONException::class)
    fun readJsonFromAsset(assetManager: AssetManager, fileName: String): JSONObject {
        var retJson = JSONObject()
        var scanner: Scanner? = null
        try {
            // "\\A" makes the whole asset a single token
            scanner = Scanner(assetManager.open(fileName)).useDelimiter("\\A")
            // An empty asset has no token, so the method returns an empty JSONObject rather than
            // failing.
            if (scanner.hasNext()) {
                val jsonString = scanner.next()
                retJson = JSONObject(jsonString)
            }
        } finally {
            // Closing the scanner also closes the asset stream, and the null check covers open()
            // throwing before assignment.
            scanner?.close()
        }

        return retJson
    }

    @JvmStatic
    fun getCurrentConfig(assetManager: AssetManager): JSONObject {
        return try {
            val sharedPrefManager = SharedPrefManager.getInstance()
            val lastSyncConfig = sharedPrefManager.lastSyncConfig

            // Any non-empty stored string is used even if it is invalid, and its parse error is
            // handled by the catch below.
            if (lastSyncConfig.isNotEmpty()) {
                Log.i(TAG, "We have previous Arcus config, reusing that")
                JSONObject(lastSyncConfig)
            } else {
                Log.i(TAG, "Using the arcus config from the app's assets")
                readJsonFromAsset(assetManager, "defaultConfig.json")
            }
        } catch (e: Exception) {
            // Any failure, including malformed stored JSON, falls back to the asset, and an empty
            // object is returned only if that also fails, so callers never get an exception.
            if (e is IOException)
                Log.e(TAG, "Encountered IO Exception when reading file")
            else if (e is JSONException)
                Log.e(TAG, "Encountered JSON Exception when reading file")
            try {
                readJsonFromAsset(assetManager, "defaultConfig.json")
            } catch (assetError: Exception) {
                Log.e(TAG, "Encountered Exception when reading the asset config")
                JSONObject()
            }
        }
    }
}
