/*
 * Tests the app's start against the test portal (PortalServer): the licence and environment
 * chooser, the environment's configuration, labels, sign-in, and the home screen. Each test either
 * builds StartManager itself or uses startApp/chooseEnvironment, then follows started activities
 * with follow, launch and nextStarted. Server state changed with setConfig is reset after each
 * test. Requests are read back with server.lastRequest and compared by identity to tell whether a
 * new one was sent. Two helpers find the sign-in dialog and the fragment in the home screen's
 * content frame.
 */
package mc.bluewave.cmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import mc.bluewave.cmap.activities.CMAP_Application;
import mc.bluewave.cmap.activities.Main_Entry;
import mc.bluewave.cmap.activities.Splash;
import mc.bluewave.cmap.activities.StartManager;
import mc.bluewave.cmap.activities.UserAccount_Activity;
import mc.bluewave.cmap.dal.Items_Helper;
import mc.bluewave.cmap.dal.Preferences;
import mc.bluewave.cmap.fragments.DashBoard_Fragment;
import mc.bluewave.cmap.fragments.HTML_Fragment;
import mc.bluewave.cmap.fragments.RichList_Fragment;
import mc.bluewave.cmap.models.Environment;
import mc.bluewave.cmap.models.Item;
import mc.bluewave.cmap.models.License;
import mc.bluewave.cmap.parsers.ServerError_Parser;
import mc.bluewave.cmap.tools.NavigationsUtilityClass;
import mc.bluewave.cmap.tools.RemoteUtilityClass;

import stubs.server.PortalServer;

public class StartTest extends AppTest {

	/**
	 * Tests change these keys on the Prod configuration. Setting each back to null after every
	 * test keeps a raised version, reset key, publish key, language or missing icon from reaching
	 * the next test.
	 */
	@After
	public void restoreConfiguration() {
		for (String key : List.of("Version", "ResetKey", "PublishKey", "DefaultLanguage", "MenuImageMultipleActive"))
			server.setConfig("Prod", key, null);
	}

	@Test
	public void signedInUserReachesTheHomeScreen() {
		Main_Entry home = startApp("jdoe", "Fleet2024");
		assertEquals(server.envUrl("Prod"), CMAP_Application.EnvBaseUrl);
		// the get-started document is shown once over the launcher dashboard (the configuration's start mode)
		back(home);
		// The notification counter in the title bar must read 2, the count the portal reports for
		// jdoe.
		waitFor("the dashboard", () -> shown(home) instanceof DashBoard_Fragment && ((TextView) home.findViewById(R.id.title_notif)).getText().toString().equals("2"));
		assertTrue(home.findViewById(R.id.title_side_menu).isShown());
		assertTrue(((ViewGroup) home.findViewById(R.id.actions)).getChildCount() > 0); // the side menu
		assertTrue(home.findViewById(R.id.sculiste).isShown() && ((ViewGroup) home.findViewById(R.id.sculiste)).getChildCount() > 0); // the fast bar
	}

