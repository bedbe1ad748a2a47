package mc.bluewave.cmap.tools.browser;

import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Chrome client of the off-screen WebView that caches pages: it shows nothing, so JavaScript
 * dialogs are confirmed silently.
 */
public class ChromeSecondaryClient extends WebChromeClient {

	public ChromeSecondaryClient() {
	}

	@Override
	public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
		result.confirm();
		return true;
	}

	@Override
	public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
		result.confirm();
		return true;
	}

	@Override
	public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
		result.confirm(defaultValue);
		return true;
	}
}
