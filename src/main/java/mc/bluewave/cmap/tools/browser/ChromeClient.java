/*
 * Connects a WebView's browser-side callbacks to the app's own UI. Load progress drives the
 * progress display of an HTML_Activity host, JavaScript alerts and geolocation prompts become
 * CustomDialog popups, a focused video is handed to UtilityClass.openVideoView, and storage quota
 * requests are granted at twice the requested size. File uploads from both openFileChooser
 * overloads and onShowFileChooser go to a fresh UploadHandler, which opens a system picker and
 * later passes the picked Uri to the page through the stored callback.
 */
package mc.bluewave.cmap.tools.browser;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.VideoView;

import mc.bluewave.cmap.activities.HTML_Activity;
import mc.bluewave.cmap.tools.UtilityClass;
import mc.bluewave.cmap.ui.dialog.CustomDialog;

public class ChromeClient extends WebChromeClient {
	/**
	 * Replaced by a new handler on every chooser request, so only the latest request's callback
	 * can receive a result.
	 */
	public UploadHandler mUploadHandler;
	private Context cxt;
	public ChromeClient(Context mContext) {
		cxt = mContext;
	}

	@Override
	public void onProgressChanged(WebView view, int progress) {
		try {
			// Progress shows only when the context is an HTML_Activity; at 100 the indicator is
			// hidden instead of showing "100%", and any exception while updating also hides it.
			if(view!=null && cxt instanceof HTML_Activity) {
				if (progress == 100) {
					((HTML_Activity)cxt)._HideProgress();
				} else {
					((HTML_Activity)cxt)._ShowProgress(progress + "%");
				}
			}
		} catch (Exception e) {
			if(cxt instanceof HTML_Activity)
				((HTML_Activity)cxt)._HideProgress();
		}
	}

	@Override
	public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
		if(view!=null){
				// The page title is the heading and OK is the only button; the page's script waits
				// until result.confirm() runs on that click.
				new CustomDialog(cxt, view.getTitle(), message, "", "", cxt.getResources().getString(android.R.string.ok)) {
					@Override
					public void onPositiveClick() {
						super.onPositiveClick();
						if (result != null)
							result.confirm();
					}
				}.show();
		}
		
		// True tells WebView the alert is handled here, so it shows no dialog of its own.
		return true;
	}

	@Override
	public void onShowCustomView(View frame, CustomViewCallback callback) {
		// Only a focused VideoView inside a FrameLayout is taken over; any other custom view goes
		// to the default handling.
		boolean customView = false;
		// catch video
		if (frame != null && frame instanceof FrameLayout) {
			View focusedChild = ((FrameLayout) frame).getFocusedChild();
			if (focusedChild != null && focusedChild instanceof VideoView) {
				UtilityClass.openVideoView(cxt, (VideoView) focusedChild);
				customView = true;
			} 
		}
		if (!customView)
			super.onShowCustomView(frame, callback);

	}


	public void openFileChooser(ValueCallback<Uri> uploadMsg) {
		openFileChooser(uploadMsg, "", "");
	}
	
	public void openFileChooser(ValueCallback<Uri> uploadMsg,
			String acceptType) {
		openFileChooser(uploadMsg, acceptType, "");

	}
	
	@Override
	public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
		mUploadHandler = new UploadHandler(UtilityClass._SetMainContext(cxt));
		mUploadHandler.openFileChooser(uploadMsg, acceptType, capture);
	}

	// The renderer of Android 5 and later asks for the file in this form instead.
	@Override
	public boolean onShowFileChooser(WebView view, final ValueCallback<Uri[]> filePath, FileChooserParams params) {
		// Adapts the array callback to the single-Uri path: a picked Uri is wrapped in a
		// one-element array and a cancel is passed on as null. Only the first accept type is used,
		// or "" when the page lists none.
		openFileChooser(new ValueCallback<Uri>() {
			public void onReceiveValue(Uri uri) {
				filePath.onReceiveValue(uri == null ? null : new Uri[] { uri });
			}
		}, params.getAcceptTypes().length > 0 ? params.getAcceptTypes()[0] : "", "");
		return true;
	}

	@Override
	public void onExceededDatabaseQuota(String url,
			String databaseIdentifier, long currentQuota, long estimatedSize,
			long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
		// Doubles the page's estimate, e.g. an estimated 5 MB gives a 10 MB quota; the app cache
		// case below doubles spaceNeeded the same way.
		quotaUpdater.updateQuota(estimatedSize * 2);
	}

	@Override
	public void onReachedMaxAppCacheSize(long spaceNeeded,
			long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
		quotaUpdater.updateQuota(spaceNeeded * 2);
	}

	@Override
	public void onGeolocationPermissionsShowPrompt(final String origin,
			final GeolocationPermissions.Callback callback) {
		// The page's origin gets the location only when the user allows it, and only this time.
		new CustomDialog(cxt, UtilityClass.getLabelByUserLanguageName(cxt, "L_GpsTitle_Text"), origin,
				UtilityClass.getLabelByUserLanguageName(cxt, "L_No_Text"), "", UtilityClass.getLabelByUserLanguageName(cxt, "L_Yes_Text")) {
			@Override
			public void onPositiveClick() {
				super.onPositiveClick();
				callback.invoke(origin, true, false);
			}

			@Override
			public void onNegativeClick() {
				super.onNegativeClick();
				callback.invoke(origin, false, false);
			}
		}.show();
	}

	/**
	 * Lets the user pick a file for a page's upload field. The picker is started from the main
	 * activity with request code 5; the result comes back through onResult.
	 */
	public static class UploadHandler {
		private Context cxt;
		/**
		 * Set by each openFileChooser call and cleared after one delivery, so each request gets at
		 * most one result.
		 */
		private ValueCallback<Uri> mUploadMessage;

		public UploadHandler(Context mContext) {
			cxt = mContext;
		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
			mUploadMessage = uploadMsg;
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			intent.setType(UtilityClass.IsNullOrEmpty(acceptType) ? "*/*" : acceptType);
			UtilityClass.startActivityForResult(cxt, Intent.createChooser(intent, null), 5);
		}

		/**
		 * Hands the chosen file to the page, or null when the picker was cancelled.
		 */
		public void onResult(int resultCode, Intent intent) {
			if (mUploadMessage == null)
				return;
			// A result code other than OK, or a missing intent, gives null, which is still
			// delivered so the page is not left waiting.
			Uri result = (resultCode == Activity.RESULT_OK && intent != null) ? intent.getData() : null;
			mUploadMessage.onReceiveValue(result);
			mUploadMessage = null;
		}
	}
}
