package com.amazon.ssmsys.data

import com.amazon.ssmsys.utils.Log
import com.google.gson.annotations.SerializedName
import java.util.Calendar
import java.util.Date

/**
 * Schedule settings for a run: the run type, the times of day to run at and the run limits
 */
data class RunInterval(
    @SerializedName("run_type")
    var type: RunType = RunType.RANDOM,

    @SerializedName("time_to_run")
    var timeToRun: List<String> = ArrayList(),

    @SerializedName("run_duration_seconds")
    var runDurationSeconds: Int = 0,

    @SerializedName("per_day")
    var perDay: Int = 0,

    @SerializedName("per_week")
    var perWeek: Int = 0,

    @SerializedName("per_month")
    var perMonth: Int = 0,
) {
    /**
     * return the delay until next run, or -1 if no valid time is configured
     */
    fun getRunDelay(): Long {
        // Sorting by hour, minute and second lets the first future time be the nearest one, and
        // list[0] tomorrow's earliest.
        val list = convertToDateList().sortedWith(compareBy({ it.first }, { it.second }, { it.third }))
        if (list.isEmpty()) {
            // Reached when timeToRun is empty or its first entry cannot be parsed.
            return -1
        }
        val startTime = Calendar.getInstance().also {
            it.time = Date()
        }.also {
            Log.d(TAG, "Start time is ${it.time.time}")
        }

        list.forEach { triple ->
            val endTime: Calendar = Calendar.getInstance().also {
                it.time = startTime.time
            }.also {
                it.set(Calendar.HOUR_OF_DAY, triple.first)
                it.set(Calendar.MINUTE, triple.second)
                it.set(Calendar.SECOND, triple.third)
                it.set(Calendar.MILLISECOND, 0)
            }.also {
                Log.d(TAG, "End time is ${it.time.time}")
            }

            // Only a strictly later time counts, so a time equal to now runs tomorrow. At 14:00:00
            // with 09:00:00 and 18:30:00, the delay is 16,200,000 ms.
            if (endTime.time.time > startTime.time.time) {
                return (endTime.time.time) - startTime.time.time
            }
        }

        // This means option passed are past current 24 hours so next run will be tomorrow
        val endTime = Calendar.getInstance().also {
            it.time = Date()
        }.also {
            // At 20:00:00 the same times give tomorrow's 09:00:00, a delay of 46,800,000 ms.
            it.set(Calendar.DAY_OF_YEAR, it[Calendar.DAY_OF_YEAR] + 1)
        }.also {
            it.set(Calendar.HOUR_OF_DAY, list[0].first)
            it.set(Calendar.MINUTE, list[0].second)
            it.set(Calendar.SECOND, list[0].third)
        }.also {
            Log.d(TAG, "End time is ${it.time.time}")
        }
        return (endTime.time.time) - startTime.time.time
    }

    private fun convertToDateList(): List<Triple<Int, Int, Int>> {
        val list = ArrayList<Triple<Int, Int, Int>>()
        timeToRun.forEach {
            val splitData = it.split(":")
            // An entry with fewer than three colon-separated parts stops parsing, so only the
            // times before it are used.
            if (splitData.size < 3) {
                return list
            }
            try {
                list.add(
                    Triple(
                        Integer.parseInt(splitData[0]),
                        Integer.parseInt(splitData[1]),
                        Integer.parseInt(splitData[2])
                    )
                )
            } catch (ex: NumberFormatException) {
                // A non-numeric part likewise stops parsing at this entry.
                Log.e(TAG, "Invalid data sent through Arcus $it")
                return list
            }
        }
        Log.d(TAG, " $list")
        return list
    }

    companion object {
        private val TAG = RunInterval::class.java.simpleName
    }
}
