/*
 * Accumulates a stream of float samples, keeping sum, sum of squares, count, extremes and the
 * latest value, so that mean and population standard deviation are derived without storing the
 * samples.
 */
package com.amazon.ssmsys.speedtest

import android.util.Log

data class SpeedTestResult(
    var min: Float = Float.MAX_VALUE,
    var max: Float = Float.MIN_VALUE,
    var sum: Float = 0.0f,
    var sumOfSquare: Float = 0.0f,
    var count: Long = 0,
    var lastValue: Float = 0.0f
) {

    companion object {
        private val TAG = SpeedTestResult::class.java.simpleName
    }

    fun add(data: Float) {
        // The log runs before the update, so it shows the statistics as they were before this
        // sample.
        Log.d(TAG, "$this $data")

        sum += data
        sumOfSquare += data * data
        count++
        min = Math.min(data, min)
        max = Math.max(data, max)
        lastValue = data
    }

    val average: Float
        get() = if (count == 0L) 0f else (sum / count)

    private val standardDeviation: Float
        get() {
            if (count == 0L) {
                return 0f
            }
            val mean = average
            // Variance is the mean of squares minus the squared mean; samples 2 and 4 give 20/2 −
            // 9 = 1, so the deviation is 1.
            return Math.sqrt((sumOfSquare / count - mean * mean).toDouble()).toFloat()
        }

    override fun toString(): String {
        return "Time: ${System.currentTimeMillis()} Mean: $average Standard Deviation: $standardDeviation " +
                "Max: $max Min: $min"
    }
}
