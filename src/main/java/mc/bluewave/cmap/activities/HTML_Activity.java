/*
 * Shows one web page in a WebView, either loaded straight from its URL or rendered from HTML
 * cached on the device. onCreate reads the page URL and flags from the intent extras, and the
 * views are built lazily by onResume or setHostedFragment. performRequest syncs cookies through
 * CookiesManager when online and then calls loadWebPage. For offline pages that are not
 * resource_only, loadWebPage runs WebContent, which reads the cache, fetches from the network if
 * needed, splits off a base URL, and then runs a redirect command or renders the HTML. The
 * isLoading flag, set and cleared by the progress methods, keeps performRequest from starting a
 * second load while one is showing progress.
 */
package mc.bluewave.cmap.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;

import mc.bluewave.cmap.R;
import mc.bluewave.cmap.analytics.AnalyticsHelper;
import mc.bluewave.cmap.commandstrategies.MediaHandler;
import mc.bluewave.cmap.commandstrategies.RedirectHandler;
import mc.bluewave.cmap.contracts.IFragment;
import mc.bluewave.cmap.contracts.IFragmentActivity;
import mc.bluewave.cmap.dal.Items_Helper;
import mc.bluewave.cmap.fragments.managers.HostFragment;
import mc.bluewave.cmap.models.CmdTransferObject;
import mc.bluewave.cmap.tools.ImageHelper;
import mc.bluewave.cmap.tools.NavigationsUtilityClass;
import mc.bluewave.cmap.tools.RemoteUtilityClass;
import mc.bluewave.cmap.tools.UtilityClass;
import mc.bluewave.cmap.tools.browser.ChromeClient;
import mc.bluewave.cmap.tools.browser.WebClient;
import mc.bluewave.cmap.tools.location.Locations_Helper;

@SuppressWarnings("deprecation")
public class HTML_Activity extends Activity implements IFragment {

	private ChromeClient		mChromeClient;
	private WebView				mWebView;
	private NavigationsUtilityClass	mWT;
	private TextView			pgTxt;
	private ProgressBar			pgDialog;
	private HostFragment		mHostedFragment;

	/**
	 * URL built from the Item_URL extra; it is the address loaded and, together with version, the
	 * key used for the local cache.
	 */
	private String				path;
	private String				title;
	private final String		NOTIFICATIONS_TAG	= "Notifications page";
	private ViewGroup			root;
	/**
	 * Page text shared with WebContent: it is written on the background thread, then split and
	 * rendered in onPostExecute.
	 */
	private String				data				= "";
	private String				version				= "";
	private boolean				push_notifs			= false;
	private boolean				isLoginPage			= false;
	private boolean				isForgotPassWordPage			= false;
	private boolean				isHomeScreen		= false;
	private boolean				HeaderVisible		= true;
	private boolean				offline				= false;
	private boolean				resource_only		= false;
	private boolean				last_cached			= false;
	private String				analytic_tag		= "";
	private boolean				noUserTruck			= false;
	private boolean				appMenu				= true;
	private boolean				fromFlipView		= false;
	/**
	 * Set by _ShowProgress and cleared by _HideProgress; performRequest does nothing while it is
	 * true.
	 */
	private boolean				isLoading			= false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// If the application is not ready, it is restarted instead of reading the extras, so every
		// field keeps its default.
		if (UtilityClass.IsAppReady(this)) {
			setExtras(getIntent().getExtras());

		} else
			UtilityClass._ReStart_Application(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (UtilityClass.IsAppReady(this)) {
			if (mWebView == null)
				initContentViews();
			// Login pages skip both the session refresh and the analytics tag.
			if (mWebView != null && !isLoginPage) {
				if (CMAP_Application.Session_Down)
					onUserSessionDown();
				sendUserTruck();
			}
		} else
			UtilityClass._ReStart_Application(this);

	}

