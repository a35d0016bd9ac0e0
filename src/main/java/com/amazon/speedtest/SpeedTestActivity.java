package com.amazon.speedtest;

/**
 * Receives SpeedTest progress. A result passed to onSpeedTestDone is null when its phase gathered
 * no data.
 */
public interface SpeedTestActivity {

	void onSpeedTestStarted();

	void onSpeedTestLatencyStatus(SpeedTestResult value);
	void onSpeedTestDownloadStatus(SpeedTestResult value);
	void onSpeedTestUploadStatus(SpeedTestResult value);

	void onSpeedTestDone(SpeedTestResult latency, SpeedTestResult downloadThroughput, SpeedTestResult uploadThroughput);
	void onSpeedTestError(String errors);
}
