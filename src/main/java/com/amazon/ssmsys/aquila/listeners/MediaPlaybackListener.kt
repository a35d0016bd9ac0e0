/*
 * Ties experiments to video playback through the AmazonMediaCodecLogger system service. A
 * registered listener cancels the current experiment through AquilaManager whenever a video
 * session starts. A static query reports whether any video session is active. Both static helpers
 * do nothing below API level N. They treat a missing service or a SecurityException as no
 * registration or as nothing playing.
 */
package com.amazon.ssmsys.aquila.listeners

import android.content.Context
import android.os.Build
import com.amazon.android.mediacodeclogger.AmazonMediaCodecLogger
import com.amazon.android.mediacodeclogger.VideoSessionInfo
import com.amazon.ssmsys.aquila.AquilaManager
import com.amazon.ssmsys.utils.Log

class MediaPlaybackListener : AmazonMediaCodecLogger.IVideoSessionListener {
    companion object {
        private val TAG = MediaPlaybackListener::class.java.simpleName
        /**
         * Each call registers a new listener instance with the service.
         */
        fun registerMediaPlaybackListener(context: Context) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                try {
                    val logger =
                        context.applicationContext.getSystemService(AmazonMediaCodecLogger::class.java)
                    logger?.registerVideoSessionListener(MediaPlaybackListener())
                    // A null service just logs false. Nothing is registered and no error is
                    // raised.
                    Log.d(TAG, "Media codec listener registered=${logger != null}")
                } catch (e: SecurityException) {
                    Log.e(TAG, "Permission not granted to register media playback")
                }
            }
        }

        fun isMediaPlayingCurrently(context: Context): Boolean {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                try {
                    val logger =
                        context.applicationContext.getSystemService(AmazonMediaCodecLogger::class.java)
                            logger?.let {
                                // getVideoSessionsWindowInfo is called twice, once for the log and
                                // once for the result. A non-empty window means media is playing.
                                Log.d(TAG, "Media playing?:${!logger.getVideoSessionsWindowInfo().isEmpty()}")
                                return !logger.getVideoSessionsWindowInfo().isEmpty()
                            }

                } catch (e: SecurityException) {
                    Log.e(TAG, "Not allowed to register media playback");
                }
            }
            // Reached on API levels below N, when the service is missing, or after a
            // SecurityException.
            return false
        }
    }

    override fun onVideoSessionStart(videoSessionInfo: VideoSessionInfo?) {
        Log.d(TAG, "Video started playing")
        // If instance() is null, nothing is cancelled.
        AquilaManager.instance()?.cancelExperiment()
    }

    override fun onVideoSessionStop(videoSessionInfo: VideoSessionInfo?) {
        // Stopping playback neither restarts nor reschedules an experiment.
        Log.d(TAG, "Video stopped playing")
    }


}
