package com.amazon.speedtest;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Runs the latency, download and upload phases one after another. A phase starts only after every
 * connection of the phase before it has ended. Progress, results and errors go to the
 * SpeedTestActivity.
 */
public class SpeedTest {
	private static final int LATENCY_REQUEST_COUNT = 30;
	private static final int DEFAULT_PARALLEL_CONNECTIONS = 10;
	private static final int DEFAULT_TEST_DURATION = 20;
	private static final int DEFAULT_TCP_SLOW_START_TIME = 4;

	/**
	 * Minimum gap in milliseconds between two status callbacks to the activity.
	 */
	private static final int REPORT_PERIOD = 1000;

	/**
	 * Goes between collected error messages in the single string passed to onSpeedTestError.
	 */
	private static final String ERROR_STRING_SEPARATOR = "\r\n";

	private final String mBaseURL;
	private final int mMaxDuration;
	private final int mMaxParallelConnections;
	private final SpeedTestActivity mTestActivity;
	private long mLastReportTime;

	private boolean mRunLatencyTest;
	private boolean mRunDownloadThroughputTest;
	private boolean mRunUploadThroughputTest;

	private boolean mUploadThroughputTestRunning;
	private boolean mDownloadThroughputTestRunning;
	private boolean mLatencyTestRunning;

	/**
	 * mStopped starts true, so abort before a successful start returns at once. mStarted makes a
	 * second start a no-op until the run finishes.
	 */
	private boolean mStopped = true;
	private boolean mStarted = false;
	private final List<SpeedTestConnection> mConnections;
	private final List<String> mErrorMsgs;
	private final SpeedTestDataPoints mDatapoints;

	public SpeedTest(String baseURL, SpeedTestActivity activity) {
		this(baseURL, DEFAULT_TEST_DURATION, DEFAULT_PARALLEL_CONNECTIONS,
				DEFAULT_TCP_SLOW_START_TIME, activity);
	}

	public SpeedTest(String baseURL, int maxDuration,
			int maxParallelConnections, int tcpSlowStartTime,
			SpeedTestActivity activity) {
		mBaseURL = baseURL;
		mMaxDuration = maxDuration;
		mMaxParallelConnections = maxParallelConnections;
		mTestActivity = activity;

		mLastReportTime = 0;
		mRunLatencyTest = false;
		mRunDownloadThroughputTest = false;
		mRunUploadThroughputTest = false;

		mUploadThroughputTestRunning = false;
		mDownloadThroughputTestRunning = false;
		mLatencyTestRunning = false;

		mConnections = Collections
				.synchronizedList(new ArrayList<SpeedTestConnection>());
		mErrorMsgs = Collections.synchronizedList(new ArrayList<String>());
		mDatapoints = new SpeedTestDataPoints(mMaxDuration, tcpSlowStartTime);
	}

	public String getBaseURL() {
		return mBaseURL;
	}

	public int getMaxDuration() {
		return mMaxDuration;
	}

	/**
	 * Ignored while a run is active. Clears old connections, errors and data points, then starts
	 * the first selected phase. If no phase is selected, the run finishes at once and
	 * onSpeedTestDone gets null results.
	 */
	public void start(
			boolean mTestLatency, boolean mTestDownloadThroughput, boolean mTestUploadThroughput) {
		if (mStarted)
			return;

		mStarted = true;
		mConnections.clear();
		mErrorMsgs.clear();
		mDatapoints.start();
		mRunLatencyTest = mTestLatency;
		mRunDownloadThroughputTest = mTestDownloadThroughput;
		mRunUploadThroughputTest = mTestUploadThroughput;

		mUploadThroughputTestRunning = false;
		mDownloadThroughputTestRunning = false;
		mLatencyTestRunning = false;

		// Cleared before the first phase starts, since a connection can end (and connectionEnded
		// is ignored while stopped) before startTest returns.
		mStopped = false;
		if (startTest()) {
			mTestActivity.onSpeedTestStarted();
		} else
		{
			speedTestFinished();
		}
	}

	public void stop() {
		abort("");
	}

	public void abort(String error) {
		if (mStopped)
			return;

		mStopped = true;

		// Iterating a synchronizedList needs its lock held.
		synchronized (mConnections) {
			Iterator<SpeedTestConnection> mIterator = mConnections.iterator();
			while (mIterator.hasNext()) {
				SpeedTestConnection conn = mIterator.next();
				conn.stop();
			}
		}

		// handleError drops blank messages, so stop() leads to onSpeedTestDone unless errors were
		// collected earlier.
		handleError(error);

		mUploadThroughputTestRunning = false;
		mDownloadThroughputTestRunning = false;
		mLatencyTestRunning = false;

		mRunLatencyTest =false;
		mRunDownloadThroughputTest = false;
		mRunUploadThroughputTest = false;

		speedTestFinished();
	}