	@Test
	public void environmentListShowsTheLicencesAndTheirEnvironments() {
		StartManager start = Robolectric.buildActivity(StartManager.class).setup().get();
		ListView list = start.getListView();
		// The licence list is full when it has two rows. After Fleet RU is picked, the same list
		// shows three environments.
		waitFor("the licences", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		assertEquals("Public", String.valueOf(list.getAdapter().getItem(1))); // a licence of one environment is shown by it
		pick(list, "Fleet RU");
		waitFor("its environments", () -> list.getAdapter().getItem(0) instanceof Environment && list.getAdapter().getCount() == 3);
		// Back from the environments shows the licences again in the same ListView.
		start.onBackPressed();
		waitFor("the licences again", () -> list.getAdapter().getItem(0) instanceof License);
		// Kept so that the wait below can notice a new configuration request by identity.
		PortalServer.Request before = server.lastRequest("MobilityConfig.asp");
		pick(list, "Public"); // taken at once
		assertEquals("Public", ShadowToast.getTextOfLatestToast()); // the environment's name
		waitFor("the configuration", () -> server.lastRequest("MobilityConfig.asp") != before);
		assertEquals(server.envUrl("Public"), CMAP_Application.EnvBaseUrl);
		// The request path shows how an environment's URL is built: country, then environment,
		// then the page.
		assertEquals("/Mobile/RU/Public/MobilityConfig.asp", server.lastRequest("MobilityConfig.asp").path);
	}

	@Test
	public void environmentListThatIsNotXmlOrEmpty() {
		// DOMAIN_URL is static. Pointing it at a missing page makes the environment list
		// unreadable, which ends with a toast and the launcher finishing.
		CMAP_Application.DOMAIN_URL = server.baseUrl() + "/Mobile/RU/Missing.xml"; // the server's not-found page
		StartManager start = Robolectric.buildActivity(StartManager.class).setup().get();
		waitFor("the launcher to give up", start::isFinishing);
		assertEquals("An error occurred.", ShadowToast.getTextOfLatestToast());
		// An empty but readable list is treated differently: the chooser becomes visible with no
		// adapter and the launcher stays open.
		CMAP_Application.DOMAIN_URL = server.baseUrl() + "/Mobile/FR/AvailableCountries.prod.xml"; // no licence in this country
		StartManager empty = Robolectric.buildActivity(StartManager.class).setup().get();
		waitFor("the chooser", () -> empty.getListView().getVisibility() == View.VISIBLE);
		assertNull(empty.getListView().getAdapter());
		assertFalse(empty.isFinishing());
	}

	@Test
	public void theOnlyEnvironmentWithoutItsConfigurationClosesTheLauncher() {
		// With one licence of one environment, the environment is chosen without showing a list.
		// The portal then gives no configuration, and the launcher finishes.
		CMAP_Application.DOMAIN_URL = server.baseUrl() + "/Mobile/KZ/AvailableCountries.prod.xml"; // one licence of one environment
		StartManager start = Robolectric.buildActivity(StartManager.class).setup().get();
		waitFor("the launcher to give up", start::isFinishing); // its portal answers no configuration
		assertEquals(server.baseUrl() + "/Mobile/KZ/Closed/", CMAP_Application.EnvBaseUrl); // chosen without a list
	}

	@Test
	public void labelsThatAreNotXmlOrMissingForTheLanguage() {
		// a reply that is not XML stores no label and leaves the language to be loaded
		StartManager start = Robolectric.buildActivity(StartManager.class).setup().get();
		// A one-element array lets the anonymous handler pass the reply back to the test thread.
		String[] result = new String[1];
		// The request type is Language and the URL points at a page outside any environment. The
		// handler receives the result under the RESPONSE key.
		RemoteUtilityClass.performOnBackgroundThread(start, new Handler(Looper.getMainLooper()) {
			public void handleMessage(android.os.Message m) {
				result[0] = m.getData().getString("RESPONSE");
			}
		}, "Language", server.baseUrl() + "/activportalmessage.asp", null, null, null); // outside any environment: not found
		waitFor("the reply", () -> result[0] != null);
		// A reply that is not XML still reports XML_OK, so the start carries on, but the labels
		// are not marked as loaded.
		assertEquals("XML_OK", result[0]); // the start goes on
		assertFalse(new Preferences(start).isLN_Loaded());
		// the portal has no labels for the configuration's language: the app's own labels show
		server.setConfig("Prod", "DefaultLanguage", "DE");
		chooseEnvironment("Fleet RU", "Production");
		follow(UserAccount_Activity.class);
		waitFor("the sign-in form", () -> signInForm() != null);
		// The labels are asked for in the configuration's default language, DE.
		assertEquals("Language=DE", server.lastRequest("activportalmessage.asp").query);
		// Without portal labels for DE, the sign-in form shows the app's own text, and the labels
		// count as loaded.
		assertEquals("Login : (*)", ((TextView) signInForm().findViewById(R.id.loggin_text)).getText().toString());
		assertTrue(new Preferences(start).isLN_Loaded());
	}

	@Test
	public void serverErrorTextThatTheParserHandsOverInPiecesIsKeptWhole() {
		// The error XML uses entities such as &amp; and &apos;. The assertions check that the
		// decoded title and description come back whole, not only their last piece.
		ServerError_Parser error = new ServerError_Parser(Robolectric.buildActivity(android.app.Activity.class).setup().get(),
				"<Error><Code>7</Code><Source>Auth</Source><Title>Login &amp; password</Title><Description>Name &amp; password don&apos;t match</Description></Error>");
		assertEquals("Name & password don't match", error.getERROR_DESC());
		assertEquals("Login & password", error.getERROR_TITLE());
	}

	@Test
	public void newerVersionOnThePortalAsksForTheUpdate() {
		// With Version 9.0 on Prod, the start stops at an update dialog instead of signing in.
		server.setConfig("Prod", "Version", "9.0");
		chooseEnvironment("Fleet RU", "Production");
		waitFor("the update prompt", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
		AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("A new version of the application is available.", ((TextView) prompt.findViewById(android.R.id.message)).getText().toString());
		assertNull(shadowOf(app()).peekNextStartedActivity()); // no sign-in
		prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The positive button opens the store's market URL for the app's package.
		assertEquals("market://details?id=com.jalneno.ru", nextStarted().getDataString());
	}

	@Test
	public void publicConfigurationSignsInAnonymouslyToTheHomePage() {
		StartManager start = Robolectric.buildActivity(StartManager.class).setup().get();
		waitFor("the licences", () -> start.getListView().getAdapter() != null);
		pick(start.getListView(), "Public");
		Main_Entry home = follow(Main_Entry.class); // no sign-in form on the way
		// The public configuration authenticates with userName anonymous and shows no form.
		assertEquals("anonymous", server.lastRequest("MobilityAuthentication.asp").form.get("userName"));
		waitFor("the home page", () -> shown(home) instanceof HTML_Fragment && ((HTML_Fragment) shown(home)).getHostedActivity() != null);
		WebView page = (WebView) ((HTML_Fragment) shown(home)).getHostedActivity().findViewById(R.id.web);
		// The home page is the environment's dashboard.asp with dashboardid=home, loaded in the
		// hosted activity's web view.
		assertEquals(server.envUrl("Public") + "dashboard.asp?dashboardid=home", shadowOf(page).getLastLoadedUrl());
	}

	@Test
	public void signInFormRefusesAnEmptyFieldAndAWrongPassword() {
		chooseEnvironment("Fleet RU", "Production");
		follow(UserAccount_Activity.class);
		PortalServer.Request before = server.lastRequest("MobilityAuthentication.asp");
		// With an empty password, the form shows its fill-in message and the assertSame below
		// proves no authentication request went out.
		signIn("jdoe", "");
		assertEquals("Please fill in all fields.", ((TextView) signInForm().findViewById(R.id.message)).getText().toString());
		assertSame(before, server.lastRequest("MobilityAuthentication.asp")); // nothing sent
		Dialog form = signInForm();
		signIn("jdoe", "wrong");
		// The wrong password brings a different dialog with the server's message. The form stays
		// showing and takes that text as well.
		waitFor("the server's error", () -> ShadowDialog.getLatestDialog() != form && ShadowDialog.getLatestDialog().isShowing());
		assertEquals("Invalid user name or password", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString());
		assertTrue(form.isShowing()); // shown again, with the label of the failure
		assertEquals("Invalid user name or password", ((TextView) form.findViewById(R.id.message)).getText().toString());
	}

	@Test
	public void expiredPasswordLeadsToTheChangeOfPassword() {
		chooseEnvironment("Fleet RU", "Production");
		follow(UserAccount_Activity.class);
		signIn("mchange", "Expired1");
		// The error dialog is recognised by its ok button. Clicking it starts Splash with the
		// password extra set to true.
		waitFor("the server's error", () -> ShadowDialog.getLatestDialog().findViewById(R.id.ok) != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog error = ShadowDialog.getLatestDialog();
		assertEquals("Your password has expired and must be changed", ((TextView) error.findViewById(R.id.message)).getText().toString());
		error.findViewById(R.id.ok).performClick();
		Intent change = nextStarted();
		assertEquals(Splash.class.getName(), change.getComponent().getClassName());
		assertTrue(change.getBooleanExtra("password", false));
	}

	@Test
	public void withoutAnAnswerFromThePortalTheStoredDataOpens() throws Exception {
		startApp("jdoe", "Fleet2024");
		// The port is kept so that the server restarts on it in finally, and URLs the app stored
		// earlier still point at it for later tests.
		int port = server.port();
		server.stop();
		try {
			launch(new Intent(app(), StartManager.class));
			Main_Entry home = follow(Main_Entry.class); // stored configuration, stored user, stored catalogue
			waitFor("the dashboard", () -> shown(home) instanceof DashBoard_Fragment);
		} finally {
			server = PortalServer.start(port);
		}
	}

	@Test
	public void catalogueIsKeptUntilThePortalPublishesANewOne() {
		Main_Entry home = startApp("jdoe", "Fleet2024");
		Items_Helper items = new Items_Helper(home);
		assertTrue(items.isDataLoaded());
		// Icons are fetched from the environment's icons folder.
		assertEquals("/Mobile/RU/Prod/icons/welcome.png", server.lastRequest("icons/welcome.png").path);
		// The offline manual item's file must exist on the device once downloaded.
		waitFor("the offline manual", () -> new NavigationsUtilityClass(home)._FileExist(items.getItemByURLSuffix("library_mobility/manual.pdf")));
		assertTrue(CMAP_Application.PASSWORD_SECURITY_POLICY.contains("at least 6 characters"));
		assertEquals(2, CMAP_Application.Notif_Count);
		PortalServer.Request catalogue = server.lastRequest("CatalogItemMobile.asp");
		launch(new Intent(app(), StartManager.class));
		follow(Main_Entry.class);
		// With the publish key unchanged, a new start reuses the stored catalogue. Raising
		// PublishKey to 2 forces a new fetch.
		assertSame(catalogue, server.lastRequest("CatalogItemMobile.asp"));
		server.setConfig("Prod", "PublishKey", "2");
		launch(new Intent(app(), StartManager.class));
		follow(Main_Entry.class);
		assertNotSame(catalogue, server.lastRequest("CatalogItemMobile.asp"));
	}

	@Test
	public void offlineItemsRightBelowATopLevelItemAreFound() {
		Main_Entry home = startApp("jdoe", "Fleet2024");
		// With a null argument, exactly one offline item is found, the manual that sits right
		// below a top-level item.
		List<Item> offline = new Items_Helper(home).getOffLineItems(null);
		assertEquals(1, offline.size());
		assertEquals("library_mobility/manual.pdf", offline.get(0).getURLSuffix());
	}

	@Test
	public void configurationWithoutTheMultipleListImageStillFetchesTheOtherIcons() {
		// An empty MenuImageMultipleActive must not stop icon loading. The wait needs a request
		// for the multiple-list image itself.
		server.setConfig("Prod", "MenuImageMultipleActive", "");
		startApp("jdoe", "Fleet2024");
		waitFor("the multiple-list icon", () -> server.lastRequest("images/menu_multiple.png") != null);
	}

	@Test
	public void userStartModeOverridesTheConfiguration() {
		Main_Entry home = startApp("asmith", "Sales2024"); // MobilityStartMode index; the configuration says launcher
		back(home); // from the get-started document
		waitFor("the index", () -> shown(home) instanceof RichList_Fragment);
		assertEquals("index", shown(home).getArguments().getString("URL_Suffix"));
	}

	@Test
	public void backFromTheBackgroundTheConfigurationIsReadAgain() {
		chooseEnvironment("Fleet RU", "Production");
		follow(UserAccount_Activity.class);
		signIn("jdoe", "Fleet2024");
		// The home screen is built through a controller so that its lifecycle can be driven by
		// hand below.
		ActivityController<Main_Entry> c = Robolectric.buildActivity(Main_Entry.class, nextStarted()).setup();
		back(c.get()); // from the get-started document to the dashboard
		// A single process entry with IMPORTANCE_CACHED makes the app look as if it were in the
		// background when it stops.
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app().getPackageName(), 1, null);
		process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED; // the user left for another app
		shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(List.of(process));
		c.pause().stop();
		server.setConfig("Prod", "ResetKey", "2"); // meanwhile the portal's administrator asks for a reset
		// Coming back runs the start again: the first started activity reads the configuration,
		// and the changed ResetKey leads to a new StartManager.
		c.restart().start().resume();
		launch(nextStarted()); // the configuration is read again: the changed reset key wipes the data
		StartManager again = launch(nextStarted());
		// After the reset, no catalogue is loaded and the chooser starts again from the licences.
		assertFalse(new Items_Helper(again).isDataLoaded());
		waitFor("the licences, the environment being forgotten", () -> again.getListView().getAdapter() != null && again.getListView().getAdapter().getItem(0) instanceof License);
	}

	/**
	 * Returns the latest dialog only while it shows and contains the login field, otherwise null.
	 */
	private static Dialog signInForm() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() && d.findViewById(R.id.loggin) != null ? d : null;
	}

	/** The fragment the home screen shows. */
	private static Fragment shown(Main_Entry m) {
		// The fragment in content_frame, or null if none is attached.
		return m.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	/**
	 * Only the key-down event is sent, and the tests rely on that alone to leave the get-started
	 * document.
	 */
	private static void back(Main_Entry m) {
		m.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}
}
