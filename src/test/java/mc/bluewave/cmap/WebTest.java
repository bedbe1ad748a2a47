/*
 * Drives the app's web documents under Robolectric, where a WebView draws and fetches nothing, so
 * the helpers below play the page renderer's part. Each test signs in through home(), which closes
 * the get-started document, and page() then finds the WebView inside the current HTML_Fragment's
 * hosted activity. render() gets that page's HTML, either from the data the app loaded or by
 * fetching its URL from the PortalServer stub with CookieManager's cookies, keeps it per WebView
 * and load in the static shown map, and reports onPageFinished; a response that is not HTML goes
 * to the download listener instead. tap() looks a link up in that HTML by id or text and hands its
 * href to the WebViewClient's shouldOverrideUrlLoading, and expect() adds a wait for the outcome
 * and then closes the latest dialog. started() leaves the intent it matched in the static next
 * field for the caller to read.
 */
package mc.bluewave.cmap;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import mc.bluewave.cmap.activities.CMAP_Application;
import mc.bluewave.cmap.activities.HTML_Activity;
import mc.bluewave.cmap.activities.Main_Entry;
import mc.bluewave.cmap.fragments.DashBoard_Fragment;
import mc.bluewave.cmap.fragments.HTML_Fragment;
import mc.bluewave.cmap.fragments.location.MapDataController_Fragment;
import mc.bluewave.cmap.models.Item;
import stubs.server.PortalServer;

/** Web documents and the cmd: links of served pages, tapped as the page renderer hands them to the app. */
public class WebTest extends AppTest {

	/**
	 * The links are tapped in this order because later steps depend on earlier ones: the sessions
	 * expire before the driver guide's command, and the external login brings a session back
	 * before the profile commands.
	 */
	@Test
	public void everyCommandLinkOfTheHomePageReachesItsStrategy() {
		Main_Entry main = home();
		WebView home = page(main);
		Fragment homeFg = current(main);
		expect(home, "resetApp", () -> dialogSays(main.getString(R.string.L_ResetDialogTitle_Text)));
		expect(home, "logoff", () -> dialogSays(main.getString(R.string.L_LogOutDesc_Text)));
		// tags holds the request object seen before the tap, so the check below needs a new
		// MobilityProvider.asp request whose cmd field is refreshtaguser, not just any earlier
		// one.
		Object tags = server.lastRequest("MobilityProvider.asp");
		expect(home, "refreshTagUser", () -> server.lastRequest("MobilityProvider.asp") != tags
				&& "refreshtaguser".equals(server.lastRequest("MobilityProvider.asp").form.get("cmd")));
		expect(home, "refreshcatalognotif", () -> server.lastRequest("MobilityCatalogNotif.asp") != null);
		// The link is found by its text; the app must replace the home WebView with a new document
		// whose last loaded URL is the welcome page under HTML_URL.
		expect(home, "Welcome (text/html)", () -> page(main) != home && (CMAP_Application.HTML_URL + "welcome_mobility").equals(shadowOf(page(main)).getLastLoadedUrl()));
		expect(page(main), "back", () -> current(main) == homeFg);
		// With GPS switched off, the geolocation link must still open the map fragment and show a
		// dialog over it.
		shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		expect(home, "geolocation", () -> current(main) instanceof MapDataController_Fragment && ShadowDialog.getLatestDialog().isShowing());
		// From here the server's sessions are expired, so the guide's command is expected to start
		// StartManager with session_expired.
		server.expireSessions();
		expect(home, "Driver guide (text/html)", () -> page(main) != null && page(main).getOriginalUrl() != null);
		expect(page(main), "command", () -> started("StartManager", "session_expired"));
		expect(home, "login", () -> started("UserAccount_Activity", "LogIn"));
		// The command link comes from the external login page, fetched by posting the test
		// credentials, and is handed to the home WebView's client as if tapped there.
		click(home, link(fetch(server.envUrl("Prod") + "login.asp?PageRedirect=MobilityAuthenticationExternal.asp", "userName=hdoe&passWord=Home2024"), "command"));
		waitFor("externalauthenticationvalidated", () -> started("UserAccount_Activity", "getUserCxt"));
		expect(home, "refreshprofile", () -> started("UserAccount_Activity", "getUserCxt"));
		// started stores the intent it matched in next, so the second check reads that same
		// intent's Item_URL; the && keeps it from running while started is still false and next
		// may be null.
		expect(home, "mustupdateprofile", () -> started("Main_Entry", "Item_URL") && next.getStringExtra("Item_URL").endsWith("updateprofile.asp"));
		expect(home, "mustchangepassword", () -> started("Splash", "password"));
		expect(home, "goToStartPage", () -> started("Main_Entry", "isHomeScreen"));
		expect(home, "goToLauncher", () -> current(main) instanceof DashBoard_Fragment);
	}

