package com.amazon.ssmsys.speedtest

import android.util.Log
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap

private const val DEFAULT_TEST_DURATION = 20
private const val DEFAULT_TCP_SLOW_START_TIME = 4
private const val DEFAULT_PARALLEL_CONNECTIONS = 10
private const val LATENCY_REQUEST_COUNT = 30
private const val REPORT_PERIOD = 1000

/**
 * Run Speed-Test latency and download tests.
 * @param baseURL Speed-test server base URL.
 * @param maxDuration Limits the test duration in seconds (note: it has no effect on latency test).
 * @param testActivity Call-back interface for communication with test activity.
 * @param maxParallelConnections Maximum number of parallel http-connections (only used for download
 *  test).
 */
class SpeedTest(
        val baseURL:String,
        val maxDuration:Int = DEFAULT_TEST_DURATION,
        private val maxParallelConnections:Int = DEFAULT_PARALLEL_CONNECTIONS,
        private val tcpSlowStartDelay:Int = DEFAULT_TCP_SLOW_START_TIME,
        private val testActivity:SpeedTestCallback
) {
    companion object {
        private val TAG = SpeedTest::class.java.simpleName
        private const val NS_TO_MS = 1e-6f
        private const val BYTES_PER_NS_TO_MBPS = 8000.0f
    }

    enum class TestType {
        LATENCY_TEST,
        DOWNLOAD_THROUGHPUT_TEST,
        NONE
    }

    private var testType = TestType.NONE
    private var testQueue  = ArrayList<TestType>()
    var isStopped = true
    private var lastReportedTime:Long = 0

    // Test related data
    private val connectionList = Collections.synchronizedList(mutableListOf<SpeedTestConnection>())
    private val errorList = Collections.synchronizedList(mutableListOf<String>())
    private var _latency = SpeedTestResult()

    private val downloadThroughputBucket = ConcurrentHashMap<Long, Float>()
    private var testDownloadThroughputStartTime = 0L

    private val downloadThroughput: SpeedTestResult?
        get() = getThroughput(downloadThroughputBucket)
    
    private val latency: SpeedTestResult?
        get() {
            // Null until at least one latency sample has been recorded.
            if (_latency.count == 0L)
                return null
            return _latency
        }

    /**
     * Is running flag.
     */
    var isRunning = false
        private set

    /**
     * Start speed-test tasks as scheduled in test queue.
     * @param runLatencyTest if true latency test will run first.
     * @param runDownloadThroughputTest if true download throughput test will run after latency test.
     */
    fun start(runLatencyTest:Boolean, runDownloadThroughputTest:Boolean) {
        Log.d(TAG, "Starting tests " + runLatencyTest.toString() + " " + runDownloadThroughputTest.toString())
        // A second start while running is ignored; state is reset only for a new run.
        if (this.isRunning) {
            return
        }
        this.isRunning = true
        this.connectionList.clear()
        this.errorList.clear()
        this._latency = SpeedTestResult()
        this.downloadThroughputBucket.clear()
        if (runLatencyTest) {
            this.testQueue.add(TestType.LATENCY_TEST)
        }
        if (runDownloadThroughputTest) {
            this.testQueue.add(TestType.DOWNLOAD_THROUGHPUT_TEST)
        }

        if (this.testQueue.isNotEmpty()) {
            this.testActivity.onSpeedTestStarted()
            // Cleared before the first test starts: abort() and connectionEnded() ignore calls
            // while this is true, and a connection can end before completePendingTest() returns.
            this.isStopped = false
            this.completePendingTest()
        } else {
            // With nothing queued, the run ends at once; without errors it reports null latency
            // and throughput.
            this.speedTestFinished()
        }

    }

    /**
     * Abort the speed test if its running.
     * @param message Error message.
     */
    fun abort(message:String) {
        // Returns if already stopped, so an abort after finishing or a repeated abort does not
        // report twice.
        if (this.isStopped) {
            return
        }
        this.isStopped = true
        // A synchronized list must be locked by hand while iterating.
        synchronized(this.connectionList) {
            for (connection in this.connectionList) {
                connection.stop()
            }
        }
        // Recording the message makes speedTestFinished() report an error instead of results.
        this.handleError(message)
        this.testType = TestType.NONE
        this.testQueue.clear()
        this.speedTestFinished()
    }

    /**
     * Convert speed-test results to string.
     * @return string output of latency and download throughput values.
     */
    override fun toString(): String {
        return "${this.latency} ${this.downloadThroughput}"
    }

    /**
     * @hide Called internally by speed test connection to notify test end.
     * @param connection Speed test connection.
     */
    fun connectionEnded(connection:SpeedTestConnection) {
        Log.d(TAG, "Connection ended ${connection}")
        if (this.isStopped) {
            return
        }
        updateTestActivity()

        // Only the last connection to finish moves on to the next queued test. The queue's lock
        // waits out a test that is still adding its connections.
        synchronized(this.testQueue) {
            if (!areAllConnectionsDone()) {
                return
            }

            this.testType = TestType.NONE
            this.completePendingTest()
        }
    }

    /**
     * @hide Called internally by speed test connection to notify download throughput.
     * @param instanceId Speed test connection instanceId.
     * @param dataSize Number of bytes received in current sample.
     * @param endTime Time of the current sample.
     * @param startTime Previous time sample.
     */
    fun setDownloadThroughput(instanceId:Int, dataSize:Long, endTime:Long, startTime:Long) {
        this.setThroughput(dataSize.toFloat(), endTime, startTime, this.testDownloadThroughputStartTime, this.downloadThroughputBucket)
        this.updateTestActivity()
    }

    /**
     * @hide Called internally by speed test connection to notify latency.
     * @param instanceId Speed test connection instanceId.
     * @param latency Latency value to add to accumulator.
     */
    fun setLatency(instanceId:Int, latency:Long) {
        // Latency arrives in nanoseconds and is stored in milliseconds.
        this._latency.add(latency * NS_TO_MS)
        this.updateTestActivity()
    }

    /**
     * @hide Called internally by speed test connection to notify errors.
     * @param message Error message.
     */
    fun handleError(message:String) {
        // Duplicate messages are dropped, so parallel connections failing the same way report
        // once.
        synchronized(errorList) {
            for (error in errorList) {
                if (error == message) {
                    return
                }
            }
            this.errorList.add(message)
        }
    }

    /**
     * Takes and removes the first queued test and starts it. Only one test runs at a time, and the
     * queue order keeps latency before download. An empty queue finishes the run.
     */
    private fun completePendingTest() {
        synchronized(this.testQueue) {
            val it = this.testQueue.iterator()
            while (it.hasNext()) {
                val test = it.next()
                it.remove()
                Log.i(TAG, "Running test ${test.name}")
                this.testType = test
                when (test) {
                    TestType.LATENCY_TEST -> {
                        startLatencyTests()
                        return
                    }
                    TestType.DOWNLOAD_THROUGHPUT_TEST -> {
                        startDownloadThroughputTests()
                        return
                    }
                    else -> {}
                }
            }
            if (this.testQueue.isEmpty()) {
                speedTestFinished()
            }
        }
    }

    private fun startLatencyTests() {
        Log.i(TAG, "Running latency test")
        this.connectionList += SpeedTestConnection(this, 0).apply {
            runLatencyTest(LATENCY_REQUEST_COUNT)
        }
    }

    private fun startDownloadThroughputTests() {
        Log.i(TAG, "Running download test")
        // Reference time for bucket offsets and for discarding slow-start samples.
        this.testDownloadThroughputStartTime = System.nanoTime()
        repeat(this.maxParallelConnections) {
            // Download ids start at 1; id 0 is used by the latency connection.
            this.connectionList += SpeedTestConnection(this, it + 1).apply {
                runDownloadThroughputTest()
            }
        }
    }

    private fun speedTestFinished() {
        // The connections of a phase can end at the same moment, and each then finds no test
        // left: only the first of them reports the run.
        synchronized(this) {
            if (!this.isRunning) {
                return
            }
            this.connectionList.clear()
            this.isStopped = true
            this.isRunning = false
        }

        // Errors take precedence: if any were recorded, no results are delivered. Messages are
        // joined with CRLF.
        if (this.errorList.size > 0) {
            this.testActivity.onSpeedTestError(this.errorList.joinToString("\r\n"))
        } else {
            testActivity.onSpeedTestDone(this.latency, this.downloadThroughput)
        }
    }

    private fun areAllConnectionsDone():Boolean {
        synchronized(this.connectionList) {
            for (connection in this.connectionList) {
                if (connection.isActive) {
                    return false
                }
            }
        }
        return true
    }

    private fun updateTestActivity() {
        val ts = System.currentTimeMillis()

        // Progress is reported at most once per REPORT_PERIOD ms.
        if (ts - lastReportedTime < REPORT_PERIOD) {
            return
        }
        lastReportedTime = ts

        if (this.testType == TestType.LATENCY_TEST) {
            this.latency?.let {
                this.testActivity.onSpeedTestLatencyStatus(it)
            }
        }
        if (this.testType == TestType.DOWNLOAD_THROUGHPUT_TEST) {
            this.downloadThroughput?.let {
                this.testActivity.onSpeedTestDownloadStatus(it)
            }
        }
    }

    private fun setThroughput(
            size:Float,
            endTime:Long,
            startTime:Long,
            testStartTime:Long,
            throughputBucket:ConcurrentHashMap<Long, Float>) {
        // Seconds to nanoseconds, e.g. the default 20 s gives 2e10 ns.
        val maxDurationNs = (maxDuration * 1e9).toLong()
        val tcpSlowStartTimeNs = (tcpSlowStartDelay * 1e9).toLong()

        var sampleInterval = endTime - startTime
        var startOffset = startTime - testStartTime

        // Example: a 1000-byte sample from 4.6 s to 5.1 s after test start puts 800 bytes in
        // bucket 4 s and 200 in bucket 5 s.
        if (startOffset < tcpSlowStartTimeNs || endTime - testStartTime >= maxDurationNs) {
            //Discard samples during TCP slow start or past the test duration
            return
        }
        var remainingSize = size
        var currOffset = startOffset
        // Bucket keys are start offsets truncated to whole seconds in nanoseconds, e.g. 4.6e9
        // becomes 4e9. A zero-byte sample adds nothing.
        var bucketIndex = (startOffset / 1e9).toLong() * 1e9.toLong()
        // Spread the sample over one-second buckets in proportion to time spent in each
        while (remainingSize > 0) {
            val nextBucketOffset = bucketIndex + 1e9.toLong()
            val nextInterval = (nextBucketOffset - currOffset)
            val nextSize = remainingSize * (if (sampleInterval <= nextInterval) 1.0f else nextInterval.toFloat() / sampleInterval)
            throughputBucket.merge(bucketIndex, nextSize) { a, b -> a + b }
            remainingSize -= nextSize
            sampleInterval -= nextInterval
            currOffset += nextInterval
            bucketIndex = nextBucketOffset
        }
    }

    private fun getThroughput(throughputBucket:ConcurrentHashMap<Long, Float>): SpeedTestResult? {
        val speedResults = SpeedTestResult()

        // Fewer than three one-second buckets are reported as no result.
        if (throughputBucket.keys.size < 3) {
            return null
        }

        // Keys are sorted so the results are added in time order.
        val sortedThroughputBucket = throughputBucket.toList().sortedBy { (key, _) -> key }.toMap()
        for (bucket in sortedThroughputBucket) {
            // Each bucket holds the bytes of one second (1e9 ns), so bytes * 8000 / 1e9 gives
            // Mbit/s, e.g. 1,250,000 bytes = 10 Mbps.
            speedResults.add(bucket.value * BYTES_PER_NS_TO_MBPS / 1e9f)
        }
        return speedResults
    }
}
