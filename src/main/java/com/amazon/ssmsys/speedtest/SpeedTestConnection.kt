/*
 * Runs one speed-test request sequence on its own thread and reports each measurement to the
 * owning SpeedTest. startTest spawns the thread, which either times repeated HEAD requests around
 * getInputStream, or streams one GET body while timing each skip and adapting the skip size. Both
 * loops poll speedTest.isStopped, and the connection field holds the request in progress so stop()
 * can disconnect it. When the thread ends, normally or after an error passed to handleError, it
 * clears isActive and calls connectionEnded so the owner can start its next test.
 */
package com.amazon.ssmsys.speedtest

import android.util.Log
import java.io.IOException
import java.net.URL
import java.util.Random
import javax.net.ssl.HttpsURLConnection

/**
 * Internal speed test connection.
 * @param speedTest SpeedTestInterface
 * @param instanceId Connection instance Id.
 */
class SpeedTestConnection(
        private val speedTest:SpeedTest,
        private val instanceId:Int
) {
    /**
     * Is active flag.
     */
    var isActive:Boolean = false

    /**
     * Holds only the request in progress; each measurement sets it and resets it to null when
     * done.
     */
    private var connection: HttpsURLConnection? = null
    private var requestThread: Thread? = null
    
    companion object {
        private const val MAX_RANDOM_NUMBER = 100000000
        /**
         * Target time, 500 ms, that each download skip should block for.
         */
        private const val THREAD_BLOCK_TIME_NS : Long = 500000000
        private const val S_TO_NS : Long = 1000000000
        private const val STOP_TIMEOUT_MS = 1000
        private const val CONNECT_TIMEOUT_MS = 10000
        private const val READ_TIMEOUT_MS = 10000
        private const val MIN_TEST_COUNT = 1

        /**
         * Skip sizes are clamped between 8124 and 8,124,000 bytes.
         */
        private const val MIN_READ_SIZE = 8124L
        private const val READ_SIZE =  MIN_READ_SIZE
        private const val MAX_READ_SIZE = 1000 * MIN_READ_SIZE

        private const val LPF_FACTOR: Double = 0.5
        /**
         * Equals 10000, so each 10000 ns a read finishes under the target adds one byte to the raw
         * size change.
         */
        private const val READ_SCALE_FACTOR = (THREAD_BLOCK_TIME_NS / 50000).toInt()

        private val TAG = SpeedTestConnection::class.java.simpleName
    }
    
    fun stop() {
        this.requestThread?.let {
            try {
                // Waits up to STOP_TIMEOUT_MS for the request thread to end. It is interrupted
                // only if this wait is interrupted.
                it.join(STOP_TIMEOUT_MS.toLong())
            } catch (e:InterruptedException) {
                it.interrupt()
            }
        }
        // Runs after the join, so a request still blocked in I/O is cut off here.
        connection?.disconnect()
        connection = null
        this.isActive = false
        this.requestThread = null
    }

    /**
     * Start latency measurements.
     * @param testCount Number of head requests to send to speed test server.
     */
    fun runLatencyTest(testCount: Int) {
        // One extra request because index 0 is a warm-up that logLatency never records.
        this.startTest(testCount + 1, true, false)
    }

    
    /**
     * Start download throughput measurements.
     */
    fun runDownloadThroughputTest() {
        // The count only drives the latency loop in startTest; the download runs once.
        this.startTest(MIN_TEST_COUNT, false, true)
    }

    private fun handleError(message: String?) {
        connection?.disconnect()
        connection=null
        // A null exception message is recorded as an empty string; SpeedTest drops duplicate
        // messages.
        speedTest.handleError(message.orEmpty())
    }

    private fun logDownloadThroughput(startTime: Long, endTime: Long, size: Long) {
        // Passes the raw nanoTime pair; SpeedTest drops samples inside the slow-start window or
        // past maxDuration.
        speedTest.setDownloadThroughput(instanceId, size, endTime, startTime)
    }

    private fun logLatency(startTime: Long, endTime: Long) {
        // Elapsed nanoseconds; SpeedTest converts them to milliseconds before accumulating.
        speedTest.setLatency(instanceId, endTime - startTime)
    }

    /**
     * The parameter is the loop index from startTest, not the instanceId field, and it is sent as
     * the instance_id query value.
     */
    private fun startLatencyMeasurement(instanceId:Int) {
        // A random no_cache value makes each request URL differ.
        val url = URL("${speedTest.baseURL}/speedtest?duration=0&instance_id=$instanceId&no_cache=${Random().nextInt(MAX_RANDOM_NUMBER)}");
        connection = (url.openConnection() as HttpsURLConnection).apply {
            allowUserInteraction = false
            instanceFollowRedirects = false
            useCaches = false
            requestMethod = "HEAD"
            readTimeout = READ_TIMEOUT_MS
            connectTimeout = CONNECT_TIMEOUT_MS
        }
        connection?.let {
            it.sslSocketFactory

            val startTime:Long = System.nanoTime()
            val input = it.getInputStream()
            val endTime = System.nanoTime()
            // The first request only warms up the connection and is not measured
            if (instanceId > 0) {
                logLatency(startTime, endTime)
            }
            // Reads whatever body arrives until the stream ends or the test is stopped.
            while (!this.speedTest.isStopped) {
                if (input.skip(READ_SIZE) <= 0) {
                    break
                }
            }
            input.close()
            it.disconnect()
        }
        connection = null
    }

    private fun startDownloadThroughputTest() {
        val url = URL("${speedTest.baseURL}/speedtest?duration=${speedTest.maxDuration}&instance_id=${instanceId}&no_cache=${Random().nextInt(MAX_RANDOM_NUMBER)}");
        connection = (url.openConnection() as HttpsURLConnection).apply {
            allowUserInteraction = false
            instanceFollowRedirects = false
            requestMethod = "GET"
            readTimeout = READ_TIMEOUT_MS
            connectTimeout = CONNECT_TIMEOUT_MS
            useCaches = false
        }
        connection?.let { it ->
            val input = it.getInputStream()
            var timeOfLastSuccessfulRead: Long = System.nanoTime()
            // Deadline of maxDuration seconds after the stream opened; with 20 the loop stops once
            // a read ends more than 20e9 ns later.
            var timeNextPollNS = timeOfLastSuccessfulRead + (speedTest.maxDuration * S_TO_NS)
            var readSize = READ_SIZE

            while (!this.speedTest.isStopped && timeNextPollNS >= timeOfLastSuccessfulRead) {
                val startTime = System.nanoTime()
                var size = 0L
                try {
                    size = input.skip(readSize)
                    if (size <= 0) {
                        break
                    }
                } catch (e: IOException) {
                    // The failed read keeps size 0 and is still timed and reported below.
                    readSize = READ_SIZE
                }
                timeOfLastSuccessfulRead = System.nanoTime()

                // Adapt the read size so that each read blocks for about THREAD_BLOCK_TIME_NS
                val timeDelta = timeOfLastSuccessfulRead - startTime
                val readSizeDelta = (THREAD_BLOCK_TIME_NS - timeDelta) / READ_SCALE_FACTOR
                // Averages the old size with the adjusted one. Example: size 8124 and a 100 ms
                // read give delta (5e8 - 1e8) / 10000 = 40000, so the next size is 48124 * 0.5 +
                // 8124 * 0.5 = 28124.
                val nextReadSize = ((readSize + readSizeDelta) * LPF_FACTOR) + (readSize * (1 - LPF_FACTOR))
                readSize = minOf(maxOf(nextReadSize.toLong(), MIN_READ_SIZE), MAX_READ_SIZE)

                logDownloadThroughput(startTime, timeOfLastSuccessfulRead, size)
            }
            input.close()
            it.disconnect()
        }
        connection = null
    }

    /**
     * Start speed test in a seperate thread.
     * @param testCount Test count.
     * @param startLatency2 Start latency measurements.
     * @param startDownloadThroughput2 Start download throughput measurements.
     */
    private fun startTest(testCount:Int, startLatency2:Boolean, startDownloadThroughput2:Boolean) {
        // Inside the anonymous Thread, `this` would be the thread, so this alias names the
        // SpeedTestConnection.
        val connection = this

        this.requestThread = object: Thread() {
            override fun run() {
                try {
                    connection.isActive = true
                    for (i in 0 until testCount) {
                        if (startLatency2) {
                            connection.startLatencyMeasurement(i)
                        }
                    }
                    if (startDownloadThroughput2) {
                        connection.startDownloadThroughputTest()
                    }
                } catch (e:Exception) {
                    Log.e(TAG, "Speed test error ", e)
                    // The error is recorded, and the code below still marks this connection ended
                    // so the phase can finish.
                    connection.handleError(e.message)
                }
                connection.isActive = false
                // Called after isActive is cleared so that areAllConnectionsDone counts this
                // connection as finished.
                speedTest.connectionEnded(connection)
                requestThread = null
            }
        }
        this.requestThread!!.priority = Thread.MAX_PRIORITY
        // Set before the thread starts so the owner sees this connection active as soon as it is
        // added.
        this.isActive = true
        this.requestThread?.start()
    }
}
