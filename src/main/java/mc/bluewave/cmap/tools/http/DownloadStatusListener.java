package mc.bluewave.cmap.tools.http;

import android.net.Uri;

/**
 * Download callbacks, delivered on the main thread.
 */
public interface DownloadStatusListener {

	void onDownloadComplete(int id, Uri destinationUri);

	/**
	 * errorMessage is never null; it holds the server's reply body when there is one.
	 */
	void onDownloadFailed(int id, int errorCode, String errorMessage);

	void onProgress(int id, long totalBytes, long downloadedBytes, int progress);
}