	private void onUserSessionDown() {
		// A refresh happens only when the flags ask for it and the flip view is not refreshing
		// itself; clearing the flag makes it run once. Session_Down is cleared in every case.
		if (CMAP_Application.shouldRefreshAfterSession && !CMAP_Application.shouldRefreshFlipViewAfterSession) {
			performRequest();
			CMAP_Application.shouldRefreshAfterSession = false;
		}
		CMAP_Application.Session_Down = false;
	}

	private void setExtras(Bundle args) {
		if (args != null) {
			path = NavigationsUtilityClass._Url_Protocol(args.getString("Item_URL"));
			// An empty URL is treated as a load error, which _LoadError shows in the WebView.
			if (UtilityClass.IsNullOrEmpty(path))
				onFragmentFinish(false);
			else {
				UtilityClass.LogV("[HTML PATH]", "" + path);
				HeaderVisible = args.getBoolean("HeaderVisible", true);
				title = args.getString("title");
				version = args.getString("version");
				isHomeScreen = args.getBoolean("isHomeScreen", false);
				push_notifs = args.getBoolean("Push", false);
				isLoginPage = args.getBoolean("loginPage", false);
				isForgotPassWordPage = args.getBoolean("lostPwdPage", false);
				offline = args.getBoolean("offline", false);
				resource_only = args.getBoolean("resource_only", false);
				last_cached = args.getBoolean("last_cached", false);
				noUserTruck = args.getBoolean("noUserTruck", false);
				analytic_tag = args.getString("analytic_tag");
				fromFlipView = args.getBoolean("fromFlipView", false);
				appMenu = args.getBoolean("appMenu", true);
			}
		}
	}

	public void setHostedFragment(HostFragment fragment) {

		// Only the first call takes effect, so the page is requested once per host; later calls
		// are ignored.
		if (mHostedFragment == null) {
			mHostedFragment = fragment;
			if (mWebView == null)
				initContentViews();
			performRequest();
		}
	}

	private void initContentViews() {
		setContentView(R.layout.html_fragment);
		root = (ViewGroup) findViewById(R.id.top);
		mWebView = (WebView) root.findViewById(R.id.web);
		setProgress();
	}

	private void setProgress() {
		pgTxt = (TextView) root.findViewById(R.id.progress_text);
		pgTxt.setTextColor(CMAP_Application.progressColor);
		pgDialog = (ProgressBar) root.findViewById(R.id.progress);
	}

