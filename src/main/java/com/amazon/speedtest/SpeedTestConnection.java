package com.amazon.speedtest;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Random;

import javax.net.ssl.HttpsURLConnection;

/**
 * One worker. It runs its requests on its own thread and reports data points, errors and its end
 * to the SpeedTest.
 */
public class SpeedTestConnection {

	/**
	 * Starting and minimum skip size in bytes (8124). The adaptive size is capped at 1000 times
	 * this.
	 */
	private static final long READ_SIZE = 8192 - 68;
	private static final long MIN_READ_SIZE = READ_SIZE;
	private static final long MAX_READ_SIZE = READ_SIZE * 1000;
	/**
	 * Target time per read (0.5 s). Faster reads grow the next read size; slower ones shrink it.
	 */
	private static final long THREAD_BLOCK_TIME_NS = 500000000;
	private static final int MIN_TEST_COUNT = 1;
	private static final double LPF_FACTOR = 0.5;
	private static final long S_TO_NS = 1000000000;
	private static final int MAX_RANDOM_NUMBER = 100000000;
	/**
	 * Turns spare nanoseconds into extra bytes: 100 ms spare adds 10,000 bytes before smoothing.
	 */
	private static final int READ_SCALE_FACTOR = 10000;

	private static final int CONNECT_TIMEOUT_MS = 10000;
	private static final int READ_TIMEOUT_MS = 10000;
	private static final int STOP_TIMEOUT_MS = 1000;

	private SpeedTest mSpeedTest;
	private Thread mRequestThread;

	private int mInstanceId;
	private HttpsURLConnection mConnection;
	private boolean mActive;

	public SpeedTestConnection(SpeedTest speedTest, int instanceId) {
		mSpeedTest = speedTest;
		mInstanceId = instanceId;

		mRequestThread = null;
		mActive = false;
		mConnection = null;
	}

