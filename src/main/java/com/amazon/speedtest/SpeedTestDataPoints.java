package com.amazon.speedtest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds latency samples and per-second throughput buckets, keyed by nanoseconds since the phase
 * started.
 */
public class SpeedTestDataPoints {
	private static final float NS_TO_MS = (float) 1 / 1000000;
	private static final long S_TO_NS = 1000000000;
	private static final float BYTESPERNS_TO_MBPS = (float) 1000 * (float) 8;

	public static final long BUCKET_DURATION = S_TO_NS;

	private long mMaxDuration;
	private SpeedTestResult mLatency;
	private ConcurrentHashMap<Long, Float> mDownloadThroughputBucket;
	private ConcurrentHashMap<Long, Float> mUploadThroughputBucket;
	private long mTestUploadThroughputStartTime;
	private long mTestDownloadThroughputStartTime;
	private long mTcpSlowStartDelay;

	public SpeedTestDataPoints(int maxDuration, int tcpSlowStartDuration) {
		mMaxDuration = maxDuration * S_TO_NS;
		mLatency = new SpeedTestResult();

		mDownloadThroughputBucket = new ConcurrentHashMap<Long, Float>();
		mUploadThroughputBucket = new ConcurrentHashMap<Long, Float>();

		mTestUploadThroughputStartTime = 0;
		mTestDownloadThroughputStartTime = 0;
		mTcpSlowStartDelay = tcpSlowStartDuration * S_TO_NS;
	}

	public void start() {
		mLatency.reset();
		mDownloadThroughputBucket.clear();
		mUploadThroughputBucket.clear();
	}

	public void stop() {
	}

	/**
	 * Delimiter only between items; an empty list gives "".
	 */
	public String joinStrings(String delimiter, ArrayList<String> arrayList) {
		String result = "";
		int length = arrayList.size();

		if (length > 0) {
			int e = 0;

			while (e < (length - 1)) {
				result += arrayList.get(e);
				result += delimiter;
				e = e + 1;
			}

			result += arrayList.get(length - 1);
		}
		return result;
	}

	/**
	 * Spreads the bytes of one read over the 1 s buckets it spans, in proportion to time. Slow
	 * start 4 s, 1000 bytes read from 4.8 s to 5.3 s: 400 go to bucket 4 s, 600 to bucket 5 s.
	 * Zero bytes add no bucket.
	 */
	private void setThroughput(float throughput, long currentTime,
			long continousStartTime, long testStartTime,
			ConcurrentHashMap<Long, Float> bucket) {
		// Return if before the tcp slow start duration
		// or if after the test duration.
		long elapsedTime = continousStartTime - testStartTime;
		// The read start is checked against the slow-start delay; the read end is checked against
		// the test duration.
		long remaining = mMaxDuration - (currentTime - testStartTime);
		if ((elapsedTime < mTcpSlowStartDelay) || (remaining <= 0))
			return;

		long elapsedTimeInS = elapsedTime / S_TO_NS;
		long bucketIndex = elapsedTimeInS * S_TO_NS;
		long bucketDuration = currentTime - continousStartTime;

		while (throughput > 0) {
			long partialTime = (bucketIndex + BUCKET_DURATION) - elapsedTime;
			float fraction = bucketDuration <= partialTime ? 1.0F
					: (float) partialTime / (float) bucketDuration;
			float deltaThroughput = throughput * fraction;

			/* Update the current bucket */
			float value = 0;
			if (bucket.containsKey(bucketIndex)) {
				value = bucket.get(bucketIndex);
			}
			bucket.put(bucketIndex, value + deltaThroughput);

			throughput = throughput - deltaThroughput;
			bucketDuration = bucketDuration - partialTime;
			elapsedTime = elapsedTime + partialTime;
			bucketIndex = bucketIndex + BUCKET_DURATION;
		}
	}

	public void setDownloadThroughput(int index, long bytesRead,
			long readEndTime, long readStartTime) {
		setThroughput(bytesRead, readEndTime, readStartTime,
				mTestDownloadThroughputStartTime, mDownloadThroughputBucket);
	}

	public void setUploadThroughput(int index, long bytesWritten,
			long writeEndTime, long writeStartTime) {
		setThroughput(bytesWritten, writeEndTime, writeStartTime,
				mTestUploadThroughputStartTime, mUploadThroughputBucket);
	}

	public void setLatency(int index, long latencyTime) {
		mLatency.add(latencyTime * NS_TO_MS);
	}

	public SpeedTestResult getThroughput(
			ConcurrentHashMap<Long, Float> bucketVal) {
		SpeedTestResult result = new SpeedTestResult();
		Object[] bucketKeys = bucketVal.keySet().toArray();
		// The first and last buckets are skipped, so at least three are needed
		if (bucketKeys.length < 3)
			return null;
			
		// After sorting by time, the edge buckets sit at the ends, where the loop skips them.
		Arrays.sort(bucketKeys);
		
		for (int i = 1; i < bucketKeys.length -1; i++) {
			long bucketKey = (Long) bucketKeys[i];
			// One bucket holds bytes of 1 s. Bytes * 8000 / 1e9 gives Mbps, so 12,500,000 bytes is
			// 100 Mbps.
			result.add(bucketVal.get(bucketKey).floatValue()
					* BYTESPERNS_TO_MBPS / (float)S_TO_NS);
		}
		return result;
	}

	/**
	 * Null when there are no samples, so callers skip the phase.
	 */
	public SpeedTestResult getLatency() {
		if (mLatency.getCount() == 0)
			return null;
		else
			return mLatency;
	}

	public SpeedTestResult getDownloadThroughput() {
		return getThroughput(mDownloadThroughputBucket);
	}

	public SpeedTestResult getUploadThroughput() {
		return getThroughput(mUploadThroughputBucket);
	}

	/**
	 * JSON-style object holding only phases with data; with none it is "{}".
	 */
	public String toString() {
		ArrayList<String> result = new ArrayList<String>();
		SpeedTestResult latency = getLatency();
		SpeedTestResult downloadThroughput = getDownloadThroughput();
		SpeedTestResult uploadThroughput = getUploadThroughput();

		if (latency != null)
			result.add("\"mLatency\": " + latency);
		if (downloadThroughput != null)
			result.add("\"download\": " + downloadThroughput);
		if (uploadThroughput != null)
			result.add("\"upload\": " + uploadThroughput);

		String finalResult = "{";
		finalResult += joinStrings(",", result);
		finalResult = finalResult + "}";
		return finalResult;
	}

	public void startDownloadThroughputTest() {
		mTestDownloadThroughputStartTime = System.nanoTime();
	}

	public void startUploadThroughputTest() {
		mTestUploadThroughputStartTime = System.nanoTime();
	}

	public void startLatencyTest() {
	}
}
