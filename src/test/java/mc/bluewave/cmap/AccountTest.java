/*
 * Robolectric tests that drive sign-in, log-off, profile, tag and password flows against the test
 * server, using helpers inherited from AppTest (server, startApp, follow, launch, waitFor, signIn,
 * chooseEnvironment). Web pages are never rendered. A test reads the URL the WebView last loaded
 * and fetches it itself with browse, which shares cookies with the WebView's CookieManager. It
 * then finds a link by id in the HTML and hands the href to the WebView's client, as a tap would.
 * Dialogs are reached through the latest ShadowDialog. The assertions check CMAP_Application's
 * static fields and the server's records.
 */
package mc.bluewave.cmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.FragmentActivity;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import mc.bluewave.cmap.activities.CMAP_Application;
import mc.bluewave.cmap.activities.Main_Entry;
import mc.bluewave.cmap.activities.Splash;
import mc.bluewave.cmap.activities.UserAccount_Activity;
import mc.bluewave.cmap.dal.Items_Helper;
import mc.bluewave.cmap.fragments.managers.HostFragment;
import mc.bluewave.cmap.models.Item;

public class AccountTest extends AppTest {

	/** The WebView of the page that the screen shows, once it has been told what to load. */
	static WebView page(FragmentActivity screen) {
		// The frame must hold a HostFragment before web is called, and the && order keeps its cast
		// from running earlier. A page counts as shown only once its WebView has been given a URL.
		waitFor("a page", () -> screen.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof HostFragment
				&& shadowOf(web(screen)).getLastLoadedUrl() != null);
		return web(screen);
	}

	private static WebView web(FragmentActivity screen) {
		// Reaches the WebView through the hosted activity of the fragment in the content frame.
		return ((HostFragment) screen.getSupportFragmentManager().findFragmentById(R.id.content_frame)).getHostedActivity().findViewById(R.id.web);
	}

	/** What the WebView's renderer does: fetches the URL (posting the form if given) with the WebView's cookies and keeps those set. */
	static String browse(String url, String form) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		// Sends the CookieManager's cookie for the URL, so the server sees the same session as the
		// WebView.
		String cookie = CookieManager.getInstance().getCookie(url);
		if (cookie != null)
			c.setRequestProperty("Cookie", cookie);
		if (form != null) {
			// With a form, the request carries it as its body; HttpURLConnection sends a POST once
			// output is enabled.
			c.setDoOutput(true);
			c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
		}
		// Reading a header sends the request. A Set-Cookie value is written back to the
		// CookieManager, so later loads in the WebView share the session.
		String set = c.getHeaderField("Set-Cookie");
		if (set != null)
			CookieManager.getInstance().setCookie(url, set);
		return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	/** Taps the link with the id in the page's HTML: the WebView hands it to its WebViewClient. */
	static void tap(WebView web, String html, String id) {
		// Expects the id attribute directly followed by the href, both double-quoted. The href is
		// used exactly as written.
		Matcher m = Pattern.compile("id=\"" + id + "\" href=\"([^\"]*)\"").matcher(html);
		assertTrue("no link " + id, m.find());
		// Calls the client's shouldOverrideUrlLoading directly, as the WebView would when a link
		// is tapped; the shadow itself loads nothing.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, m.group(1));
	}

	/** From the home screen of the Production environment, the get-started document it shows first closed. */
	static Main_Entry home(String user, String password) {
		Main_Entry home = startApp(user, password);
		// Waits for the get-started document; the back key then closes it, and the wait ends once
		// the frame no longer holds a HostFragment.
		page(home);
		home.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
		waitFor("the start screen", () -> !(home.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof HostFragment));
		return home;
	}