	/**
	 * Waits up to STOP_TIMEOUT_MS for the request thread. The disconnect runs on its own thread so
	 * the caller does not wait on it.
	 */
	public void stop() {
		if (mRequestThread != null) {
			try {
				mRequestThread.join(STOP_TIMEOUT_MS);
			} catch (InterruptedException e) {
				mRequestThread.interrupt();
			}
		}
		if (mConnection != null) {
			final SpeedTestConnection testConnection = this;
			Thread disconnectThread = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						if (testConnection.mConnection != null) {
							testConnection.mConnection.disconnect();
							testConnection.mConnection = null;
						}
					} catch (Exception e) {
					}
				}
			});
			disconnectThread.start();
		}

		mActive = false;
		mRequestThread = null;
	}

	/**
	 * Adds MIN_TEST_COUNT requests because request 0 is not logged. 30 gives 31 HEAD requests and
	 * 30 samples.
	 */
	public void runLatencyTest(int testCount) {
		startTest(testCount + MIN_TEST_COUNT, true, false, false);
	}

	public void runDownloadThroughputTest() {
		startTest(MIN_TEST_COUNT, false, true, false);
	}

	public void runUploadThroughputTest() {
		mConnection = null;
		mActive = false;
		mRequestThread = null;
		mSpeedTest.connectionEnded(this);
	}

	public boolean isActive() {
		return mActive;
	}

	/**
	 * Closes any open connection, then records the message with the SpeedTest.
	 */
	private void handleError(String errorMsg) {
		if (mConnection != null) {
			mConnection.disconnect();
			mConnection = null;
		}

		mSpeedTest.handleError(errorMsg == null ? "" : errorMsg);
	}

	private void logUploadThroughput(long startTime, long endTime, long bytes) {
		mSpeedTest.setUploadThroughput(mInstanceId, bytes, endTime, startTime);
	}


	private void logDownloadThroughput(long startTime, long endTime, long bytes) {
		mSpeedTest.setDownloadThroughput(mInstanceId, bytes, endTime, startTime);
	}

	private void logLatency(long startTime, long endTime) {
		long latency = endTime - startTime;
		mSpeedTest.setLatency(mInstanceId, latency);
	}

	private void startLatencyMeasurement(int iteration) throws IOException {
		// The random no_cache value makes each URL distinct, so no cache can answer.
		int randVal = new Random().nextInt(MAX_RANDOM_NUMBER);
		String targetURL = mSpeedTest.getBaseURL() + "/speedtest?duration=0"
				+ "&instance_id=" + iteration + "&no_cache=" + randVal;

		URL url = new URL(targetURL);
		mConnection = (HttpsURLConnection) url.openConnection();
		mConnection.getSSLSocketFactory();
		mConnection.setAllowUserInteraction(false);
		mConnection.setInstanceFollowRedirects(false);
		mConnection.setUseCaches(false);

		mConnection.setRequestMethod("HEAD");
		mConnection.setReadTimeout(READ_TIMEOUT_MS);
		mConnection.setConnectTimeout(CONNECT_TIMEOUT_MS);

		// Latency is the time until getInputStream returns, that is, until the response headers
		// arrive.
		long startTime = System.nanoTime();
		InputStream in = mConnection.getInputStream();
		long endTime = System.nanoTime();

		// Request 0 is not logged, keeping the first request's one-time setup cost out of the
		// samples.
		if (iteration > 0)
			logLatency(startTime, endTime);

		/* Drain the rest of the response */
		while (!mSpeedTest.isStopped()
				&& in.skip(MIN_READ_SIZE) > 0);

		in.close();
		mConnection.disconnect();
		mConnection = null;
	}

	private void startDownloadThroughputTest() throws IOException {
		int randVal = new Random().nextInt(MAX_RANDOM_NUMBER);
		String targetURL = mSpeedTest.getBaseURL() + "/speedtest?duration="
				+ mSpeedTest.getMaxDuration() + "&instance_id=" + mInstanceId
				+ "&no_cache=" + randVal;

		URL url = new URL(targetURL);
		mConnection = (HttpsURLConnection) url.openConnection();
		mConnection.setAllowUserInteraction(false);
		mConnection.setInstanceFollowRedirects(false);
		mConnection.setRequestMethod("GET");
		mConnection.setReadTimeout(READ_TIMEOUT_MS);
		mConnection.setConnectTimeout(CONNECT_TIMEOUT_MS);
		mConnection.setUseCaches(false);

		InputStream in = mConnection.getInputStream();
		long currentTime = System.nanoTime();

		// Deadline counted from when the stream opened. 20 s gives now + 20,000,000,000 ns.
		long maxCount = currentTime + mSpeedTest.getMaxDuration() * S_TO_NS;
		long readSize = MIN_READ_SIZE;

		while (!mSpeedTest.isStopped() && maxCount >= currentTime) {

			long readStart = System.nanoTime();
			long readCount = 0;
			try {
				readCount = in.skip(readSize);
				System.out.println("read length "+readCount);
				// skip returning 0 or less ends the loop, as at end of stream.
				if (readCount <= 0)
					break;
			} catch (IOException ie) {
				/* If we fail to read then fall back to the minimum read size */
				readSize = MIN_READ_SIZE;
			}
			currentTime = System.nanoTime();

			// Example: a read of 8124 bytes took 0.3 s. Idle is 200,000,000 ns, so the scaled size
			// is 28124. Smoothing gives (28124 + 8124) / 2 = 18124, which is then clamped to
			// 8124..8,124,000.
			long idleTime = THREAD_BLOCK_TIME_NS - (currentTime - readStart);
			long scaledReadSize = (long) (idleTime / (double) READ_SCALE_FACTOR) + readSize;

			/* Smoothen the read size change with LPF */
			readSize = (long) (LPF_FACTOR * scaledReadSize + (1 - LPF_FACTOR)
					* readSize);

			readSize = Math.max(readSize, MIN_READ_SIZE);
			readSize = Math.min(readSize, MAX_READ_SIZE);

			// Log the throughput to Datapoints structure
			logDownloadThroughput(readStart, currentTime, readCount);
		}
		in.close();

		mConnection.disconnect();
		mConnection = null;
	}

	private void startUploadThroughputTest() throws IOException {

	}

	/**
	 * Runs on a new max-priority thread: testCount latency requests, then download, then upload,
	 * as flagged. Any exception ends the sequence and is recorded. connectionEnded is always
	 * called afterwards.
	 */
	private void startTest(final int testCount, final boolean startLatency,
			final boolean startDownloadThroughput, final boolean startUploadThroughput) {
		final SpeedTestConnection testConnection = this;

		mRequestThread = new Thread() {
			public void run() {
				try {
					testConnection.mActive = true;
					for (int i = 0; i < testCount; i++) {
						if (startLatency)
							testConnection.startLatencyMeasurement(i);
					}

					if (startDownloadThroughput)
						testConnection.startDownloadThroughputTest();

					if (startUploadThroughput)
						testConnection.startUploadThroughputTest();

				} catch (Exception e) {
					testConnection.handleError(e.getMessage());
				}
				// Must be cleared before connectionEnded, which checks isActive on every
				// connection to decide whether the phase is over.
				testConnection.mActive = false;
				testConnection.mSpeedTest.connectionEnded(testConnection);

				testConnection.mRequestThread = null;
			}
		};

		mRequestThread.setPriority(Thread.MAX_PRIORITY);
		mActive = true;
		mRequestThread.start();
	}
}
