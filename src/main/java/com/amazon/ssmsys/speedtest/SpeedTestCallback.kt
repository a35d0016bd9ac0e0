/*
 * Receives speed-test events: start, periodic latency and throughput status, a joined error
 * message, or final results that may be null.
 */
package com.amazon.ssmsys.speedtest

interface SpeedTestCallback {

    fun onSpeedTestStarted()
    fun onSpeedTestLatencyStatus(latency: SpeedTestResult)
    fun onSpeedTestDownloadStatus(downloadThroughput: SpeedTestResult)
    fun onSpeedTestUploadStatus(uploadThroughput: SpeedTestResult)
    fun onSpeedTestError(errorMsg: String)
    fun onSpeedTestDone(latency: SpeedTestResult?, downloadThroughput: SpeedTestResult?)

}
