package mc.bluewave.cmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import mc.bluewave.cmap.activities.CMAP_Application;
import mc.bluewave.cmap.activities.Main_Entry;
import mc.bluewave.cmap.fragments.DashBoard_Fragment;
import mc.bluewave.cmap.fragments.HTML_Fragment;
import mc.bluewave.cmap.fragments.location.MapDataController_Fragment;

/** Web documents and the cmd: links of served pages, tapped as the page renderer hands them to the app. */
public class WebTest extends AppTest {

	@Test
	public void everyCommandLinkOfTheHomePageReachesItsStrategy() {
		Main_Entry main = startApp("hdoe", "Home2024");
		WebView home = page(main);
		Fragment homeFg = current(main);
		expect(home, "resetApp", () -> dialogSays(main.getString(R.string.L_ResetDialogTitle_Text)));
		expect(home, "logoff", () -> dialogSays(main.getString(R.string.L_LogOutDesc_Text)));
		Object tags = server.lastRequest("MobilityProvider.asp");
		expect(home, "refreshTagUser", () -> server.lastRequest("MobilityProvider.asp") != tags
				&& "refreshtaguser".equals(server.lastRequest("MobilityProvider.asp").form.get("cmd")));
		expect(home, "refreshcatalognotif", () -> server.lastRequest("MobilityCatalogNotif.asp") != null);
		expect(home, "Welcome (text/html)", () -> page(main) != home && shadowOf(page(main)).getLastLoadedUrl().equals(CMAP_Application.HTML_URL + "welcome_mobility"));
		expect(page(main), "back", () -> current(main) == homeFg);
		shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		expect(home, "geolocation", () -> current(main) instanceof MapDataController_Fragment && ShadowDialog.getLatestDialog().isShowing());
		server.expireSessions();
		expect(home, "Driver guide (text/html)", () -> page(main) != null);
		expect(page(main), "command", () -> started("StartManager", "session_expired"));
		expect(home, "login", () -> started("UserAccount_Activity", "LogIn"));
		click(home, link(fetch(server.envUrl("Prod") + "login.asp?PageRedirect=MobilityAuthenticationExternal.asp", "userName=hdoe&passWord=Home2024"), "command"));
		waitFor("externalauthenticationvalidated", () -> started("UserAccount_Activity", "getUserCxt"));
		expect(home, "refreshprofile", () -> started("UserAccount_Activity", "getUserCxt"));
		expect(home, "mustupdateprofile", () -> started("Main_Entry", "Item_URL") && next.getStringExtra("Item_URL").endsWith("updateprofile.asp"));
		expect(home, "mustchangepassword", () -> started("Splash", "password"));
		expect(home, "goToStartPage", () -> started("Main_Entry", "isHomeScreen"));
		expect(home, "goToLauncher", () -> current(main) instanceof DashBoard_Fragment);
	}

	/* ---------------------------------------------------------------- the page renderer's part */

	private static Intent next;

	private static stubs.server.PortalServer.Request last(String name) {
		return server.lastRequest(name);
	}

	/** Taps the link and waits for what it leads to. */
	private static void expect(WebView web, String link, BooleanSupplier result) {
		shadowOf(app()).clearNextStartedActivities();
		tap(web, link);
		waitFor(link, result);
		if (ShadowDialog.getLatestDialog() != null)
			ShadowDialog.getLatestDialog().dismiss();
	}

	/** Whether the app started the activity with the extra (which is then in next). */
	private static boolean started(String activity, String extra) {
		next = shadowOf(app()).peekNextStartedActivity();
		if (next == null)
			return false;
		shadowOf(app()).getNextStartedActivity();
		return next.getComponent() != null && next.getComponent().getClassName().endsWith("." + activity) && next.hasExtra(extra);
	}

	private static boolean dialogSays(String text) {
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() && says(d.getWindow().getDecorView(), text);
	}

	private static boolean says(View v, String text) {
		if (v instanceof TextView && ((TextView) v).getText().toString().contains(text))
			return true;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				if (says(((ViewGroup) v).getChildAt(i), text))
					return true;
		return false;
	}

	private static Fragment current(Main_Entry main) {
		return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	/** The WebView of the document the screen shows. */
	private static WebView page(Main_Entry main) {
		Activity a = current(main) instanceof HTML_Fragment ? ((HTML_Fragment) current(main)).getHostedActivity() : null;
		return a == null ? null : (WebView) a.findViewById(R.id.web);
	}

	/**
	 * What the renderer shows: the data loaded, or the page at the URL fetched with the WebView's
	 * cookies, once per load (the app sets a new WebViewClient for each); the page then reports it has finished.
	 */
	private static String render(WebView web) {
		ShadowWebView s = shadowOf(web);
		String url = web.getOriginalUrl(), load = url + s.getWebViewClient();
		if (!shown.containsKey(web) || !shown.get(web)[0].equals(load)) {
			ShadowWebView.LoadDataWithBaseURL d = s.getLastLoadDataWithBaseURL();
			shown.put(web, new String[] { load, d != null && url.equals(d.historyUrl) ? d.data : fetch(url, null) });
			s.getWebViewClient().onPageFinished(web, url);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		}
		return shown.get(web)[1];
	}

	private static final java.util.Map<WebView, String[]> shown = new java.util.WeakHashMap<>();

	/** Taps the link of the page with this id or text, as the renderer hands it to the page's WebViewClient. */
	private static void tap(WebView web, String link) {
		click(web, link(render(web), link));
	}

	private static void click(WebView web, String href) {
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, href);
	}

	private static String link(String html, String link) {
		Matcher m = Pattern.compile("<a ([^>]*)>(.*?)</a>").matcher(html);
		while (m.find())
			if (m.group(1).contains("id=\"" + link + "\"") || m.group(2).equals(link)) {
				Matcher h = Pattern.compile("href=(['\"])(.*?)\\1").matcher(m.group(1));
				assertTrue(h.find());
				return h.group(2).replace("&quot;", "\"").replace("&#39;", "'").replace("&amp;", "&");
			}
		throw new AssertionError("no link " + link + " in " + html);
	}

	/** The page at the URL, fetched (or posted to, with a form) with the WebView's cookies. */
	private static String fetch(String url, String form) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection(Proxy.NO_PROXY);
			String cookie = CookieManager.getInstance().getCookie(url);
			if (cookie != null)
				c.setRequestProperty("Cookie", cookie);
			if (form != null) {
				c.setDoOutput(true);
				try (OutputStream out = c.getOutputStream()) {
					out.write(form.getBytes(StandardCharsets.UTF_8));
				}
			}
			return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		} catch (java.io.IOException e) {
			throw new AssertionError(e);
		}
	}
}
