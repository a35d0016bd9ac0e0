/*
 * Decides whether an experiment may run, using limits from the cloud config: a total cap for the
 * current homework id, plus caps per calendar day, week and month. Every counter and last-seen
 * calendar marker is read and written through SharedPrefManager on each access, so the counts
 * persist across instances. Construction zeroes the counts when the stored homework id differs
 * from the config's. Callers ask canRunExperiment before a run and call completedExperiment
 * afterwards, which increments every counter.
 */
package com.amazon.ssmsys.aquila

import com.amazon.ssmsys.SharedPrefManager
import com.amazon.ssmsys.data.CloudConfigData
import com.amazon.ssmsys.utils.Log
import java.util.Calendar

class FrequencyValidator(cloudConfigData: CloudConfigData) {
    companion object {
        private val TAG = FrequencyValidator::class.java.simpleName
    }

    private val maxRunPerDay = cloudConfigData.runInterval.perDay
    private val maxRunPerWeek = cloudConfigData.runInterval.perWeek
    private val maxRunPerMonth = cloudConfigData.runInterval.perMonth

    private val maxRunCount = cloudConfigData.maxRunCount

    init {
        // When the persisted id differs from the config's, the run budget restarts at zero for the
        // new homework id.
        if (homeWorkId != cloudConfigData.homeworkId) {
            Log.d(TAG, "New HW id received, resetting intervals")
            homeworkIdChanged(cloudConfigData.homeworkId)
        }
    }

    fun canRunExperiment() : Boolean {
        // The total cap is checked before any period rollover. For example, with maxRunCount 5 and
        // 5 completed runs this returns false whatever the period counters hold.
        if (noOfExpForHwId >= maxRunCount) {
            Log.d(TAG,"No of exp for HW id is exceeding limit, cannot perform experiment")
            return false
        }
        val currCal = Calendar.getInstance()
        val currWeek = currCal.get(Calendar.WEEK_OF_YEAR)
        val currDayOfYear = currCal.get(Calendar.DAY_OF_YEAR)
        val currMonth = currCal.get(Calendar.MONTH)

        // Each stored marker is compared with the current value. On a mismatch the counter is
        // zeroed and the marker is updated. These writes persist even when the method then returns
        // false.
        if(lastRanDayOfYear != currDayOfYear) {
            lastRanDayOfYear = currDayOfYear
            noOfRunsInDay = 0
        }
        if(lastRanWeekOfYear != currWeek) {
            lastRanWeekOfYear = currWeek
            noOfRunsInWeek = 0
        }
        if(lastRanMonthOfYear != currMonth) {
            lastRanMonthOfYear = currMonth
            noOfRunsInMonth = 0
        }
        // The comparison is strict. With maxRunPerDay 2 and two runs today, day is false. A limit
        // of 0 blocks every run.
        val day = (noOfRunsInDay < maxRunPerDay)
        val week = (noOfRunsInWeek < maxRunPerWeek)
        val month = (noOfRunsInMonth < maxRunPerMonth)
        Log.d(TAG, " ${day} ${week} ${month}")
        return (day && week && month)
    }


    /**
     * Increments without rechecking any limit. The period counters count against the markers last
     * stored by canRunExperiment. aquilaSystemCounter is not reset by homeworkIdChanged.
     */
    fun completedExperiment() {
        Log.d(TAG, "Experiment has been completed")
        ++noOfRunsInDay
        ++noOfRunsInWeek
        ++noOfRunsInMonth
        SharedPrefManager.getInstance().aquilaSystemCounter = SharedPrefManager.getInstance().aquilaSystemCounter + 1
        ++noOfExpForHwId //Increase count of total runs
    }

    /**
     * Zeroes only the counters. The lastRan markers stay as they were, so the next
     * canRunExperiment still compares against them.
     */
    fun homeworkIdChanged(newHWId : String) {
        Log.d(TAG, "New HW id received, resetting intervals")
        noOfRunsInDay = 0
        noOfRunsInWeek = 0
        noOfRunsInMonth = 0
        //reset count
        noOfExpForHwId = 0
        //Set new HW id to indicate count corresponds to this particular ID
        homeWorkId = newHWId
    }

    /**
     * There is no backing field. Each get and set goes straight to
     * SharedPrefManager.getInstance().
     */
    private var lastRanDayOfYear : Int
        get() = SharedPrefManager.getInstance().lastRanDayOfTheYear
        set(value) = SharedPrefManager.getInstance().setLastRanDayOfTheYear(value)
    private var noOfRunsInDay : Int
        get() = SharedPrefManager.getInstance().noOfRunsPerDay
        set(value) = SharedPrefManager.getInstance().setNoOfRunsPerDay(value)
    private var lastRanWeekOfYear : Int
        get() = SharedPrefManager.getInstance().lastRanWeekOfTheYear
        set(value) = SharedPrefManager.getInstance().setLastRanWeekOfTheYear(value)
    private var noOfRunsInWeek : Int
        get() = SharedPrefManager.getInstance().noOfRunsPerWeek
        set(value) = SharedPrefManager.getInstance().setNoOfRunsPerWeek(value)
    private var lastRanMonthOfYear : Int
        get() = SharedPrefManager.getInstance().lastRanMonthOfTheYear
        set(value) = SharedPrefManager.getInstance().setLastRanMonthOfTheYear(value)
    private var noOfRunsInMonth : Int
        get() = SharedPrefManager.getInstance().noOfRunsPerMonth
        set(value) = SharedPrefManager.getInstance().setNoOfRunsPerMonth(value)

    private var noOfExpForHwId : Int
        get() = SharedPrefManager.getInstance().numberOfExperimentForHomeworkId
        set(value) = SharedPrefManager.getInstance().setNumberOfExperimentForHomeworkId(value)

    private var homeWorkId : String
        get() = SharedPrefManager.getInstance().homeWorkId
        set(value) = SharedPrefManager.getInstance().setHomeWorkId(value)
}
