/*
 * add numbers each request under its lock and hands a DownloadTask to the executor; tasks waiting
 * for a free thread are ordered by DownloadTask.compareTo. A task follows redirects itself and
 * streams the body into the destination file. When the request has a listener, the task posts
 * progress, completion or failure through a main-looper Handler.
 */
package mc.bluewave.cmap.tools.http;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import mc.bluewave.cmap.tools.UtilityClass;

/**
 * Downloads files over HTTP on a pool of worker threads, into the request's destination file.
 * Ids count from 1 in the order of add(); queued requests start by priority, then by id.
 * Listener calls are delivered on the main thread. A failure reports the HTTP status code with the
 * server's reply body (or the redirect target when it is not an http URL), or -1 with the
 * exception text when the transfer itself fails after the retries.
 */
public class ThinDownloadManager {

	private static final int MAX_REDIRECTS = 10;

	private final ThreadPoolExecutor mExecutor;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private int mLastId = 0;

	public ThinDownloadManager(int threadPoolSize) {
		// While fewer than threadPoolSize threads run, a new request starts on a new thread at
		// once; only tasks that must wait are ordered by priority in the unbounded queue.
		mExecutor = new ThreadPoolExecutor(threadPoolSize, threadPoolSize, 30, TimeUnit.SECONDS,
				new PriorityBlockingQueue<Runnable>());
		mExecutor.allowCoreThreadTimeOut(true);
	}

	public synchronized int add(DownloadRequest request) {
		request.mId = ++mLastId;
		mExecutor.execute(new DownloadTask(request));
		return request.mId;
	}

	private class DownloadTask implements Runnable, Comparable<DownloadTask> {

		private final DownloadRequest r;
		private int lastProgress = -1;

		DownloadTask(DownloadRequest request) {
			r = request;
		}

		@Override
		public int compareTo(DownloadTask other) {
			// Higher ordinal goes first: this HIGH (2) against NORMAL (1) gives 1 - 2 = -1, so
			// HIGH runs first; equal priorities fall back to ids, so 3 comes before 5.
			if (r.mPriority != other.r.mPriority)
				return other.r.mPriority.ordinal() - r.mPriority.ordinal();
			return r.mId - other.r.mId;
		}

		@Override
		public void run() {
			// Each pass restarts from the original URI with no redirects counted. Under the
			// default policy the first attempt has a 5 s timeout; an IOException raises it to 10 s
			// for one more attempt, and a second IOException ends with failed(-1, ...).
			while (true) {
				try {
					download(new URL(r.mUri.toString()), 0);
					return;
				} catch (IOException e) {
					if (!r.mRetryPolicy.retry()) {
						failed(-1, String.valueOf(e));
						return;
					}
				} catch (Exception e) {
					failed(-1, String.valueOf(e));
					return;
				}
			}
		}

		private void download(URL url, int redirects) throws IOException {
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			try {
				conn.setInstanceFollowRedirects(false);
				conn.setConnectTimeout(r.mRetryPolicy.getCurrentTimeout());
				conn.setReadTimeout(r.mRetryPolicy.getCurrentTimeout());
				for (Map.Entry<String, String> header : r.mCustomHeaders.entrySet())
					conn.setRequestProperty(header.getKey(), header.getValue());

				int code = conn.getResponseCode();
				String location = conn.getHeaderField("Location");
				// After ten redirects have been followed, or for a 3xx with no Location, this
				// falls through to the error branch and fails with the status and its body.
				if (code >= 300 && code < 400 && location != null && redirects < MAX_REDIRECTS) {
					URL next = null;
					try {
						next = new URL(url, location);
					} catch (MalformedURLException e) {
					}
					// a redirect to a non-http target (e.g. "cmd:authenticate") is the reply itself
					if (next != null && next.getProtocol().startsWith("http"))
						download(next, redirects + 1);
					else
						failed(code, location);
				} else if (code < 200 || code >= 300) {
					String body = UtilityClass.InputStreamtoString(conn.getErrorStream());
					failed(code, !UtilityClass.IsNullOrEmpty(body) ? body : code + " " + conn.getResponseMessage());
				} else
					save(conn);
			} finally {
				conn.disconnect();
			}
		}

		private void save(HttpURLConnection conn) throws IOException {
			final long total = conn.getContentLength();
			File file = new File(r.mDestinationURI.getPath());
			if (file.getParentFile() != null)
				file.getParentFile().mkdirs();

			InputStream in = conn.getInputStream();
			// Opening the stream truncates the file, so a retried attempt rewrites it from the
			// start.
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[8192];
				long done = 0;
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
					done += n;
					// getContentLength is -1 when the length is unknown, and then no progress is
					// posted; with total 20000, one 8192-byte buffer gives 819200 / 20000 = 40
					// percent.
					if (total > 0)
						progress(total, done, (int) (done * 100 / total));
				}
			} finally {
				out.close();
				in.close();
			}

			final Uri destination = r.mDestinationURI;
			post(new Runnable() {
				public void run() {
					r.mListener.onDownloadComplete(r.mId, destination);
				}
			});
		}

		private void progress(final long total, final long done, final int percent) {
			// Repeated percents are dropped, so the main thread gets one post per percent step
			// rather than one per buffer.
			if (percent == lastProgress)
				return;
			lastProgress = percent;
			post(new Runnable() {
				public void run() {
					r.mListener.onProgress(r.mId, total, done, percent);
				}
			});
		}

		private void failed(final int errorCode, final String message) {
			post(new Runnable() {
				public void run() {
					r.mListener.onDownloadFailed(r.mId, errorCode, message == null ? "" : message);
				}
			});
		}

		private void post(Runnable callback) {
			// Without a listener nothing is posted, but the file is still downloaded.
			if (r.mListener != null)
				mHandler.post(callback);
		}
	}
}
