package mc.bluewave.cmap.tools.http;

/**
 * Timeout and retries of a download: 5 s connect/read timeout, 1 retry, the timeout doubling on
 * the retry.
 */
public class DefaultRetryPolicy {

	private int mCurrentTimeoutMs = 5000;
	private int mCurrentRetryCount = 0;
	private final int mMaxNumRetries = 1;

	public DefaultRetryPolicy() {
	}

	public int getCurrentTimeout() {
		return mCurrentTimeoutMs;
	}

	/**
	 * Prepares the next attempt; returns false when no retry is left.
	 */
	public boolean retry() {
		mCurrentRetryCount++;
		mCurrentTimeoutMs *= 2;
		return mCurrentRetryCount <= mMaxNumRetries;
	}
}