	@Test
	public void anHtmlItemRunsItsActivityInsideItsFragmentWithTheSession() {
		Main_Entry main = home();
		WebView home = page(main);
		assertTrue(render(home).contains("Welcome, Helen Doe"));
		press(main.getWindow().getDecorView(), "Welcome"); // its row in the side menu
		waitFor("the document", () -> page(main) != null && page(main) != home);
		// The document runs as an HTML_Activity hosted inside HTML_Fragment with main as its
		// parent, and its page greets the signed-in user by name.
		Activity doc = ((HTML_Fragment) current(main)).getHostedActivity();
		assertTrue(doc instanceof HTML_Activity && doc.getParent() == main);
		assertEquals(CMAP_Application.HTML_URL + "welcome_mobility", shadowOf(page(main)).getLastLoadedUrl());
		assertTrue(render(page(main)).contains("Hello Helen Doe"));
	}

	@Test
	public void pagesComeFromTheOfflineCacheWhenTheNetworkIsDown() {
		Main_Entry main = home();
		WebView home = page(main);
		menu(main, main.getString(R.string.L_NotificationsTitle_Text));
		// A non-null getLastLoadDataWithBaseURL means the notifications were loaded as data rather
		// than by URL, which render then uses instead of fetching.
		waitFor("the notifications", () -> page(main) != home && shadowOf(page(main)).getLastLoadDataWithBaseURL() != null);
		String online = render(page(main));
		assertTrue(online.contains("Portal updated"));
		// served keeps the request object the server last saw; assertSame below shows the offline
		// visit sent nothing new.
		Object served = server.lastRequest("MobilityNotificationPush.asp");
		// A null active network makes the app see no connection.
		shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		waitFor("the home page", () -> page(main) == home);
		menu(main, main.getString(R.string.L_NotificationsTitle_Text));
		waitFor("the cached notifications", () -> page(main) != home && shadowOf(page(main)).getLastLoadDataWithBaseURL() != null);
		// Offline, the page must equal the online copy exactly, so it comes from what the app
		// cached.
		assertEquals(online, render(page(main)));
		assertSame(served, server.lastRequest("MobilityNotificationPush.asp"));
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		expect(home, "Welcome (text/html)", () -> page(main) != home && shadowOf(page(main)).getLastLoadedUrl() != null);
		// A document opened by URL while offline must be set to read from the cache only.
		assertEquals(WebSettings.LOAD_CACHE_ONLY, page(main).getSettings().getCacheMode());
	}

	@Test
	public void postDataSendsTheCommandsFormAndCallMeThenDials() {
		Main_Entry main = home();
		tap(page(main), "postdata");
		waitFor("the toast", () -> main.getString(R.string.L_PostDataSuccess_Text).equals(ShadowToast.getTextOfLatestToast()));
		PortalServer.Request post = server.lastRequest("MobilityPostData.asp");
		assertEquals("hdoe", post.user);
		// Form name, rating and form token are joined to check all three in one assertion.
		assertEquals("feedback 5 ft-Prod-1", post.form.get("form") + " " + post.form.get("rating") + " " + post.form.get("formToken"));
		tap(page(main), "callme");
		// callme must start a dial intent and also post the callme form.
		assertEquals("tel:+74950000000", nextStarted().getDataString());
		assertEquals("callme", server.lastRequest("MobilityPostData.asp").form.get("form"));
	}