	public void _ShowProgress(final String proressText) {
		try {
			isLoading = true;
			this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (pgTxt != null) {
						pgTxt.setText(proressText);
						pgTxt.setVisibility(View.VISIBLE);
					}
					pgDialog.setVisibility(View.VISIBLE);
				}
			});
		} catch (Exception E) {
		}
	}

	public void _HideProgress() {
		try {
			isLoading = false;
			this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (pgTxt != null) {
						pgTxt.setVisibility(View.GONE);
						pgDialog.setVisibility(View.GONE);
					}
				}
			});
		} catch (Exception E) {
		}
	}

	private void performRequest() {
		if (!isLoading) {
			// Without a WebView this only builds the views and loads nothing, so another call is
			// needed to show the page.
			if (mWebView != null) {
				if (RemoteUtilityClass.isInternetOn(this))
					new CookiesManager().execute();
				else
					loadWebPage();
			} else
				initContentViews();
		}
	}

	public void configurePageWeb() {
		if (mWebView != null) {
			NavigationsUtilityClass.configurePageWeb(this, mWebView, true);
			mWebView.setDownloadListener(NavigationsUtilityClass.downloadListener(this, mWebView));
			// The last argument is true exactly when the page is served from cache, matching the
			// branch taken in loadWebPage.
			mWebView.setWebViewClient(new WebClient(this, path, version, mHostedFragment, mWT, false, offline, analytic_tag,
					offline && !resource_only));
			mChromeClient = new ChromeClient(this);
			mWebView.setWebChromeClient(mChromeClient);
		}
	}

	private class CookiesManager extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected void onPreExecute() {
			// Cookies are synced here on the UI thread; doInBackground does no work, so
			// onPostExecute always loads the page after the sync.
			RemoteUtilityClass._SyncCookieManager(mWebView.getContext());
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... param) {
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			loadWebPage();
		}
	}

	private void loadWebPage() {
		// WebView calls must run on the UI thread; runOnUiThread runs the block at once when
		// already there.
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				configurePageWeb();
				// Offline pages that are not resource_only come from the local cache, and all
				// other pages load by URL.
				if (offline && !resource_only)
					LocalHTML();
				else {
					if (mWebView == null)
						initContentViews();
					if (mWebView != null)
						mWebView.loadUrl(path);
				}
			}
		});

	}

	private void LocalHTML() {
		if (mWT == null)
			mWT = new NavigationsUtilityClass(this);
		new WebContent().execute();
	}

	private class WebContent extends AsyncTask<Void, Void, Boolean> {
		private boolean	syncCachedData	= false;
		private String	data_type		= "text/html";
		/**
		 * The base URL defaults to the page URL until a base-URL marker in the content replaces
		 * it.
		 */
		private String	baseURL			= path;
		private String	saveData		= "";

		@Override
		protected void onPreExecute() {
			// Also sets isLoading, which stays true until _HideProgress is called.
			_ShowProgress("2%");
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			data = mWT.getLocalData(path, version);
			// The network copy is fetched when the device is online and either nothing is cached
			// or last_cached asks for the newest copy. syncCachedData marks that this copy must be
			// written back to the cache.
			if (RemoteUtilityClass.isInternetOn(HTML_Activity.this) && (UtilityClass.IsNullOrEmpty(data) || last_cached)) {
				data = RemoteUtilityClass.getHTML(HTML_Activity.this, path);
				syncCachedData = !UtilityClass.IsNullOrEmpty(data);
			}
			// A false result makes onPostExecute fall back to loading the URL directly.
			if (UtilityClass.IsNullOrEmpty(data))
				return false;
			data = UtilityClass.UpdateCachedWebDocument(data);
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			try {
				if (UtilityClass.IsAppReady(HTML_Activity.this)) {
					if (result) {
						// The copy for the cache is taken before the marker split, so the saved
						// text keeps its base-URL prefix.
						if (syncCachedData)
							saveData = data;
						// For example, "B_CMAP-BASE-URL_P" sets baseURL to "B" and data to "P".
						if (data.contains("_CMAP-BASE-URL_"))
							_SetBaseURL();
						// The redirect prefix is checked on the text after the split, not on the
						// raw cached text.
						if (data.startsWith("CMAP-CMD-REDIRECT:"))
							new RedirectHandler(new CmdTransferObject(HTML_Activity.this, mHostedFragment, mWebView, data, false,
									path, version, analytic_tag, false)).excute();
						else
							_RenderWebView();
					} else {
						_HideProgress();
						HTML_Activity.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								mWebView.loadUrl(path);
							}
						});
					}
				} else
					UtilityClass._ReStart_Application(HTML_Activity.this);
			} catch (Exception e) {
			}
		}

		// The content before the marker is the base URL, the content after it is the page itself
		private void _SetBaseURL() {
			try {
				baseURL = data.substring(0, data.indexOf("_CMAP-BASE-URL_"));
				data = data.substring(data.indexOf("_CMAP-BASE-URL_") + "_CMAP-BASE-URL_".length());
			} catch (IndexOutOfBoundsException e) {
				// Clearing data makes _RenderWebView fall back to loading the URL.
				data = "";
			}
		}

		private void _RenderWebView() {
			_HideProgress();
			if (!UtilityClass.IsNullOrEmpty(data)) {
				// Only pages fetched from the network are saved. The second argument is true for
				// last_cached pages or the home screen.
				if (!UtilityClass.IsNullOrEmpty(saveData)) {
					try {
						mWT.SaveWebPage(UtilityClass.StringToInputStream_UTF8(saveData), (last_cached || isHomeScreen), path,
								version);
					} catch (UnsupportedEncodingException e) {
					}
				}
				// baseURL is passed both as the base and as the history URL, so relative links
				// resolve against it.
				mWebView.loadDataWithBaseURL(baseURL, data, data_type, "UTF-8", baseURL);
			} else

				HTML_Activity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mWebView.loadUrl(path);
					}
				});
		}
	}

	@Override
	public void onFragmentResult(int requestCode, int resultCode, Intent intent) {
		if (mWebView == null)
			initContentViews();
		// Media codes go to media handling, 5 to the file-upload callback, and the return from the
		// location settings shows a toast. Any other code is ignored.
		switch (requestCode) {
		case MediaHandler.CAMERA_PHOTO:
		case MediaHandler.CAMERA_VIDEO:
		case MediaHandler.CAMERA_GALLERY_PHOTO:
		case MediaHandler.CAMERA_GALLERY_VIDEO:
			new MediaHandler(this)._HandleResult(requestCode, resultCode, intent);
			break;
		case 5:
			// The upload result is dropped if no file chooser is waiting for it.
			if (mChromeClient != null && mChromeClient.mUploadHandler != null)
				mChromeClient.mUploadHandler.onResult(resultCode, intent);
			break;
		case Locations_Helper.LOCATION_SETTINGS:
			UtilityClass.show_Toast(this, "try again !");
			break;
		}

	}

	@Override
	public boolean onFgBack() {
		try {
			// WebView history is used first, and true means the back press was consumed. False
			// lets the host handle it. An exception, such as a missing WebView, shows an error
			// toast and returns false.
			if (mWebView.canGoBack()) {
				mWebView.goBack();
				return true;
			}
		} catch (Exception e) {
			UtilityClass.ErrorToast(this);
		}
		return false;
	}

	@Override
	public boolean onFgMenu() {
		// appMenu defaults to true, so by default this returns false.
		return !appMenu;
	}

	@Override
	public void onFgTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);
	}

	@Override
	public void onReceivedError(String message) {
	}

	@Override
	public void sendUserTruck() {
		// Tags are chosen in order: home screen, then push notifications under a fixed tag, then
		// the page's own analytic tag. Nothing is sent when noUserTruck is set or no case applies.
		if (!noUserTruck)
			if (isHomeScreen)
				AnalyticsHelper._TagHomePage(this);
			else if (push_notifs)
				AnalyticsHelper._TagDocument(this, NOTIFICATIONS_TAG);
			else if (!UtilityClass.IsNullOrEmpty(analytic_tag))
				AnalyticsHelper._TagDocument(this, analytic_tag);
	}

	@Override
	public void reloadDocument() {
		performRequest();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is left unconsumed here; other keys go to the parent activity when this one is
		// embedded, otherwise to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK)
			return false;
		return (getParent() != null) ? getParent().onKeyDown(keyCode, event) : super.onKeyDown(keyCode, event);
	}

	public void onFragmentFinish(boolean popContent) {
		if (this != null)
			if (popContent) {
				if (this instanceof IFragmentActivity)
					((IFragmentActivity) this).popContent(true);
				else
					this.finish();
			} else
				NavigationsUtilityClass._LoadError(this, mWebView);
	}

	@Override
	public boolean onSearchRequested() {
		// Search is turned off on the login and forgot-password pages.
		return !isLoginPage && !isForgotPassWordPage;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (null != mWebView) {
			// Pages opened from a push notification refresh the notification count when closed.
			if (push_notifs)
				RemoteUtilityClass.getNotifCount(this);
			new Items_Helper(this).saveCacheFilesToDelete();
			// Teardown order: loading stops, the views are detached from root, and the WebView is
			// destroyed. Setting it to null makes later null checks see that there is no view.
			mWebView.stopLoading();
			root.removeAllViews();
			mWebView.destroy();
			mWebView = null;
		}
		// These steps run even when no WebView was ever created.
		mHostedFragment = null;
		ImageHelper._RemoveTempFileToDelate();
		UtilityClass.Log("[HTML]", "Destroyed", Log.DEBUG);
	}

}
