/*
 * Keeps one process-wide remote configuration manager for the app, seeded with a default config
 * read from the app's assets. It exposes that configuration as raw JSON or as a CloudConfigData.
 * init must run before getArcusManager returns anything but null. syncConfig fetches at most once
 * a day unless forced. Its result updates currentConfig and lastSyncTime, and both are also saved
 * through SharedPrefManager. setupArcusAttributes and addOverrideConfig feed account attributes
 * and local overrides into the same manager.
 */
package com.amazon.ssmsys.cloudconfig

import android.content.Context
import com.amazon.identity.auth.device.api.CustomerAttributeStore
import com.amazon.identity.auth.device.api.MAPAccountManager
import com.amazon.ssmsys.SharedPrefManager
import com.amazon.ssmsys.data.CloudConfigData
import com.amazon.ssmsys.utils.FileUtils
import com.amazon.ssmsys.utils.Log
import com.amazonaws.mobileconnectors.remoteconfiguration.Configuration
import com.amazonaws.mobileconnectors.remoteconfiguration.ConfigurationSyncCallback
import com.amazonaws.mobileconnectors.remoteconfiguration.RemoteConfigurationManager
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import org.json.JSONObject

class ArcusManager(context: Context) {

    private var remoteConfigurationManager: RemoteConfigurationManager
    /**
     * The field starts at 0 in each new process, so reads fall back to the stored preference until
     * a sync sets it. For example, with field 0 and a stored 1000, every read returns 1000.
     */
    private var lastSyncTime: Long = 0L
        set(value) {
            SharedPrefManager.getInstance().setLastSyncTime(value)
            field = value
        }
        get() {
            if (field != 0L)
                return field
            else
                return SharedPrefManager.getInstance().getLastSyncTime()
        }
    /**
     * The initializer bypasses the setter, so the asset default is not written to preferences;
     * only later assignments from a sync are saved.
     */
    var currentConfig: JSONObject = FileUtils.getCurrentConfig(context.assets)
        set(value) {
            field = value
            SharedPrefManager.getInstance().setLastSyncConfig(value.toString())
        }

    companion object {
        private val TAG = ArcusManager::class.java.simpleName

        @Volatile
        private var arcusManager: ArcusManager? = null

        @JvmStatic
        fun getArcusManager(): ArcusManager? = arcusManager

        private const val ARCUS_APP_ID = "arn:aws:remote-config:us-west-2:000000000000:appConfig:YOUR_APP_CONFIG_ID"

        @JvmStatic
        fun init(context: Context) {
            // Creates the instance only when none exists yet, and passes the application context
            // so the singleton does not hold a shorter-lived context.
            if (arcusManager == null) {
                synchronized(this) {
                    arcusManager = ArcusManager(context.applicationContext)
                }
            }
        }

        /**
         * Builds a manager for the given app id and sets defaultConfig as its default
         * configuration before createOrGet.
         */
        fun createOrGetConfigManager(
            context: Context,
            appConfigId: String,
            defaultConfig: JSONObject
        ): RemoteConfigurationManager {
            return RemoteConfigurationManager.forAppId(
                context.applicationContext,
                appConfigId
            ).withDefaultConfiguration(defaultConfig)
                .createOrGet()
        }

        //Attributes Keys
        private const val PFM: String = "PFM"
        private const val COR: String = "COR"
        private const val DEVICE_TYPE: String = "DT"
    }

    init {
        Log.i(TAG, "Initializing ArcusManager")
        // Property initializers run in declaration order, so currentConfig is already loaded here
        // and can serve as the default configuration.
        remoteConfigurationManager = createOrGetConfigManager(context, ARCUS_APP_ID, currentConfig)
    }

    // Sync at most once a day (86400000 ms) unless never synced
    val shouldSync: Boolean
        get() = lastSyncTime == 0L || System.currentTimeMillis() - lastSyncTime >= 86400000L


    /**
     * Gson serializes the whole data object, and the result replaces the manager's configuration.
     * Later getCloudConfig and getCurrentArcusConfig calls read these values.
     */
    fun addOverrideConfig(configData: CloudConfigData) {
        var json = Gson().toJson(configData, CloudConfigData::class.java)
        Log.d(TAG, json)
        remoteConfigurationManager.overwriteConfiguration(JSONObject(json))
    }

