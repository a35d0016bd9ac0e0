package com.amazon.ssmsys

/**
 * BUCKET_DURATION evaluates to 1000000000, the same value as S_TO_NS; the backoff and boot delay
 * values are in minutes.
 */
internal object Constant {

    /**
     *  Backoff time in minutes for retried work
     */
    const val BACKOFF_TIME_MINUTES = 60L

    /**
     * Initial delay in minutes for a one time work scheduled without a delay.
     */
    const val AGGRESSIVE_RANDOM_BOOT_DELAY_MINS = 2L

    /**
     * Factor for converting seconds to nanoseconds.
     */
    internal const val S_TO_NS = 1000000000L

    /**
     * Length of the time bucket to hold the entry
     */
    internal const val BUCKET_DURATION = 10 * 100000000L

    /**
     * Default zero value.
     */
    internal const val ZERO = 0

    /**
     * Default file name for arcus file
     */
    internal const val DEFAULT_ARCUS_CONFIG_FILENAME = "defaultConfig.json"
}