	@Test
	public void sendEmailDownloadsTheAttachmentsFirst() throws Exception {
		Main_Entry main = home();
		tap(page(main), "sendemail");
		// The started intent carries the mail intent under EXTRA_INTENT, as a chooser does.
		Intent mail = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
		assertEquals("Vehicle manual", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		// A TreeMap sorts the attachment names, so the key list compares as a fixed string
		// whatever order the app attached them in.
		java.util.TreeMap<String, byte[]> files = new java.util.TreeMap<>();
		for (Uri file : mail.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM))
			files.put(new File(file.getPath()).getName(), Files.readAllBytes(Paths.get(file.getPath())));
		assertEquals("[manual.pdf, truck.png]", files.keySet().toString());
		// The downloaded attachment must match the server's file on disk byte for byte.
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/data/docs/library_mobility/manual.pdf")), files.get("manual.pdf"));
		// When an attachment cannot be downloaded, the app shows the error toast but still opens
		// the mail, with no files attached.
		tap(page(main), "sendemail-missing");
		mail = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(main.getString(R.string.L_Error_Text), ShadowToast.getTextOfLatestToast());
		assertTrue(mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM).isEmpty());
	}

	@Test
	public void openUrlLoadsThePageInTheCurrentDocument() {
		Main_Entry main = home();
		WebView home = page(main);
		tap(home, "OpenURL");
		// OpenURL loads the guide into the same WebView (home), on EnvBaseUrl, instead of opening
		// a new document.
		waitFor("the guide", () -> (CMAP_Application.EnvBaseUrl + "dcview.asp?documentid=library_mobility/guide").equals(shadowOf(home).getLastLoadedUrl()));
		assertTrue(render(home).contains("Check the tyres"));
	}

	@Test
	public void aLargeGalleryPhotoIsResizedAndUploaded() throws Exception {
		Main_Entry main = home();
		File photo = new File(main.getCacheDir(), "photo.jpg");
		// A 1600 by 1200 JPEG is written so the app has a large file to shrink.
		ImageIO.write(new BufferedImage(1600, 1200, BufferedImage.TYPE_INT_RGB), "jpg", photo);
		Uri uri = Uri.parse("content://gallery/photos/7");
		// Every column lookup answers index 0 and every string the photo's path, so whichever
		// column the app asks for, it gets the file path.
		shadowOf(main.getContentResolver()).setCursor(uri, new BaseCursor() { // the gallery's row of the photo
			public int getColumnIndexOrThrow(String column) {
				return 0;
			}

			public boolean moveToFirst() {
				return true;
			}

			public String getString(int column) {
				return photo.getPath();
			}
		});
		tap(page(main), "getCameraMedia-gallery");
		// The gallery variant first asks for photo or video; picking Photo starts the picker,
		// whose result is the content URI.
		pickRow(ShadowDialog.getLatestDialog(), main.getString(R.string.L_Photo_Text));
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(uri));
		// A second dialog asks for the file size; the small option makes the app resize before
		// uploading.
		pickRow(ShadowDialog.getLatestDialog(), main.getString(R.string.L_SmallFile_Text));
		waitFor("the upload", () -> main.getString(R.string.L_Upload_OK_Texts).equals(ShadowToast.getTextOfLatestToast()));
		PortalServer.Request upload = server.lastRequest("MobilityMediaUpload.asp");
		assertEquals("damage", upload.form.get("form"));
		// The size the server recorded for the first file must be below the original's length,
		// showing it was resized.
		assertTrue(upload.files.values().iterator().next() < photo.length());
	}

	@Test
	public void aCameraPhotoIsUploadedOnceNoOtherIsWanted() {
		Main_Entry main = home();
		tap(page(main), "getCameraMedia");
		Intent camera = shadowOf(main).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera's result is a Bitmap in the data extra, as ACTION_IMAGE_CAPTURE returns when
		// no output file is given.
		shadowOf(main).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888)));
		assertTrue(dialogSays(main.getString(R.string.L_SelectFileQ_Text)));
		// Answering No to another file makes the app upload the single photo it has.
		press(ShadowDialog.getLatestDialog().getWindow().getDecorView(), main.getString(R.string.L_No_Text));
		waitFor("the upload", () -> main.getString(R.string.L_Upload_OK_Texts).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, server.lastRequest("MobilityMediaUpload.asp").files.size());
	}

	@Test
	public void aPagesFileInputGetsTheChosenFile() {
		Main_Entry main = home();
		WebView home = page(main);
		Matcher input = Pattern.compile("<input id=\"photo\" type=\"file\" name=\"photo\" accept=\"(.*?)\">").matcher(render(home));
		assertTrue(input.find());
		// A one-cell array lets the callback lambda store the chosen URIs.
		Uri[][] chosen = new Uri[1][];
		// Calls the chrome client's chooser directly with minimal params: single-file mode, no
		// capture, no title, hint or intent of its own.
		shadowOf(home).getWebChromeClient().onShowFileChooser(home, v -> chosen[0] = v, new WebChromeClient.FileChooserParams() {
			public String[] getAcceptTypes() {
				return new String[] { input.group(1) };
			}
			public int getMode() { return MODE_OPEN; }
			public boolean isCaptureEnabled() { return false; }
			public CharSequence getTitle() { return null; }
			public String getFilenameHint() { return null; }
			public Intent createIntent() { return null; }
		});
		Intent picker = shadowOf(main).getNextStartedActivity();
		assertEquals("image/*", ((Intent) picker.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
		Uri file = Uri.parse("content://media/external/images/media/8");
		shadowOf(main).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(file));
		assertEquals(file, chosen[0][0]);
	}

	@Test
	public void linksAndDownloadsOfOtherAppsAreHandedToThem() throws Exception {
		Main_Entry main = home();
		WebView home = page(main);
		tap(home, "tel");
		assertEquals("tel:+74950000000", nextStarted().getDataString());
		ResolveInfo viewer = new ResolveInfo();
		viewer.activityInfo = new ActivityInfo();
		viewer.activityInfo.packageName = "pdf.viewer";
		viewer.activityInfo.name = "View";
		// Registers an app that views PDFs, so the manual's download has an activity to resolve
		// to.
		shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW).setType("application/pdf"), viewer);
		tap(home, "manual");
		// render sees the manual is not text/html and hands it to the download listener; the app
		// must then save it and start a viewer.
		render(home);
		Intent view = nextStarted();
		assertEquals("application/pdf", view.getType());
		// The file given to the viewer must hold the same bytes as the server's copy.
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/data/docs/library_mobility/manual.pdf")), Files.readAllBytes(Paths.get(view.getData().getPath())));
	}

	@Test
	public void aGalleryVideoWithoutAFilePathIsUploadedFromItsUri() {
		Main_Entry main = home();
		Uri video = Uri.parse("content://cloud/videos/3"); // a provider that gives no file path
		// The provider only serves a 2048-byte stream, so the app must upload by reading the URI
		// itself.
		shadowOf(main.getContentResolver()).registerInputStream(video, new java.io.ByteArrayInputStream(new byte[2048]));
		tap(page(main), "getCameraMedia-gallery");
		pickRow(ShadowDialog.getLatestDialog(), main.getString(R.string.L_Video_Text));
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(video));
		waitFor("the upload", () -> main.getString(R.string.L_Upload_OK_Texts).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(2048, (long) server.lastRequest("MobilityMediaUpload.asp").files.values().iterator().next());
	}

	@Test
	public void aMediaCommandWithoutAUrlStartsNoCameraAndEmptyParamsAreNone() {
		Main_Entry main = home();
		WebView home = page(main);
		// Rendering runs onPageFinished for this load, and clearing the started activities leaves
		// only what the clicks below start.
		render(home);
		shadowOf(app()).clearNextStartedActivities();
		// An empty url must give the error toast and start no activity.
		click(home, "cmd:getCameraMedia{\"url\":\"\",\"max\":1,\"defaultView\":0}");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(main.getString(R.string.L_Error_Text), ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(app()).getNextStartedActivity());
		// An empty params object counts as none, so the camera starts.
		click(home, "cmd:getCameraMedia{\"url\":\"MobilityMediaUpload.asp\",\"max\":1,\"defaultView\":0,\"params\":{}}");
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, nextStarted().getAction());
	}

	@Test
	public void anEmailWhoseAttachmentsAreAllSkippedOpensAtOnce() {
		Main_Entry main = home();
		// The only attachment has an empty name and is skipped, so the mail must open at once with
		// no loading dialog showing.
		click(page(main), "cmd:sendemail{\"to\":\"fleet@fleetprovider.example\",\"subject\":\"Nameless\",\"attachedFiles\":[{\"url\":\"dcview.asp?DocumentID=library_mobility/manual.pdf\",\"name\":\"\"}]}");
		Intent mail = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Nameless", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d.isShowing() && find(d.getWindow().getDecorView(), main.getString(R.string.L_Loading_Text)) != null));
	}

	@Test
	public void aDeviceIdPlaceholderIsSentAsNullWithoutTelephony() {
		Main_Entry main = home();
		// With no telephony, $MOBILE_ID must reach the server as the text NULL.
		click(page(main), "cmd:postdata{\"url\":\"MobilityPostData.asp\",\"querystring\":\"form=device\",\"params\":{\"id\":\"$MOBILE_ID\"}}");
		waitFor("the toast", () -> main.getString(R.string.L_PostDataSuccess_Text).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("device NULL", server.lastRequest("MobilityPostData.asp").form.get("form") + " " + server.lastRequest("MobilityPostData.asp").form.get("id"));
	}

	@Test
	public void theUsersProceedOnACertificateErrorHoldsForItsHostOnly() {
		Main_Entry main = home();
		WebView web = page(main);
		// proceeded[n] records whether the app called proceed for the n-th error.
		boolean[] proceeded = new boolean[2];
		// The first error is on one host and the user presses Proceed; the second is on another
		// host, where that choice must not carry over, so proceed must not be called.
		for (int i = 0; i < 2; i++) {
			final int n = i;
			shadowOf(web).getWebViewClient().onReceivedSslError(web, new android.webkit.SslErrorHandler() {
				public void proceed() {
					proceeded[n] = true;
				}
			}, new android.net.http.SslError(android.net.http.SslError.SSL_UNTRUSTED,
					new android.net.http.SslCertificate("portal", "self", new java.util.Date(), new java.util.Date()), i == 0 ? "https://portal.example/a" : "https://other.example/b"));
			assertTrue(dialogSays(main.getString(R.string.L_SSLErrorMessage_Text)));
			if (i == 0)
				press(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Proceed");
			// Idling the main looper runs what the click posted before the next round.
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(proceeded[0]);
		assertTrue(!proceeded[1]);
	}

	@Test
	public void aPageGetsTheLocationOnlyWhenTheUserAllowsIt() {
		Main_Entry main = home();
		WebView web = page(main);
		Boolean[] allowed = new Boolean[1];
		// The callback stores allow; it must stay unset until the user answers the dialog naming
		// the origin.
		shadowOf(web).getWebChromeClient().onGeolocationPermissionsShowPrompt("https://maps.example", (origin, allow, retain) -> allowed[0] = allow);
		assertEquals(null, allowed[0]);
		assertTrue(dialogSays("https://maps.example"));
		press(ShadowDialog.getLatestDialog().getWindow().getDecorView(), main.getString(R.string.L_Yes_Text));
		assertEquals(Boolean.TRUE, allowed[0]);
	}

	/* ---------------------------------------------------------------- the page renderer's part */

	private static Intent next;

	/** Taps the link and waits for what it leads to. */
	private static void expect(WebView web, String link, BooleanSupplier result) {
		// Cleared first so only activities this tap starts are checked.
		shadowOf(app()).clearNextStartedActivities();
		tap(web, link);
		waitFor(link, result);
		// Dismissing leaves the dialog returned by getLatestDialog but not showing, so dialogSays
		// in the next step ignores it.
		if (ShadowDialog.getLatestDialog() != null)
			ShadowDialog.getLatestDialog().dismiss();
	}

	/** Whether the app started the activity with the extra (which is then in next). */
	private static boolean started(String activity, String extra) {
		// The intent is taken off the queue whether it matches or not, so each poll of the wait
		// looks at the next started activity.
		next = shadowOf(app()).peekNextStartedActivity();
		if (next == null)
			return false;
		shadowOf(app()).getNextStartedActivity();
		// Matching ".Main_Entry" at the end of the class name skips the package yet keeps a class
		// such as SomeMain_Entry from matching.
		return next.getComponent() != null && next.getComponent().getClassName().endsWith("." + activity) && next.hasExtra(extra);
	}

	private static boolean dialogSays(String text) {
		Dialog d = ShadowDialog.getLatestDialog();
		// Only a dialog still showing counts.
		return d != null && d.isShowing() && find(d.getWindow().getDecorView(), text) != null;
	}

	/** Taps the view that shows the text (or its clickable parent). */
	private static void press(View root, String text) {
		View v = find(root, text);
		// When find gives null because no view shows the text, this loop throws a
		// NullPointerException, failing the test.
		while (!v.isClickable())
			v = (View) v.getParent();
		v.performClick();
	}

	/** The view that shows the text, or the first ListView when the text is null. */
	private static View find(View root, String text) {
		// Text is compared trimmed and exactly; a null text selects a ListView instead, which
		// pickRow uses to reach a dialog's list.
		return first(root, v -> text == null ? v instanceof ListView : v instanceof TextView && ((TextView) v).getText().toString().trim().equals(text));
	}

	/** Opens the application menu (the MENU key) and taps its entry. */
	private static void menu(Main_Entry main, String entry) {
		// The MENU key opens the app's menu as a dialog, whose list pickRow then searches.
		main.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		pickRow(ShadowDialog.getLatestDialog(), entry);
	}

	/** Taps the row of the dialog's list that shows the text. */
	private static void pickRow(Dialog d, String text) {
		ListView list = (ListView) find(d.getWindow().getDecorView(), null);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object row = list.getAdapter().getItem(i);
			// Rows may be Item models, compared by caption, or other values compared with equals.
			if (text.equals(row instanceof Item ? ((Item) row).getItemCaption() : row)) {
				// The row view comes fresh from the adapter, and the position is also passed as
				// the id.
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
				return;
			}
		}
		throw new AssertionError("no row " + text);
	}

	private static Fragment current(Main_Entry main) {
		return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	/** The WebView of the document the screen shows. */
	/** hdoe's home page, once the get-started document shown over it after the sign-in is closed. */
	private static Main_Entry home() {
		// startApp signs the test user in; the app then shows the get-started document first.
		Main_Entry main = startApp("hdoe", "Home2024");
		// String.valueOf turns a null URL into the text null, so endsWith can't throw before the
		// first load.
		waitFor("the get-started document", () -> page(main) != null && String.valueOf(shadowOf(page(main)).getLastLoadedUrl()).endsWith("welcome_mobility"));
		// Back closes the get-started document; the next wait ends once another document is shown.
		main.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
		waitFor("the home page", () -> page(main) != null && !String.valueOf(shadowOf(page(main)).getLastLoadedUrl()).endsWith("welcome_mobility"));
		return main;
	}

	private static WebView page(Main_Entry main) {
		// Null while the content frame holds no HTML_Fragment or its activity is not there yet,
		// which is why the wait conditions check for null.
		Activity a = current(main) instanceof HTML_Fragment ? ((HTML_Fragment) current(main)).getHostedActivity() : null;
		return a == null ? null : (WebView) a.findViewById(R.id.web);
	}

	/**
	 * What the renderer shows: the data loaded, or the page at the URL fetched with the WebView's
	 * cookies, once per load (the app sets a new WebViewClient for each); the page then reports it has finished.
	 */
	private static String render(WebView web) {
		ShadowWebView s = shadowOf(web);
		// The key joins the URL with the current client object, so reopening the same URL with a
		// new client renders and finishes the page again.
		String url = web.getOriginalUrl(), load = url + s.getWebViewClient();
		if (!shown.containsKey(web) || !shown.get(web)[0].equals(load)) {
			ShadowWebView.LoadDataWithBaseURL d = s.getLastLoadDataWithBaseURL();
			// Data loaded with this URL as its history URL is used as is; otherwise the URL is
			// fetched.
			HttpURLConnection c = d != null && url.equals(d.historyUrl) ? null : open(url, null);
			if (c != null && !c.getContentType().startsWith("text/html")) { // a file: the renderer hands it to the download listener
				// Type and length come from the HTTP response; returning an empty string skips
				// caching and onPageFinished.
				s.getDownloadListener().onDownloadStart(url, web.getSettings().getUserAgentString(), null, c.getContentType(), c.getContentLengthLong());
				return "";
			}
			shown.put(web, new String[] { load, c == null ? d.data : read(c) });
			s.getWebViewClient().onPageFinished(web, url);
			// Advances the main looper by 1.1 seconds so tasks the app posts with delays up to
			// that after the page finished run now.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		}
		return shown.get(web)[1];
	}

	/**
	 * Weak keys let WebViews from finished tests be collected; otherwise this static map would
	 * outlive each test.
	 */
	private static final java.util.Map<WebView, String[]> shown = new java.util.WeakHashMap<>();

	/** Taps the link of the page with this id or text, as the renderer hands it to the page's WebViewClient. */
	private static void tap(WebView web, String link) {
		click(web, link(render(web), link));
	}

	private static void click(WebView web, String href) {
		// The boolean the client returns is ignored; the link's outcome is checked only through
		// its effects.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, href);
	}

	private static String link(String html, String link) {
		// Group 1 holds the anchor's attributes and group 2 its inner text, which must equal the
		// given text exactly, untrimmed.
		Matcher m = Pattern.compile("<a ([^>]*)>(.*?)</a>").matcher(html);
		while (m.find())
			if (m.group(1).contains("id=\"" + link + "\"") || m.group(2).equals(link)) {
				// The backreference makes the closing quote match the opening one, so single or
				// double quotes both work.
				Matcher h = Pattern.compile("href=(['\"])(.*?)\\1").matcher(m.group(1));
				assertTrue(h.find());
				// &amp; is undone last, so "&amp;quot;" becomes "&quot;" rather than a quote.
				return h.group(2).replace("&quot;", "\"").replace("&#39;", "'").replace("&amp;", "&");
			}
		throw new AssertionError("no link " + link + " in " + html);
	}

	/** The page at the URL, fetched (or posted to, with a form) with the WebView's cookies. */
	private static String fetch(String url, String form) {
		return read(open(url, form));
	}

	private static HttpURLConnection open(String url, String form) {
		try {
			// NO_PROXY connects straight to the server whatever proxy the JVM is set to use.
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
			// getResponseCode sends the request now, so the form is posted and the status read
			// before the caller reads headers or body.
			c.getResponseCode();
			return c;
		} catch (java.io.IOException e) {
			// Input or output failures become test failures.
			throw new AssertionError(e);
		}
	}

	private static String read(HttpURLConnection c) {
		try {
			// The body is decoded as UTF-8 whatever charset the response declares.
			return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		} catch (java.io.IOException e) {
			throw new AssertionError(e);
		}
	}
}
