package mc.bluewave.cmap.tools.http;

import android.net.Uri;

import java.util.HashMap;

/**
 * A file to download: source Uri, destination file Uri, headers, priority, retry policy and
 * listener. Setters return this so they can be chained. Run it with ThinDownloadManager.add.
 */
public class DownloadRequest {

	public enum Priority {
		LOW, NORMAL, HIGH
	}

	int mId;
	Uri mUri;
	Uri mDestinationURI;
	Priority mPriority = Priority.NORMAL;
	DefaultRetryPolicy mRetryPolicy = new DefaultRetryPolicy();
	HashMap<String, String> mCustomHeaders = new HashMap<String, String>();
	DownloadStatusListener mListener;

	public DownloadRequest(Uri uri) {
		mUri = uri;
	}

	public DownloadRequest setDestinationURI(Uri destinationURI) {
		mDestinationURI = destinationURI;
		return this;
	}

	public DownloadRequest setPriority(Priority priority) {
		mPriority = priority;
		return this;
	}

	public DownloadRequest setRetryPolicy(DefaultRetryPolicy retryPolicy) {
		mRetryPolicy = retryPolicy;
		return this;
	}

	public DownloadRequest addCustomHeader(String key, String value) {
		mCustomHeaders.put(key, value);
		return this;
	}

	public DownloadRequest setDownloadListener(DownloadStatusListener listener) {
		mListener = listener;
		return this;
	}
}
