/*
 * Steers a WebView's navigation: http and https links load in place when there is a connection or
 * offline mode is on, while any other scheme is wrapped with the page context in a
 * CmdTransferObject and run by RedirectHandler. The loading flag marks a pass driven by
 * NavigationsUtilityClass, in which finished pages trigger mWT.Load(), load errors are not
 * reported and SSL errors from other hosts are cancelled without asking. Outside that mode
 * finished pages restyle the view and may clear history, and Cancel on the SSL dialog goes back or
 * closes the fragment depending on isNav.
 */
package mc.bluewave.cmap.tools.browser;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import mc.bluewave.cmap.activities.CMAP_Application;
import mc.bluewave.cmap.activities.HTML_Activity;
import mc.bluewave.cmap.commandstrategies.RedirectHandler;
import mc.bluewave.cmap.models.CmdTransferObject;
import mc.bluewave.cmap.tools.NavigationsUtilityClass;
import mc.bluewave.cmap.tools.RemoteUtilityClass;
import mc.bluewave.cmap.tools.UtilityClass;
import mc.bluewave.cmap.ui.styles.StyleUtilityClass;

public class WebClient extends WebViewClient {

	private Context mCxt;

	private AlertDialog mSSLAlertdialog;

	private String origin;
	/**
	 * False until one second after a page finishes; back() only goes back in history once it is
	 * true, and RedirectHandler receives its current value.
	 */
	private boolean isNav;

	private boolean shouldRefreshCache = false;
	private Fragment fragment;
	private String analytic_tag = "";
	private boolean loading = false;
	private boolean offline = false;
	private String docVersion;
	/**
	 * Set when an http link is followed; in loading mode it makes load_next skip one mWT.Load()
	 * call and is then reset.
	 */
	private boolean pageStored = false;
	private NavigationsUtilityClass mWT;

	public WebClient(Context cxt, String path, String version, Fragment fragment, NavigationsUtilityClass WT, boolean loading, boolean offline, String analytic_tag, boolean refreshCache) {
		mCxt = cxt;
		this.fragment = fragment;
		this.origin = path;
		this.docVersion = version;
		this.shouldRefreshCache = refreshCache;
		this.mWT = WT;
		this.isNav = false;
		this.offline = offline;
		this.loading = loading;
		this.analytic_tag = analytic_tag;
	}
	
	@Override
	public boolean shouldOverrideUrlLoading(WebView web, String url) {
		if(!UtilityClass.IsNullOrEmpty(url)){

			UtilityClass.LogD("[HTML]", "shouldOverrideUrlLoading "+url);
			if (url.startsWith("http")){
				pageStored= true;
				// With no connection and offline mode off, the link is not loaded and an error
				// toast appears instead.
				if (!RemoteUtilityClass.isInternetOn(mCxt) && !offline)
					UtilityClass.ErrorToast(mCxt);
				else {
					web.loadUrl(url);

				}
			}
			else {

				// Non-http URLs are ignored during a loading pass or when there is no fragment to
				// hand them to.
				if(!loading && fragment!=null){
					new RedirectHandler(new CmdTransferObject(mCxt, fragment, web, url, isNav, origin, docVersion, analytic_tag, shouldRefreshCache)).excute();
				}

			}

		}
		// Always true, so WebView never loads a URL by itself; each load goes through the branches
		// above.
		return true;

	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		UtilityClass.Log("[HTML]", "onPageStarted: " + url,Log.DEBUG);
	}

	@Override
	public void onLoadResource(WebView view, String url) {
		super.onLoadResource(view, url);
		UtilityClass.Log("[HTML]", "onLoadResource: " + url,Log.DEBUG);
	}

	@Override
	public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
		UtilityClass.Log("[HTML]", "onReceivedSslError: " + error,Log.DEBUG);
		// The user's Proceed holds for the host of that error only; any other host asks again.
		String host = Uri.parse(error.getUrl()).getHost();
		if (host != null && host.equals(CMAP_Application.TrustCertificate))
			handler.proceed();
		else if (!loading)
			SslErrorDialog(view, handler, host);
		else
			handler.cancel();
	}


	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		// During a loading pass errors are not reported.
		if(!loading)
			NavigationsUtilityClass._LoadError(mCxt, view, UtilityClass._DocumentText(mCxt, description));

	}

	@Override
	public void onPageFinished(WebView view, String url) {
		UtilityClass.Log("[HTML]", "onPageFinished: " + url,Log.DEBUG);
		// Writes WebView cookies to persistent storage after every finished page.
		CookieSyncManager.getInstance().sync();
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				isNav = true;
			}
		}, 1000);
		load_next(view, url);
	}

	private void load_next(WebView view, String url) {
		if(loading){
			if(!pageStored){
				mWT.Load();
				if(!loading){
					pageStored = true;
				}

			}
			else {
				pageStored = false;

			}

		}
		else {
			// Reaching the start page (compared ignoring case), or a URL that holds the error
			// string, clears history so back cannot return to earlier pages.
			if(!UtilityClass.IsNullOrEmpty(origin) &&  (url.equalsIgnoreCase(origin) || url.contains(UtilityClass.ErrorString(mCxt)))){
				view.clearHistory();
				UtilityClass.Log("[HTML]", "history cleard",Log.ERROR);
			}
			StyleUtilityClass.setBackgroundColor(mCxt, view);
			UtilityClass.Log("[HTML]","Style",Log.ERROR);
		}
	}


	private void SslErrorDialog(final WebView view, final SslErrorHandler handler, final String host) {
		// Built once and reused for later SSL errors.
		if (mSSLAlertdialog == null){
			mSSLAlertdialog = new AlertDialog.Builder(mCxt)
					.setTitle(UtilityClass.getLabelByUserLanguageName(mCxt, "L_SSLErrorTitle_Text"))
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setMessage(UtilityClass.getLabelByUserLanguageName(mCxt, "L_SSLErrorMessage_Text"))
					.setCancelable(false)
					.create();
		}

		// Buttons are rebound each time the dialog opens, so they act on the newest handler and
		// host.
		if (!mSSLAlertdialog.isShowing()) {

			mSSLAlertdialog.setButton(DialogInterface.BUTTON_POSITIVE,"Proceed",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						handler.proceed();
						CMAP_Application.TrustCertificate = host;
					}
			});

			mSSLAlertdialog.setButton(DialogInterface.BUTTON_NEGATIVE, UtilityClass.getLabelByUserLanguageName(mCxt, "L_Cancel_Text"), new AlertDialog.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
					back(view);
				}
			});

			mSSLAlertdialog.show();
		}
	}
	
	private void back(WebView view) {

		// With no history, or before isNav is set, an HTML_Activity host finishes its fragment
		// instead.
		if(isNav && view.canGoBack()){
			view.goBack();
		}
		else {
			// no more history
			if (mCxt instanceof HTML_Activity) {
				((HTML_Activity)mCxt).onFragmentFinish(true);
			 }
		}
	}

}
