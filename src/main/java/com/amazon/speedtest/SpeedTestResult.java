package com.amazon.speedtest;

/**
 * Running min, max, mean and standard deviation kept from sums, without storing samples.
 */
public class SpeedTestResult {
	private float minv;
	private float maxv;
	private float sum2;
	private float sum;
	private long count;
	private float lastv;

	public SpeedTestResult() {
		reset();
	}

	public void reset() {
		// The extremes start at opposite ends so the first add sets both. With no samples, getMin
		// and getMax return these sentinels.
		minv = Float.MAX_VALUE;
		maxv = -Float.MAX_VALUE;
		sum2 = 0;
		sum = 0;
		count = 0;
		lastv = 0;
	}

	public void add(float new_value) {
		sum += new_value;
		sum2 += (new_value * new_value);
		count ++;
		minv = Math.min(new_value, minv);
		maxv = Math.max(new_value, maxv);
		lastv = new_value;
	}

	public float getAverage() {
		if (count == 0)
			return 0;
		else
			return (sum / count);
	}

	public float getMin() {
		return minv;
	}

	public float getMax() {
		return maxv;
	}

	public float getValue() {
		return lastv;
	}

	public float getStd() {
		if (count == 0)
			return 0;
		else {
			float avg = getAverage();
			// Population deviation, mean of squares minus squared mean. For 2 and 4: 10 − 9 = 1,
			// std 1.
			return (float) Math.sqrt(Math.max(0f, sum2 / count - avg * avg));
		}
	}

	public String toString() {
		// Time is when the string is built, not when the samples were taken.
		long time = System.currentTimeMillis();

		return "{\"time\": " + time + ", \"mean\":" + getAverage()
				+ ", \"std\":" + getStd() + ", \"max\":" + getMax()
				+ ", \"min\":" + getMin() + "}";
	}

  public long getCount() {
    return count;
  }
}