    /**
     * Each getAttribute(...).get() blocks until that value is available. The three values are then
     * added under the short keys PFM, COR and DT.
     */
    suspend fun setupArcusAttributes(context: Context) {
        val customerAttributeStore = CustomerAttributeStore.getInstance(context)
        val mapAccountManager = MAPAccountManager(context)
        val account = mapAccountManager.account
        val pfm = CustomerAttributeStore.getValueOrAttributeDefault(
            customerAttributeStore.getAttribute(
                account,
                "PFM",
                null
            ).get()
        )
        val cor = CustomerAttributeStore.getValueOrAttributeDefault(
            customerAttributeStore.getAttribute(
                account,
                "COR",
                null
            ).get()
        )
        val devicetype = CustomerAttributeStore.getValueOrAttributeDefault(
            customerAttributeStore.getAttribute(
                account,
                "com.amazon.dcp.sso.token.devicedevicetype",
                null
            ).get()
        )
        val attributes = remoteConfigurationManager.openAttributes()
        attributes.addAttribute(
            PFM,
            pfm
        )
        attributes.addAttribute(COR, cor)
        attributes.addAttribute(DEVICE_TYPE, devicetype)
        Log.d(TAG, "pfm " + pfm + " cor " + cor + " DT " + devicetype)
    }

    /**
     * Wraps the callback-based sync in a suspending call, and every callback path resumes the
     * continuation with a JSON string. For example, if the last sync was 25 hours ago it syncs; if
     * it was 2 hours ago and isForced is false, it returns currentConfig at once.
     */
    suspend fun syncConfig(isForced: Boolean = false): String {
        return suspendCoroutine { continuation ->
            Log.i(TAG, "Syncing Arcus config")
            if (shouldSync || isForced) {
                remoteConfigurationManager.sync(object : ConfigurationSyncCallback {
                        override fun onConfigurationModified(syncedConfig: Configuration) {
                            Log.i(TAG, "Configuration has been synced")
                            Log.d(
                                TAG,
                                syncedConfig.asJsonString
                            )
                            // Assigning through the setter also saves the new config to
                            // preferences.
                            currentConfig = syncedConfig.asJsonObject
                            lastSyncTime = System.currentTimeMillis()
                            continuation.resume(syncedConfig.asJsonString)
                        }

                        override fun onConfigurationUnmodified(config: Configuration) {
                            Log.i(TAG, "Configuration is same")
                            Log.d(
                                TAG,
                                config.asJsonString
                            )
                            // Record the time that the configuration were last synced
                            lastSyncTime = System.currentTimeMillis()
                            continuation.resume(config.asJsonString)
                        }

                        // lastSyncTime is left unchanged here, so the next call tries to sync
                        // again instead of waiting a day.
                        override fun onThrottle(throttleMilliSec: Long) {
                            Log.i(TAG, "Throttled by the BE")
                            Log.d(TAG, "wait for $throttleMilliSec ms")
                            continuation.resume(currentConfig.toString())
                        }

                        // The exception is not rethrown; the caller gets the last known config.
                        override fun onFailure(exc: Exception) {
                            Log.i(TAG, "Could not sync config")
                            continuation.resume(currentConfig.toString())
                        }
                    })
            } else {
                continuation.resume(currentConfig.toString())
            }
        }
    }

    /**
     * Reads the manager's live configuration, which includes any override from addOverrideConfig,
     * unlike currentConfig.
     */
    fun getCurrentArcusConfig(): JSONObject = remoteConfigurationManager.openConfiguration().asJsonObject

    fun shouldRegisterMediaPlayback() = getCloudConfig().stopOnMediaPlay

    fun getCloudConfig():CloudConfigData {
        return try {
            val gson = Gson()
            gson.fromJson<CloudConfigData>(
                remoteConfigurationManager.openConfiguration().asJsonString,
                CloudConfigData::class.java
            )
        } catch (jse: JsonSyntaxException) {
            // Malformed JSON falls back to a default-constructed CloudConfigData instead of
            // throwing.
            Log.wtf(TAG, "Invalid JSON Syntax received from Arcus Config")
            CloudConfigData()
        }
    }

}