	/**
	 * True from start until speedTestFinished, including while the activity callback runs.
	 */
	public boolean isRunning() {
		return mStarted;
	}
	public boolean isStopped() {
		return mStopped;
	}
	public String reportResult() {
		return toString();
	}

	public String toString() {

		return mDatapoints.toString();
	}

	/**
	 * Called by each connection when its thread ends. Only the last active connection of a phase
	 * moves on. It clears the running flag of the current phase, checked in latency, download,
	 * upload order. It then starts the next pending phase, or finishes the run when none is left.
	 */
	public void connectionEnded(SpeedTestConnection forConnection) {
		if (mStopped)
			return;

		updateTestActivity();

		synchronized (this) {
			if (!areAllConnectionsDone())
				return;

			if (mLatencyTestRunning) {
				mLatencyTestRunning = false;
			} else if (mDownloadThroughputTestRunning) {
				mDownloadThroughputTestRunning = false;
			} else if (mUploadThroughputTestRunning) {
				mUploadThroughputTestRunning = false;
			}

			if (!startTest())
				speedTestFinished();
		}
	}

	/**
	 * The setters forward data points, then try a throttled status report.
	 */
	public void setUploadThroughput(int instanceId, long bytes, long endTime,
			long startTime) {
		mDatapoints.setUploadThroughput(instanceId, bytes, endTime, startTime);
		updateTestActivity();
	}

	public void setDownloadThroughput(int instanceId, long bytes, long endTime,
			long startTime) {
		mDatapoints.setDownloadThroughput(instanceId, bytes, endTime, startTime);
		updateTestActivity();
	}

	public void setLatency(int instanceId, long latency) {
		mDatapoints.setLatency(instanceId, latency);
		updateTestActivity();
	}

	/**
	 * Keeps each distinct trimmed, non-empty message once. A null message throws
	 * NullPointerException on trim.
	 */
	public void handleError(String errorMsg) {
		errorMsg = errorMsg.trim();
		synchronized (mErrorMsgs) {
			if (errorMsg.length() > 0) {
				Iterator<String> mIterator = mErrorMsgs.iterator();
				while (mIterator.hasNext()) {
					String msg = mIterator.next();
					if (msg.contentEquals(errorMsg)) {
						return;
					}
				}
				mErrorMsgs.add(errorMsg);
			}
		}
	}

	/**
	 * Optional arguments in order: duration in seconds, parallel connections, slow-start seconds.
	 * A non-numeric one throws NumberFormatException. Only the download phase runs.
	 */
	public static void main(String [] args) {
		int durationArg = DEFAULT_TEST_DURATION;
		if (args.length>=1)
		durationArg = Integer.parseInt(args[0]);

		int parallelArg = DEFAULT_PARALLEL_CONNECTIONS;
		if (args.length>=2)
		parallelArg = Integer.parseInt(args[1]);

		int slowStartArg = DEFAULT_TCP_SLOW_START_TIME;
		if (args.length>=3)
			slowStartArg = Integer.parseInt(args[2]);

		// Copied into finals so the anonymous activity can read them.
		final int duration = durationArg;
		final int parallel = parallelArg;
		final int slowStart = slowStartArg;

		SpeedTest st = new SpeedTest("https://speed.diagnostic.networking.aws.dev",duration,parallel,slowStart,
		new SpeedTestActivity() {
			@Override
			public void onSpeedTestStarted() {
				System.out.println("Server:speed.diagnostic.networking.aws.dev");
				System.out.println("Duration:" + duration);
				System.out.println("Parallel:" + parallel);
				System.out.println("SlowStart:" + slowStart);
			}

			@Override
			public void onSpeedTestLatencyStatus(SpeedTestResult value) {
				String msg = "Latency: " + new DecimalFormat("#.00").format(value.getAverage()) + " ms";
				System.out.println(msg);
			}

			@Override
			public void onSpeedTestDownloadStatus(SpeedTestResult value) {
				String msg = "Download: " + new DecimalFormat("#.00").format(value.getAverage()) + " Mbps"+ ", Time:" +  System.currentTimeMillis();
				System.out.println(msg);
			}

			@Override
			public void onSpeedTestUploadStatus(SpeedTestResult value) {
				String msg = "Upload:" + value.getAverage();
				System.out.println(msg);
			}
			
			@Override
			public void onSpeedTestDone(SpeedTestResult latency, SpeedTestResult download, SpeedTestResult upload) {
				String result = "";
				if (latency != null) result += "Latency:\n" + latency.toString();
				if (download != null) result += "\nDownload Throughput:\n" + download.toString();
				if (upload != null) result += "\nUpload Throughput:\n" + upload.toString();
				System.out.println(result.trim());
			}

			@Override
			public void onSpeedTestError(String error) {
				System.out.println("Error:" + error);
			}});

		st.start(false, true, false);
	}

