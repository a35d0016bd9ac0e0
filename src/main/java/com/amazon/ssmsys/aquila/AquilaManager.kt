/*
 * Runs one network-measurement experiment for a WorkManager worker. It refreshes cloud
 * configuration for run limits, the endpoint and the homework id, then builds a request body from
 * the signed-in account. That body is posted to the endpoint, and the response becomes a launch
 * string for the NZ player, which runs under a timeout. A single instance is created by init and
 * read through instance. isTestRunning blocks overlapping runs, and stop cancels every queued
 * Volley request and the player collection; cleanup, jobCancelled and each caught error in
 * startExperiment reach it.
 */
package com.amazon.ssmsys.aquila

import android.content.Context
import android.provider.Settings

import androidx.work.ListenableWorker
import androidx.work.WorkManager

import com.amazon.identity.auth.device.api.CustomerAttributeStore
import com.amazon.identity.auth.device.api.MAPAccountManager
import com.amazon.identity.auth.device.api.MAPCallbackErrorException
import com.amazon.identity.auth.device.api.TokenManagement
import com.amazon.ssmsys.SharedPrefManager
import com.amazon.ssmsys.cloudconfig.ArcusManager
import com.amazon.ssmsys.cloudconfig.ArcusSyncWorker
import com.amazon.ssmsys.utils.Log
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.VolleyError
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.RequestFuture
import com.android.volley.toolbox.Volley
import com.pelletor.player.NzPlayerLatencyMetricsCallback
import com.pelletor.player.NzPlayerLatencyMetricsManager

import java.util.UUID
import java.util.concurrent.ExecutionException
import java.util.concurrent.TimeUnit

import kotlin.coroutines.resume