	/**
	 * Taps the title bar's menu button and the menu entry whose label has the key. The window is put in touch mode first, as a
	 * finger does: out of it, the side menu's ScrollView holds the focus and takes the menu key to move it.
	 */
	static void menu(android.app.Activity screen, String key) {
		// ensureTouchModeLocally is a hidden ViewRootImpl method, so it is reached by reflection.
		org.robolectric.util.ReflectionHelpers.callInstanceMethod(screen.getWindow().getDecorView().getViewRootImpl(), "ensureTouchModeLocally",
				org.robolectric.util.ReflectionHelpers.ClassParameter.from(boolean.class, true));
		screen.findViewById(R.id.title_menu).performClick();
		// The label is looked up by key in the user's language, so the match works whatever
		// language is set.
		String label = mc.bluewave.cmap.tools.UtilityClass.getLabelByUserLanguageName(screen, key);
		// The menu opens as a dialog, and the first ListView found in its window holds the
		// entries.
		ListView list = listIn(ShadowDialog.getLatestDialog().getWindow().getDecorView());
		// The first entry whose caption equals the label is tapped; if none matches, the test
		// fails.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (label.equals(((Item) list.getAdapter().getItem(i)).getItemCaption())) {
				shadowOf(list).performItemClick(i);
				return;
			}
		throw new AssertionError("no menu entry " + label);
	}

	private static ListView listIn(android.view.View root) {
		return first(root, v -> v instanceof ListView);
	}

	/** Taps the positive button of the dialog shown last. */
	static void confirm() {
		ShadowDialog.getLatestDialog().findViewById(R.id.positive).performClick();
	}

	/** Sends the web login page of the environment and taps the command that the reply carries. */
	static void webSignIn(String environment, String user, String password) throws IOException {
		// After the environment is chosen, the next screen must be Main_Entry, showing the
		// external login page.
		chooseEnvironment("Fleet RU", environment);
		WebView login = page(follow(Main_Entry.class));
		String url = shadowOf(login).getLastLoadedUrl();
		assertTrue(url, url.contains("PageRedirect=MobilityAuthenticationExternal.asp"));
		// Posts the credentials as the login form would, then taps the reply's command link.
		tap(login, browse(url, "userName=" + user + "&passWord=" + password), "command");
	}

	/** Signs in through the web login page of the environment; the home page it then shows. */
	static WebView webHome(String environment, String user, String password) throws IOException {
		webSignIn(environment, user, password);
		return page(follow(Main_Entry.class));
	}

	/** Taps the link of the page that the WebView shows, as served. */
	static void tap(WebView web, String id) throws IOException {
		// Refetches the page the WebView last loaded, without a form, to read its links.
		tap(web, browse(shadowOf(web).getLastLoadedUrl(), null), id);
	}

	@Test
	public void webLoginPageSignsIn() throws Exception {
		WebView home = webHome("Web login", "jdoe", "Fleet2024");
		assertTrue(shadowOf(home).getLastLoadedUrl().contains("dashboard.asp"));
		// Signing in through the page also stores the login name in the application state.
		assertEquals("jdoe", CMAP_Application.LOGGIN);
	}

	@Test
	public void externalLoginPageSignsInWithTheExternalUserContext() throws Exception {
		WebView home = webHome("External login", "jdoe", "Fleet2024");
		assertTrue(shadowOf(home).getLastLoadedUrl().contains("dashboard.asp"));
		// The server records the user it saw on the external authentication request.
		assertEquals("jdoe", server.lastRequest("MobilityAuthenticationExternal.asp").user);
	}

	@Test
	public void logOffFromAPageShowsTheLoginPageAgain() throws Exception {
		WebView home = webHome("Web login", "jdoe", "Fleet2024");
		// The session cookie for a document is saved before log-off so it can be replayed
		// afterwards.
		String document = server.envUrl("Web") + "dcview.asp?documentid=welcome_mobility", session = CookieManager.getInstance().getCookie(document);
		tap(home, "logoff");
		confirm();
		// The log-off shows up as a dashboard request whose query is exactly flushcache=2.
		waitFor("the log-out", () -> "flushcache=2".equals(server.lastRequest("dashboard.asp").query));
		launch(nextStarted()); // StartManager
		launch(nextStarted()); // UserAccount_Activity
		assertTrue(shadowOf(page(follow(Main_Entry.class))).getLastLoadedUrl().contains("login.asp"));
		CookieManager.getInstance().setCookie(document, session);
		// Replaying the old cookie must now get a page that asks to authenticate.
		assertTrue(browse(document, null).contains("cmd:authenticate"));
	}

	@Test
	public void profileUpdatePageSavesAndReloadsTheUser() throws Exception {
		tap(webHome("Web login", "jdoe", "Fleet2024"), "mustupdateprofile");
		WebView profile = page(follow(Main_Entry.class));
		String url = shadowOf(profile).getLastLoadedUrl();
		assertTrue(url, url.contains("updateprofile.asp"));
		// The profile form posts a new full name, then its reply's command link is tapped.
		tap(profile, browse(url, "userFullName=Johnny+Doe"), "command");
		follow(Main_Entry.class);
		// Form encoding turns the plus into a space.
		assertEquals("Johnny Doe", CMAP_Application.user.getUserFullName());
	}

	@Test
	public void refreshedTagsChangeWhichItemsShow() throws Exception {
		webSignIn("Web login", "jdoe", "Fleet2024");
		Main_Entry main = follow(Main_Entry.class);
		WebView home = page(main);
		Items_Helper items = new Items_Helper(home.getContext());
		assertTrue(items._IsVisibile(items.getItemByURLSuffix("news_mobility/fleet")));
		// Swaps the user's tags on the server; the finally block restores them so other tests see
		// the original tags.
		server.setTag("jdoe", "FLEET", false);
		server.setTag("jdoe", "SALES", true);
		try {
			tap(home, "refreshTagUser");
			// The refresh shows a loading dialog, and the test waits until that dialog closes.
			android.app.Dialog loading = ShadowDialog.getLatestDialog();
			waitFor("the new tags", () -> !loading.isShowing());
			assertFalse(items._IsVisibile(items.getItemByURLSuffix("news_mobility/fleet")));
			assertTrue(items._IsVisibile(items.getItemByURLSuffix("news_mobility/sales")));
			android.view.View menu = main.findViewById(R.id.actions);
			// The side menu must then list only the items that the new tags allow, matched by
			// exact text.
			assertTrue(withText(menu, "Welcome") != null && withText(menu, "Fleet news") == null && withText(menu, "Fuel report") == null);
		} finally {
			server.setTag("jdoe", "SALES", false);
			server.setTag("jdoe", "FLEET", true);
		}
	}

	@Test
	public void protectedDocumentAsksForSignInThenOpens() {
		Main_Entry home = home("jdoe", "Fleet2024");
		tapText(home.getWindow().getDecorView(), "Private memo");
		follow(UserAccount_Activity.class);
		signIn("jdoe", "Fleet2024");
		waitFor("the sign-in", () -> CMAP_Application.Current_Auth_Item_Success);
		android.app.Instrumentation i = new android.app.Instrumentation();
		// Home is paused and resumed, as when it returns from the sign-in screen, before the check
		// that it loaded the document.
		i.callActivityOnPause(home);
		i.callActivityOnResume(home);
		assertTrue(shadowOf(page(home)).getLastLoadedUrl().contains("memo_mobility"));
	}

	/** Taps the view that shows the text (the nearest one that takes taps). */
	static void tapText(android.view.View root, String text) {
		android.view.View v = withText(root, text);
		assertTrue("no " + text, v != null);
		// Walks up the parents to the nearest view that has a click listener.
		while (!v.hasOnClickListeners())
			v = (android.view.View) v.getParent();
		v.performClick();
	}

	private static android.view.View withText(android.view.View root, String text) {
		// contentEquals compares the text whatever CharSequence type the view holds, such as a
		// Spannable.
		return first(root, v -> v instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) v).getText()));
	}

	@Test
	public void logOutFromTheMenuForgetsThePassword() {
		Main_Entry home = home("jdoe", "Fleet2024");
		menu(home, "L_LogOutTitle_Text");
		confirm();
		follow(UserAccount_Activity.class);
		// Logging out from the menu clears the stored password, yet the same user can sign in
		// again.
		assertEquals("", CMAP_Application.PASSWORD);
		signIn("jdoe", "Fleet2024");
		follow(Main_Entry.class);
	}

	@Test
	public void anotherUserOfAnotherDataLanguageSignsInWithTheWholeName() {
		Main_Entry home = home("jdoe", "Fleet2024");
		menu(home, "L_LogOutTitle_Text");
		confirm();
		follow(UserAccount_Activity.class);
		signIn("bgarage", "Garage2024");
		follow(Main_Entry.class);
		assertEquals("Boris & Sons Garage", CMAP_Application.user.getUserFullName());
		// User_Changed must be set after a different user signs in.
		assertTrue(CMAP_Application.User_Changed);
	}

	/** Fills the change-password form that Splash shows and sends it. */
	static void changePassword(String old, String nw, String confirm) {
		// The form is the latest dialog; its fields loggin, passwd and confirm take the old, new
		// and repeated password.
		android.app.Dialog form = ShadowDialog.getLatestDialog();
		((EditText) form.findViewById(R.id.loggin)).setText(old);
		((EditText) form.findViewById(R.id.passwd)).setText(nw);
		((EditText) form.findViewById(R.id.confirm)).setText(confirm);
		form.findViewById(R.id.Signin).performClick();
	}

	@Test
	public void changePasswordFromTheMenu() {
		Main_Entry home = home("asmith", "Sales2024");
		menu(home, "L_Password_Text");
		Splash splash = launch(nextStarted());
		changePassword("Sales2024", "Sales2025", "Sales2026");
		// A confirmation that differs from the new password must leave the server's password
		// unchanged.
		assertEquals("Sales2024", server.password("asmith"));
		changePassword("Sales2024", "Sales2025", "Sales2025");
		// A matching pair is sent, and Splash finishes once the change is done.
		waitFor("the change", () -> splash.isFinishing());
		assertEquals("Sales2025", server.password("asmith"));
		assertEquals("Sales2025", CMAP_Application.PASSWORD);
	}

	@Test
	public void aPasswordChangeAnsweredAfterTheScreenClosedIsDropped() throws Exception {
		Main_Entry home = startApp("hdoe", "Home2024");
		// Built with the password extra and run through setup.
		org.robolectric.android.controller.ActivityController<Splash> splash = org.robolectric.Robolectric
				.buildActivity(Splash.class, new android.content.Intent(home, Splash.class).putExtra("password", true)).setup(); // as the menu's entry starts it
		changePassword("Home2024", "Home2025", "Home2025");
		splash.pause().stop().destroy(); // the user leaves while the request runs
		// Waits until the server holds the new password before the background work is finished.
		waitFor("the change on the portal", () -> "Home2025".equals(server.password("hdoe")));
		// No assertion follows: the test checks only that finishing the background work raises no
		// error.
		endBackgroundWork(); // its reply reaches the closed screen
	}

	@Test
	public void expiredPasswordMustBeChangedAtSignIn() {
		chooseEnvironment("Fleet RU", "Production");
		follow(UserAccount_Activity.class);
		signIn("mchange", "Expired1");
		// The expired password is reported in a dialog with an OK button; tapping it starts the
		// screen launched next.
		waitFor("the error", () -> ShadowDialog.getLatestDialog().findViewById(R.id.ok) != null);
		ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
		launch(nextStarted());
		changePassword("Expired1", "Renewed1", "Renewed1");
		follow(Main_Entry.class);
		assertEquals("Renewed1", server.password("mchange"));
	}

	@Test
	public void expiredPasswordAtTheWebLoginMustBeChanged() throws Exception {
		webSignIn("Web login", "wchange", "Expired2");
		// After the web sign-in with an expired password, the next started screen takes the change
		// form.
		launch(nextStarted());
		changePassword("Expired2", "Renewed2", "Renewed2");
		assertTrue(shadowOf(page(follow(Main_Entry.class))).getLastLoadedUrl().contains("dashboard.asp"));
		assertEquals("Renewed2", server.password("wchange"));
	}

	@Test
	public void lostPasswordPageFromTheSignInForm() {
		chooseEnvironment("Fleet RU", "Production");
		follow(UserAccount_Activity.class);
		// Empty fields bring up a dialog that offers a lost-password button.
		signIn("", "");
		ShadowDialog.getLatestDialog().findViewById(R.id.lostpass).performClick();
		WebView web = page(follow(Main_Entry.class));
		assertTrue(shadowOf(web).getLastLoadedUrl().contains("LostPassword.asp"));
	}
}