	/**
	 * Starts the first pending phase in the fixed order latency, download, upload. Its pending
	 * flag is cleared so it runs once. Returns false when no phase is left.
	 */
	private synchronized boolean startTest() {
		boolean testStarted = false;

		if (mRunLatencyTest) {
			mRunLatencyTest = false;

			mLatencyTestRunning = true;
			startLatencyTests();
			testStarted = true;
		} else if (mRunDownloadThroughputTest) {
			mRunDownloadThroughputTest = false;

			mDownloadThroughputTestRunning = true;
			startDownloadThroughputTests();
			testStarted = true;
		} else if (mRunUploadThroughputTest) {
			mRunUploadThroughputTest = false;

			mUploadThroughputTestRunning = true;
			startUploadThroughputTests();
			testStarted = true;
		}

		return testStarted;
	}

	private void startLatencyTests() {
		mDatapoints.startLatencyTest();
		// Latency uses one connection with instance id 0. Throughput connections are numbered from
		// 1.
		SpeedTestConnection conn = new SpeedTestConnection(this, 0);
		conn.runLatencyTest(LATENCY_REQUEST_COUNT);
		mConnections.add(conn);
	}

	private void startDownloadThroughputTests() {
		mDatapoints.startDownloadThroughputTest();
		for (int i = 0; i < mMaxParallelConnections; i++) {
			SpeedTestConnection conn = new SpeedTestConnection(this, i + 1);
			conn.runDownloadThroughputTest();
			mConnections.add(conn);
		}
	}

	private void startUploadThroughputTests() {
		mDatapoints.startUploadThroughputTest();
		for (int i = 0; i < mMaxParallelConnections; i++) {
			SpeedTestConnection conn = new SpeedTestConnection(this, i + 1);
			conn.runUploadThroughputTest();
			mConnections.add(conn);
		}
	}

	/**
	 * Messages in insertion order, CRLF between them, none trailing; empty list gives "".
	 */
	private String getErrorString() {
		String err = "";
		synchronized (mErrorMsgs) {
			Iterator<String> mIterator = mErrorMsgs.iterator();
			while (mIterator.hasNext()) {
				err += mIterator.next();
				if (mIterator.hasNext())
					err += ERROR_STRING_SEPARATOR;
			}
		}
		return err;
	}

	/**
	 * Both abort and the last connection can reach here. Checking and clearing mStarted under the
	 * lock lets only one of them report.
	 */
	private void speedTestFinished() {
		synchronized (this) {
			if (!mStarted)
				return;
			mStarted = false;
		}
		mConnections.clear();
		mDatapoints.stop();
		mStopped = true;
		// Any collected error replaces the result callback, so results are not reported.
		if (mErrorMsgs.size() > 0) {
			mTestActivity.onSpeedTestError(getErrorString());
		} else {
			mTestActivity.onSpeedTestDone(mDatapoints.getLatency(),
					mDatapoints.getDownloadThroughput(),
					mDatapoints.getUploadThroughput());
		}
	}

	/**
	 * Also true for an empty list.
	 */
	private boolean areAllConnectionsDone() {
		synchronized (mConnections) {
			Iterator<SpeedTestConnection> mIterator = mConnections.iterator();
			while (mIterator.hasNext()) {
				SpeedTestConnection conn = mIterator.next();
				if (conn.isActive())
					return false;
			}
		}
		return true;
	}

	/**
	 * Reports at most once per REPORT_PERIOD. mLastReportTime starting at 0 makes the first call
	 * report. A phase with no data yet (null result) is skipped.
	 */
	private void updateTestActivity() {
		long currentTime = System.currentTimeMillis();
		if (currentTime - mLastReportTime < REPORT_PERIOD)
			return;
		mLastReportTime = currentTime;

		if (mLatencyTestRunning) {
			SpeedTestResult value = mDatapoints.getLatency();
			if (value != null)
				mTestActivity.onSpeedTestLatencyStatus(value);
		}

		if (mDownloadThroughputTestRunning) {
			SpeedTestResult value = mDatapoints.getDownloadThroughput();
			if (value != null)
				mTestActivity.onSpeedTestDownloadStatus(value);
		}

		if (mUploadThroughputTestRunning) {
			SpeedTestResult value = mDatapoints.getUploadThroughput();
			if (value != null)
				mTestActivity.onSpeedTestUploadStatus(value);
		}
	}
}