import kotlinx.coroutines.isActive
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeout

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class AquilaManager(private val context: Context) {

    companion object {

        /**
         * Volatile so an instance written by init on one thread is seen by threads calling
         * instance.
         */
        @Volatile
        private var aquilaManager: AquilaManager? = null

        var TAG: String = AquilaManager::class.java.simpleName

        /**
         * A call made after an instance already exists does nothing; the instance keeps the
         * application context, not the caller's context.
         */
        @JvmStatic
        fun init(context: Context) {
            if (aquilaManager == null) {
                synchronized(this) {
                    aquilaManager = AquilaManager(context.applicationContext)
                }
            }
        }

        /**
         * Returns null until init has run.
         */
        fun instance(): AquilaManager? {
            return aquilaManager
        }

        /**
         * Keys naming fields of the request body sent to the endpoint and of its JSON response.
         */
        private const val KEY_DIRECTED_ID = "DirectedID"
        private const val KEY_ACCESS_TOKEN = "AccessToken"
        private const val KEY_DSN = "DeviceSerialNumber"
        private const val KEY_DEVICE_TYPE = "DeviceType"
        private const val KEY_PFM = "com.amazon.dcp.sso.property.account.pfm"
        private const val KEY_COR = "com.amazon.dcp.sso.property.account.cor"
        private const val KEY_S3_PUB_KEY = "S3PublicKey"
        private const val KEY_VERSION = "Version"
        private const val KEY_SESSION_ID = "SessionID"
        private const val KEY_FOS_DATA = "FosData"
        private const val KEY_GEO_SERVER_URL = "GeoServerUrlDomain"
        private const val KEY_AQUILA_SYSTEM_COUNTER = "SystemCounter"
        private const val KEY_UNIX_TIMESTAMP = "UnixTime"
        private const val KEY_NZMANAGER_URL = "Url"
        private const val KEY_HOST_NAME = "HostName"
        private const val KEY_SECURITY_KEY = "SecurityKey"


        /**
         * Fixed values put into every request body.
         */
        private const val VAL_S3_PUB_KEY = "HHLC key"
        private const val VAL_VERSION = "v1"

        /**
         * Per-attempt timeout in milliseconds for DefaultRetryPolicy; the whole wait in
         * connectToAstrite is capped separately at one minute.
         */
        private const val ASTRITE_HTTP_TIMEOUT_MS = 10000
        /**
         * Header read from an error response to find a redirect target.
         */
        private const val ASTRITE_REDIRECTION_HEADER = "Location"
        private const val LATENCY_APP_ASIN = "ape5"
        /**
         * Settings.Global key; its value goes into the request body only when it is non-empty.
         */
        private const val GEO_SERVER_URL_SETTING = "aquila_geo_server_url"
    }

    /**
     * Null until a cloud config has loaded; start returns failure while it is null.
     */
    private var frequencyValidator: FrequencyValidator? = null
    /**
     * Set at the top of startExperiment; cleared by stop or once the player reports a result.
     */
    private var isTestRunning: Boolean = false
    /**
     * Zero until config loads, and withTimeout with zero milliseconds times out at once.
     */
    private var runDurationSeconds: Int = 0

    private var homeWorkId: String = ""
    /**
     * Endpoint from config; launcherUrl is the string built from its response.
     */
    private var astriteUrl: String = ""
    private var launcherUrl: String = ""

    /**
     * One shared queue, so stop can cancel every outstanding request in one call.
     */
    private val queue: RequestQueue = Volley.newRequestQueue(context.applicationContext)

    /**
     * A JSON error here is only logged, leaving fields at their defaults until start refreshes
     * again.
     */
    init {
        try {
            refreshFrequencies()
        } catch (e: JSONException) {
            Log.e(TAG, "Unable to fetch freq from config")
        }
    }

    /**
     * Yields null rather than false when no config has loaded.
     */
    fun shouldReschedule() = frequencyValidator?.canRunExperiment()

    /**
     * Does nothing when there is no ArcusManager or config; otherwise it builds a new
     * FrequencyValidator on every call. The stored id is compared before it is overwritten, so a
     * change is reported once: stored "A" and config "B" notifies and stores "B", and the next
     * refresh finds them equal.
     */
    @Throws(JSONException::class)
    private fun refreshFrequencies() {
        val arcusManager = ArcusManager.getArcusManager()
        arcusManager?.getCloudConfig()?.let { config ->
            val runIntervalItems = config.runInterval

            frequencyValidator = FrequencyValidator(config)
            astriteUrl = config.astriteUrl

            val sharedPrefManager = SharedPrefManager.getInstance()
            if (!sharedPrefManager.homeWorkId.equals(config.homeworkId)) {
                // Notify FrequencyValidator of homeworkId change
                frequencyValidator?.homeworkIdChanged(config.homeworkId)
            }
            sharedPrefManager.homeWorkId = config.homeworkId
            homeWorkId = config.homeworkId

            runDurationSeconds = runIntervalItems.runDurationSeconds
        }
    }

    /*
      Runs the NZ player until its callback reports a result, bounded by the configured
      run duration.
       */
    suspend fun startNzPlayer(): Boolean {
        Log.d(TAG, "Starting Nz player for $runDurationSeconds seconds")
        // The run duration is converted to milliseconds, for example 120 s gives 120000 ms. If
        // neither callback fires in time, withTimeout throws TimeoutCancellationException, which
        // is an IllegalStateException and is caught in startExperiment.
        return withTimeout(runDurationSeconds * 1000L) {
            // Suspends until a callback resumes it; launcherUrl must already hold the string built
            // by connectToAstrite.
            suspendCancellableCoroutine<Boolean> { continuation ->
                NzPlayerLatencyMetricsManager.startLatencyMetricsCollection(context, launcherUrl,
                        object : NzPlayerLatencyMetricsCallback {
                    override fun onSuccess() {
                        Log.d(TAG, "Success, completed NZ player run")
                        // Resume only while the timeout scope is still active
                        if (isActive) continuation.resume(true)
                    }

                    // Resuming with false makes startExperiment return retry.
                    override fun onFailure(error: Int, errorString: String) {
                        Log.wtf(TAG, "Failure error=$error reason=$errorString isActive=$isActive")
                        if (isActive) continuation.resume(false)
                    }
                })
            }.also {
                Log.d(TAG, "Continuation completed value is $it")
            }
        }
    }

    /**
     * Stops only when a run is marked active.
     */
    fun cleanup() {
        Log.d(TAG, "Cleanup requested")
        if (isTestRunning) {
            Log.d(TAG, "Still running, requesting a stop")
            stop()
        }
    }

    /**
     * Stops unconditionally, even if no run is marked active.
     */
    fun jobCancelled() {
        Log.d(TAG, "Job cancelled")
        stop()
    }

    /**
     * Config is refreshed before each run so new limits apply. A JSON error gives retry and a
     * missing validator gives failure. When the validator refuses a run the result is success, so
     * the worker is not retried; otherwise startExperiment decides.
     */
    suspend fun start(): ListenableWorker.Result {

        Log.d(TAG, "Starting exp")
        try {
            refreshFrequencies()
        } catch (e: JSONException) {
            Log.wtf(TAG, "Error parsing JSON config", e)
            return ListenableWorker.Result.retry()
        }
        // Without a FrequencyValidator the experiment cannot run, so the work fails.
        val frequencyValidator = this.frequencyValidator ?: return ListenableWorker.Result.failure()
        if (!frequencyValidator.canRunExperiment()) {
            return ListenableWorker.Result.success()
        }
        Log.d(TAG, "Starting exp")
        return startExperiment()
    }

    /**
     * Does nothing unless a run is marked active. It cancels the three unique works by name, then
     * passes the current config to ArcusSyncWorker.handleArcusConfigSync; it does not call stop.
     */
    fun cancelExperiment() {
        if (!isTestRunning) {
            Log.d(TAG, "No running experiment, no need to cancel again")
            return
        }
        Log.d(TAG, "Canceling work Request")
        with(WorkManager.getInstance(context.applicationContext)) {
            cancelUniqueWork("NSA-Worker")
            cancelUniqueWork("NSA-Worker-one-time-delay")
            cancelUniqueWork("NSA-Worker-idle-time-delay")

            ArcusManager.getArcusManager()?.getCloudConfig()?.let {
                ArcusSyncWorker.handleArcusConfigSync(it, context)
            }
        }
        Log.d(TAG, "Completed cancel & rescheduled other job")
    }

    private fun stop() {
        Log.d(TAG, "Stopping exp")
        // The predicate accepts every request, so any pending endpoint call is cancelled too.
        queue.cancelAll { true }

        NzPlayerLatencyMetricsManager.stopLatencyMetricsCollection(context)
        isTestRunning = false
    }

    /**
     * Each get call waits for its MAP result before the body is built. FosData carries a
     * one-element JSON array serialized to a string, not a nested array. The logged copy is made
     * by reparsing the serialized body, so removing the token from it leaves the returned body
     * intact.
     */
    @Throws(MAPCallbackErrorException::class, JSONException::class)
    private fun setupMapToken(): JSONObject {
        Log.d(TAG, "Getting MAP tokens")
        val jsonBody = JSONObject()

        val infoFosData = JSONObject()

        val geoServerUrl: String? = Settings.Global.getString(context.contentResolver, GEO_SERVER_URL_SETTING)

        /*
            Use the MAP account and customer attributes to get directedId, tokens, device metrics etc.
         */
        val mapAccountManager = MAPAccountManager(context)
        val casStore = CustomerAttributeStore.getInstance(context)
        val tokenManagement = TokenManagement(context)
        val mainAccount = mapAccountManager.account
        // Milliseconds since the epoch.
        infoFosData.put(KEY_UNIX_TIMESTAMP, System.currentTimeMillis())
        infoFosData.put(KEY_PFM, CustomerAttributeStore.getValueOrAttributeDefault(
            casStore.getAttribute(mainAccount, "PFM", null).get()
        ))
        infoFosData.put(KEY_COR, CustomerAttributeStore.getValueOrAttributeDefault(
            casStore.getAttribute(mainAccount, "COR", null).get()
        ))
        infoFosData.put(KEY_AQUILA_SYSTEM_COUNTER, SharedPrefManager.getInstance().aquilaSystemCounter)

        // The account value returned by MAPAccountManager is sent as the directed id.
        jsonBody.put(KEY_DIRECTED_ID, mainAccount)

        // The token string is read from the result bundle under "value_key".
        jsonBody.put(KEY_ACCESS_TOKEN, tokenManagement.getToken(
            mainAccount,
            "com.amazon.dcp.sso.token.oauth.amazon.access_token",
            null,
            null).get().getString("value_key"))
        jsonBody.put(KEY_DSN, CustomerAttributeStore.getValueOrAttributeDefault(
            casStore.getAttribute(mainAccount, "com.amazon.dcp.sso.token.device.deviceserialname", null).get())
        )
        jsonBody.put(KEY_DEVICE_TYPE, CustomerAttributeStore.getValueOrAttributeDefault(
            casStore.getAttribute(mainAccount, "com.amazon.dcp.sso.token.devicedevicetype", null).get())
        )

        jsonBody.put(KEY_S3_PUB_KEY, VAL_S3_PUB_KEY)
        jsonBody.put(KEY_VERSION, VAL_VERSION)

        // A 36-character UUID becomes 32 hex characters once its four dashes are removed.
        jsonBody.put(KEY_SESSION_ID, UUID.randomUUID().toString().replace("-", ""))
        jsonBody.put(KEY_FOS_DATA, JSONArray().put(infoFosData).toString())
        if (!geoServerUrl.isNullOrEmpty()) {
            jsonBody.put(KEY_GEO_SERVER_URL, geoServerUrl)
        }

        // Keep the access token out of the log
        val loggedBody = JSONObject(jsonBody.toString())
        loggedBody.remove(KEY_ACCESS_TOKEN)
        Log.d(TAG, "JSON Request: " + loggedBody.toString(4))
        return jsonBody
    }

    /**
     * Blocks for up to one minute on a POST whose future serves as both the success and the error
     * listener. With Url "u", SecurityKey "k" and HostName "h", the launch string becomes
     * "u?app=ape5 -oidsec k -sslall -geourl h". Volley errors arrive wrapped in
     * ExecutionException.
     */
    private fun connectToAstrite(
        jsonRequestObj: JSONObject,
        astriteUrl: String,
        firstCall: Boolean = true
    ): String {

        Log.d(TAG, "AstriteUrl=$astriteUrl firstCall=$firstCall")

        val future = RequestFuture.newFuture<JSONObject>()

        val reqObj = JsonObjectRequest(
            Request.Method.POST, astriteUrl, jsonRequestObj, future, future
        )
        // 10 s per attempt, with Volley's default retry count and backoff.
        reqObj.retryPolicy = DefaultRetryPolicy(
            ASTRITE_HTTP_TIMEOUT_MS,
            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
        queue.add(reqObj)
        try {
            val response = future[1, TimeUnit.MINUTES]
            // Keep the security key out of the log
            val loggedResponse = JSONObject(response.toString())
            loggedResponse.remove(KEY_SECURITY_KEY)
            Log.d(TAG, "JSON Response: " + loggedResponse.toString(4))

            launcherUrl = response.getString(KEY_NZMANAGER_URL) + "?app=" + LATENCY_APP_ASIN +
                    " -oidsec " + response.getString(KEY_SECURITY_KEY) +
                    " -sslall -geourl " + response.getString(KEY_HOST_NAME)

            // Masks the security key wherever it appears in the logged launch string.
            Log.d(TAG, "LauncherUrl: " + launcherUrl.replace(response.getString(KEY_SECURITY_KEY), "***"))
        } catch (e: ExecutionException) {
            val volleyException = e.cause
            if (volleyException is VolleyError && volleyException.networkResponse != null) {
                // A redirect is followed once, to the url in the Location header
                val location = volleyException.networkResponse.headers?.get(ASTRITE_REDIRECTION_HEADER)
                // Only the first call may follow a redirect, so a second redirect is rethrown
                // instead of recursing further.
                if (!location.isNullOrEmpty() && firstCall) {
                    // The nested call also sets launcherUrl itself before returning it.
                    launcherUrl = connectToAstrite(jsonRequestObj, location, false)
                } else {
                    throw e
                }
            } else {
                throw e
            }
        }
        return launcherUrl
    }

    /**
     * Returns retry while another run is marked active. A successful player run returns success,
     * and a failed one returns retry. Each caught exception calls stop and falls through to retry.
     */
    suspend fun startExperiment(): ListenableWorker.Result {

        if (isTestRunning) {
            Log.d(TAG, "Test already running, retry later")
            return ListenableWorker.Result.retry()
        }
        isTestRunning = true
        try {
            Log.d(TAG, "Getting MAP tokens")
            // The body is built before the endpoint call, so a MAP or JSON error stops the run
            // before any request is queued.
            launcherUrl = connectToAstrite(setupMapToken(), astriteUrl)

            /**
             * Run the NzPlayer for the duration given by the Cloud Configuration.
             */

            val testCompletedSuccessfully = startNzPlayer()

            return if (testCompletedSuccessfully) {
                // Completion is recorded only on success, so the validator counts finished runs
                // only.
                frequencyValidator?.completedExperiment()
                isTestRunning = false
                ListenableWorker.Result.success()
            } else {
                isTestRunning = false
                ListenableWorker.Result.retry()
            }
        } catch (e: MAPCallbackErrorException) {
            stop()
            // The error code is read from the exception's bundle.
            val errorCode = e.errorBundle.getInt("error_code_key")
            Log.wtf(TAG, "MAP exception code: $errorCode", e)
        } catch (e: JSONException) {
            stop()
            Log.wtf(TAG, "Incorrect JSON setup - re-verify", e)
        } catch (e: IllegalStateException) {
            stop()
            Log.wtf(TAG, "Illegal state encountered", e)
        } catch (e: ExecutionException) {
            stop()
            Log.wtf(TAG, "Error connecting to Astrite", e)
        }
        return ListenableWorker.Result.retry()
    }
}
