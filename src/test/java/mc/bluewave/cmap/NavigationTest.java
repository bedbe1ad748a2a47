/*
 * Drives Main_Entry under Robolectric as a user would and checks which fragment fills the content
 * frame after taps, key presses, drags and search intents. It also checks how the launcher, lists,
 * fast bar, side menu, menu dialog and badges respond. Most tests start from launcher(); those
 * about the get-started document call startApp and wait for it themselves. Views are located by
 * their shown text with find, target and row, then driven with tap, key and drag. Since results
 * arrive asynchronously, most steps are followed by a waitFor on a condition rather than asserted
 * at once. A few tests call helpers, parsers and style utilities directly and check what they
 * return.
 */
package mc.bluewave.cmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.jalneno.global.BuildConfig;
import com.jalneno.global.SearchProvider;

import mc.bluewave.cmap.activities.CMAP_Application;
import mc.bluewave.cmap.activities.Main_Entry;
import mc.bluewave.cmap.activities.StartManager;
import mc.bluewave.cmap.activities.UserAccount_Activity;
import mc.bluewave.cmap.adapters.GridViewAdapter;
import mc.bluewave.cmap.contentloaders.NextItemProvider;
import mc.bluewave.cmap.dal.Items_Helper;
import mc.bluewave.cmap.dal.Preferences;
import mc.bluewave.cmap.fragments.DashBoard_Fragment;
import mc.bluewave.cmap.fragments.FlipView_Fragment;
import mc.bluewave.cmap.fragments.HTML_Fragment;
import mc.bluewave.cmap.fragments.Photo_Album_Fragment;
import mc.bluewave.cmap.fragments.Photo_Fragment;
import mc.bluewave.cmap.fragments.RichList_Fragment;
import mc.bluewave.cmap.fragments.SQLv_Fragment;
import mc.bluewave.cmap.fragments.Video_Fragment;
import mc.bluewave.cmap.fragments.location.MapDataController_Fragment;
import mc.bluewave.cmap.fragments.location.MapDataList_Fragment;
import mc.bluewave.cmap.fragments.location.MapDataTab_Fragment;
import mc.bluewave.cmap.fragments.location.Map_Fragment;
import mc.bluewave.cmap.models.ApplicationConfig;
import mc.bluewave.cmap.models.Item;
import mc.bluewave.cmap.parsers.DocumentNotifications_Parser;
import mc.bluewave.cmap.tools.RemoteUtilityClass;
import mc.bluewave.cmap.tools.UtilityClass;
import mc.bluewave.cmap.ui.actionscontentview.ActionsContentView;
import mc.bluewave.cmap.ui.animatedviewpager.CustomViewPager;
import mc.bluewave.cmap.ui.pulltorefreshview.PullToRefreshScrollView;
import mc.bluewave.cmap.ui.styles.SideMenuStyle;
import mc.bluewave.cmap.ui.styles.StyleUtilityClass;
import mc.bluewave.cmap.ui.viewpagerindicator.LinePageIndicator;

/** Catalogue navigation in Main_Entry: launcher, lists, fast bar, side menu, search, menus, back. */
public class NavigationTest extends AppTest {

	/** Signed in as jdoe and back from the get-started document, on the launcher. */
	private static Main_Entry launcher() {
		// A person who taps the screen puts it in touch mode, where no view holds the key focus.
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
		// The first sign-in puts the get-started document in the frame before the launcher, so the
		// next steps wait for it and press back.
		Main_Entry m = startApp("jdoe", "Fleet2024");
		waitFor("the get-started document", () -> shown(m) instanceof HTML_Fragment);
		key(m, KeyEvent.KEYCODE_BACK);
		// Waiting for the Welcome tile as well as the fragment type means the launcher's tiles are
		// laid out and shown, not just attached.
		waitFor("the launcher", () -> shown(m) instanceof DashBoard_Fragment && find(content(m), "Welcome") != null);
		return m;
	}

	/**
	 * The fragment now held by the content frame, or null when there is none; tests compare its
	 * class to tell which screen is up.
	 */
	private static Fragment shown(Main_Entry m) {
		return m.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	/**
	 * Searches start here so that labels in the title bar, fast bar or side menu are not matched
	 * by mistake.
	 */
	private static ViewGroup content(Activity a) {
		return (ViewGroup) a.findViewById(R.id.content_frame);
	}

	/**
	 * Goes through dispatchKeyEvent, as the device does, so the activity's whole key path runs and
	 * not just onKeyDown; only the ACTION_DOWN half is sent.
	 */
	private static void key(Activity a, int code) {
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		// The condition holds from the start, so the call only gives waitFor's own processing a
		// turn before the test looks at the outcome.
		waitFor("the key's effect", () -> true);
	}

	/** The shown view whose text is the label, or null. */
	private static TextView find(View root, String label) {
		// Needs the whole text to be equal, unlike ItemTest's prefix match, and skips hidden views
		// so that screens left behind in the frame do not match.
		return first(root, v -> v.isShown() && v instanceof TextView && label.equals(((TextView) v).getText().toString()));
	}

	/** The view that takes taps on the label: the label itself or its nearest clickable parent. */
	private static View target(View root, String label) {
		View v = find(root, label);
		assertNotNull("no " + label, v);
		// Climbs ancestors until one takes clicks or long clicks, so long-press tests reach the
		// same tile view that a tap would.
		while (!v.hasOnClickListeners() && !v.isLongClickable())
			v = (View) v.getParent();
		return v;
	}

	/** The row of a list that shows the label. */
	private static View row(View root, String label) {
		View v = find(root, label);
		assertNotNull("no " + label, v);
		// List rows are the ListView's direct children, so the climb stops at the child whose
		// parent is the list; that view is the one an adapter gets back as convertView.
		while (!(v.getParent() instanceof ListView))
			v = (View) v.getParent();
		return v;
	}

	private static void tap(View root, String label) {
		// performClick calls the listener directly, with no touch events, so touch handling and
		// focus play no part.
		target(root, label).performClick();
		waitFor("the tap's effect", () -> true);
	}

	private static String title(Main_Entry m) {
		// Main_Entry writes the shown item's caption here, which tests use to tell which item
		// opened.
		return ((TextView) m.findViewById(R.id.title_text)).getText().toString();
	}

	@Test
	public void launcherTileOpensItsScreenAndBackLeadsToExitConfirmation() {
		Main_Entry m = launcher();
		tap(content(m), "Library");
		waitFor("the library list", () -> shown(m) instanceof RichList_Fragment && find(content(m), "Vehicle manual") != null);
		assertEquals("Library", title(m));
		tap(content(m), "Driver guide");
		waitFor("the guide", () -> shown(m) instanceof HTML_Fragment);
		// The HTML fragment gets its address in the Item_URL argument: the base HTML_URL followed
		// by the guide's URL suffix.
		assertEquals(CMAP_Application.HTML_URL + "library_mobility/guide", shown(m).getArguments().getString("Item_URL"));
		key(m, KeyEvent.KEYCODE_BACK);
		waitFor("the library list again", () -> shown(m) instanceof RichList_Fragment);
		key(m, KeyEvent.KEYCODE_BACK);
		waitFor("the launcher again", () -> shown(m) instanceof DashBoard_Fragment);
		// Back on the launcher does not finish the activity at once; it shows a confirmation, and
		// the activity finishes only after the positive button.
		key(m, KeyEvent.KEYCODE_BACK);
		AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(exit.isShowing());
		assertFalse(m.isFinishing());
		exit.findViewById(R.id.positive).performClick();
		assertTrue(m.isFinishing());
	}

	@Test
	public void protectedItemGoesThroughSignInFirst() {
		Main_Entry m = launcher();
		tap(content(m), "Private memo");
		// A locked item is not opened; UserAccount_Activity starts with Item_Auth set, and the
		// launcher stays in the frame.
		Intent auth = nextStarted();
		assertEquals(UserAccount_Activity.class.getName(), auth.getComponent().getClassName());
		assertTrue(auth.getBooleanExtra("Item_Auth", false));
		assertTrue(shown(m) instanceof DashBoard_Fragment);
	}

	@Test
	public void foldersListTheirVisibleChildrenByUrlSuffix() {
		Main_Entry m = launcher();
		tap(content(m), "News");
		waitFor("the news list", () -> find(content(m), "Fleet news") != null);
		// Sales news is another child of News, and it must not be listed for this user, so both
		// sides of the filter are checked.
		assertNull(find(content(m), "Sales news"));
	}

	@Test
	public void fastBarShortcutsOpenTheIndexAndItems() {
		Main_Entry m = launcher();
		// sculiste is the fast bar, which lies outside the content frame, so its shortcuts are
		// looked up there.
		View bar = m.findViewById(R.id.sculiste);
		tap(bar, "Index");
		waitFor("the index", () -> shown(m) instanceof RichList_Fragment && find(content(m), "Driver guide") != null);
		tap(bar, "Welcome");
		waitFor("the welcome page", () -> shown(m) instanceof HTML_Fragment);
		assertEquals("Welcome", title(m));
	}

	@Test
	@Config(qualifiers = "w240dp-h260dp")
	public void launcherPagesFollowTheSwipeAndTheIndicator() throws Exception {
		// A new process on this small screen measures it afresh.
		ReflectionHelpers.setStaticField(UtilityClass.class, "metrics", null);
		Main_Entry m = launcher();
		CustomViewPager pager = (CustomViewPager) m.findViewById(R.id.pager);
		LinePageIndicator indicator = (LinePageIndicator) m.findViewById(R.id.indicator);
		// On this 240x260 dp screen the launcher's tiles spread over three pages.
		assertEquals(3, pager.getAdapter().getCount());
		// A leftward drag of half the pager's width, which must land the pager on page 1.
		drag(m, pager, -pager.getWidth() / 2f, 0);
		// Each frame drawn moves the settling page on, as the screen's refresh would.
		Canvas frame = new Canvas(Bitmap.createBitmap(pager.getWidth(), pager.getHeight(), Bitmap.Config.ARGB_8888));
		waitFor("the second page", () -> {
			((View) pager.getParent()).draw(frame);
			// Settling is over when the scroll offset equals one page width, because page 1 starts
			// at x = width.
			return pager.getCurrentItem() == 1 && pager.getScrollX() == pager.getWidth();
		});
		// getSelected is private and declared on LinePageIndicator's superclass, so it is reached
		// by reflection; it reporting 1 shows the indicator followed the swipe.
		java.lang.reflect.Method selected = indicator.getClass().getSuperclass().getDeclaredMethod("getSelected");
		selected.setAccessible(true);
		assertEquals(1, selected.invoke(indicator));
		tap(content(m), "Photos");
		waitFor("the album", () -> shown(m) instanceof Photo_Album_Fragment);
	}

	/** A finger drag by (dx, dy) through the activity, from the view's middle, or its top when pulling down. */
	private static void drag(Activity a, View v, float dx, float dy) {
		int[] at = new int[2];
		v.getLocationInWindow(at);
		// Horizontally the drag starts in the middle; vertically it starts 5 px below the top for
		// a downward pull and in the middle otherwise. For example, a view at (0, 100) sized
		// 240x300 with dy = 400 starts at (120, 105) and ends at (120, 505).
		float x = at[0] + v.getWidth() / 2f, y = at[1] + (dy > 0 ? 5 : v.getHeight() / 2f);
		long t = SystemClock.uptimeMillis();
		a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Ten events 10 ms apart, the last one an ACTION_UP at the full offset; event i sits at
		// i/10 of the way, so the drag moves evenly by dx/10 per step.
		for (int i = 1; i <= 10; i++)
			a.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, i < 10 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP, x + dx * i / 10, y + dy * i / 10, 0));
	}

	/** The user reads the document (here fetched as the page would load it), which reads its notifications. */
	private static void read(Main_Entry m, String suffix) throws InterruptedException {
		// getHTML runs on a thread of its own, and join blocks until it returns, so the server has
		// recorded the read before the test goes on.
		Thread t = new Thread(() -> RemoteUtilityClass.getHTML(m, CMAP_Application.HTML_URL + suffix));
		t.start();
		t.join();
	}

	@Test
	public void sideMenuOpensFromTitleBarAndPullToRefreshReloadsBadges() throws Exception {
		Main_Entry m = launcher();
		ActionsContentView menu = (ActionsContentView) m.findViewById(R.id.actionsContentView);
		View actions = m.findViewById(R.id.actions);
		// The title bar's side-menu button slides the actions panel in, and it also shows the
		// user's name in capitals.
		m.findViewById(R.id.title_side_menu).performClick();
		waitFor("the side menu", menu::isActionsShown);
		assertNotNull(find(actions, "JOHN DOE"));
		View fleet = target(actions, "Fleet news");
		// Badges fill in only once the notification counts arrive, so the Fleet news badge is
		// awaited before its count is read.
		waitFor("the badges", () -> fleet.findViewById(R.id.notif).isShown());
		assertEquals("1", ((TextView) fleet.findViewById(R.id.notif)).getText().toString());
		// Reading the fleet document clears its unread state on the server, but the badge changes
		// only after a refresh.
		read(m, "news_mobility/fleet");
		PullToRefreshScrollView pull = (PullToRefreshScrollView) m.findViewById(R.id.side_wrap);
		// A 400 px downward drag from near the panel's top must start pull-to-refresh; the badge
		// is gone once refreshing ends.
		drag(m, pull, 0, 400);
		assertTrue(pull.isRefreshing());
		waitFor("the refreshed badges", () -> !pull.isRefreshing());
		assertFalse(fleet.findViewById(R.id.notif).isShown());
		// A side menu entry opens its document and closes the panel.
		fleet.performClick();
		waitFor("the fleet news", () -> shown(m) instanceof HTML_Fragment);
		waitFor("the side menu to close", menu::isContentShown);
		m.findViewById(R.id.title_side_menu).performClick();
		waitFor("the side menu again", menu::isActionsShown);
		tap(actions, "Home");
		// Home from the side menu starts a new Main_Entry instead of swapping the fragment, so the
		// check is made on the started activity.
		Main_Entry home = follow(Main_Entry.class);
		waitFor("the launcher", () -> shown(home) instanceof DashBoard_Fragment);
	}

	/** Android creates the manifest's providers when the process starts; the host here does when asked. */
	private static void searchProvider() {
		// Registers SearchProvider under the build's search authority, so the resolver queries and
		// search intents below reach it.
		Robolectric.setupContentProvider(SearchProvider.class, BuildConfig.SEARCH_AUTHORITY);
	}

	@Test
	public void searchFindsItemsByNameAndKeepsTheQuery() {
		launcher();
		searchProvider();
		// The query travels as SearchManager.QUERY; "tr" matches Truck by its name, and the
		// results screen is titled Query Results.
		Main_Entry s = launch(new Intent(Intent.ACTION_SEARCH).setClass(app(), Main_Entry.class).putExtra(SearchManager.QUERY, "tr"));
		waitFor("the results", () -> find(content(s), "Truck") != null);
		assertEquals("Query Results", title(s));
		tap(content(s), "Truck");
		Intent photo = nextStarted(); // an image file goes to the app that opens it
		assertEquals(Intent.ACTION_VIEW + " image/png", photo.getAction() + " " + photo.getType());
		// The search authority's suggestions path; querying it with the prefix "t" must give back
		// the recent query "tr", which proves the query was saved.
		Uri suggest = Uri.parse("content://" + CMAP_Application.SEARCH_AUTHORITY + "/" + SearchManager.SUGGEST_URI_PATH_QUERY);
		waitFor("the recent query", () -> {
			// try-with-resources closes each poll's cursor even when the check fails.
			try (Cursor c = app().getContentResolver().query(suggest, null, null, new String[] { "t" }, null)) {
				return c != null && c.moveToFirst() && "tr".equals(c.getString(c.getColumnIndex(SearchManager.SUGGEST_COLUMN_QUERY)));
			}
		});
	}

	@Test
	public void searchWithoutMatchOrQueryShowsTheNoResultMessage() {
		launcher();
		searchProvider();
		// A query that matches nothing and an empty query must both finish the activity at once
		// with the localized L_Error_Search_Text toast.
		for (String query : new String[] { "zzz", "" }) {
			// Clearing the toast record each round means the check sees only this launch's toast.
			ShadowToast.reset();
			Main_Entry s = launch(new Intent(Intent.ACTION_SEARCH).setClass(app(), Main_Entry.class).putExtra(SearchManager.QUERY, query));
			assertTrue(s.isFinishing());
			assertEquals(UtilityClass.getLabelByUserLanguageName(s, "L_Error_Search_Text"), ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void longPressOnATileAddsAPersonalShortcut() {
		Main_Entry m = launcher();
		// A long press on a launcher tile opens the shortcut dialog; saving it with a name adds a
		// personal tile marked by its shortcutpart view.
		target(content(m), "Library").performLongClick();
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		((TextView) d.findViewById(R.id.name)).setText("My library");
		d.findViewById(R.id.save).performClick();
		waitFor("the new tile", () -> find(content(m), "My library") != null);
		View tile = target(content(m), "My library");
		assertTrue(tile.findViewById(R.id.shortcutpart).isShown());
		tile.performClick();
		waitFor("the library list", () -> find(content(m), "Vehicle manual") != null);
		View bar = m.findViewById(R.id.sculiste);
		// The bar's height is taken before the shortcut is added, so it can be shown that adding
		// one does not resize the bar.
		int height = bar.getHeight();
		target(content(m), "Driver guide").performLongClick();
		d = (AlertDialog) ShadowDialog.getLatestDialog();
		// infastBar puts the shortcut into the fast bar instead of the launcher grid.
		d.findViewById(R.id.infastBar).performClick();
		((TextView) d.findViewById(R.id.name)).setText("My guide");
		d.findViewById(R.id.save).performClick();
		// isLayoutRequested turns false only after the pending layout pass, so the height compared
		// next is the one measured after the change.
		waitFor("the fast bar's shortcut", () -> find(bar, "My guide") != null && !bar.isLayoutRequested());
		assertEquals(height, bar.getHeight());
		Items_Helper items = new Items_Helper(m);
		items.StoreWorkSpace(); // as when the app goes to the background
		CMAP_Application._launcher = null; // as a new process reads it: the shortcut shows once
		CMAP_Application._launcher_scu = null;
		// After the workspace is stored and the in-memory lists are dropped, getLauncherItems
		// reads them back, and the personal tile must appear exactly once, not once per store.
		assertEquals(1, items.getLauncherItems().getItems().stream().filter(i -> "My library".equals(i.getItemCaption())).count());
	}

	@Test
	public void aLongPressOnAListRowOpensTheShortcutsAndNotTheRow() {
		Main_Entry m = launcher();
		tap(content(m), "Library");
		waitFor("the library list", () -> find(content(m), "Driver guide") != null);
		View guide = row(content(m), "Driver guide");
		long t = SystemClock.uptimeMillis();
		// Presses the row at (5, 5) in its own coordinates, then runs the main looper past the
		// long-press timeout plus 200 ms so the long press fires before the release.
		guide.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(android.view.ViewConfiguration.getLongPressTimeout() + 200));
		guide.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
		waitFor("the press's effect", () -> true);
		// The shortcut dialog is recognised by its save button; the unchanged title shows that the
		// row's own click did not open the guide.
		assertTrue(ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(R.id.save) != null);
		assertEquals("Library", title(m));
	}

	@Test
	public void recycledCellsAndRowsShowWhatTheirNewItemHas() throws Exception {
		Main_Entry m = launcher();
		android.widget.GridView grid = first(content(m), v -> v instanceof android.widget.GridView);
		// The clone is altered instead of the stored item: it becomes a personal shortcut and
		// loses its caption, while staying locked.
		Item special = new Items_Helper(m).getItemByURLSuffix("memo_mobility").clone(); // locked, a personal shortcut, no caption
		special.setFromUser(true);
		special.setItemCaption(null);
		GridViewAdapter others = new GridViewAdapter(m, true);
		others.addGridItem(special, "");
		View cell = others.getView(0, null, grid);
		// A cell for an item without a caption hides its text part.
		assertEquals(View.GONE, cell.findViewById(R.id.textpart).getVisibility());
		// Reusing that cell as convertView for position 1 (News) must reset the text, the shortcut
		// mark and the lock mark that the first item set.
		grid.getAdapter().getView(1, cell, grid); // News
		assertEquals("News", ((TextView) cell.findViewById(R.id.textpart)).getText().toString());
		assertEquals(View.VISIBLE, cell.findViewById(R.id.textpart).getVisibility());
		assertEquals(View.GONE, cell.findViewById(R.id.shortcutpart).getVisibility());
		assertEquals(View.GONE, cell.findViewById(R.id.lockpart).getVisibility());
		tap(content(m), "Library");
		waitFor("the library list", () -> find(content(m), "Driver guide") != null);
		ListView list = first(content(m), v -> v instanceof ListView);
		View row = row(content(m), "Driver guide");
		// A list adapter over one plain item rebinds the guide's row, and the row must then carry
		// no click listener.
		new mc.bluewave.cmap.adapters.ListAdapter<Item>(m, new java.util.ArrayList<>(java.util.List.of(new Item("Plain"))), "item-list", false, false, "").getView(0, row, list);
		assertFalse(row.hasOnClickListeners());
	}

	@Test
	public void configuredTitleSwitchAndBadgeStyleAreFollowed() {
		// The Prod configuration hides the title and asks for italic badges; the finally block
		// clears both so other tests see the defaults.
		server.setConfig("Prod", "TitleActivated", "false");
		server.setConfig("Prod", "SideMenuNotifFontStyle", "Italic");
		try {
			Main_Entry m = launcher();
			TextView badge = new TextView(m);
			SideMenuStyle.setItemNotificationCount(m, badge, 3); // as the side menu shows a document's count
			assertEquals(Typeface.ITALIC, badge.getTypeface().getStyle());
			tap(content(m), "Library");
			waitFor("the library list", () -> find(content(m), "Driver guide") != null);
			// With TitleActivated false, the title stays hidden even after an item opens.
			assertFalse(m.findViewById(R.id.title_text).isShown());
		} finally {
			server.setConfig("Prod", "TitleActivated", null);
			server.setConfig("Prod", "SideMenuNotifFontStyle", null);
		}
	}

	@Test
	public void badgesOfAnEmptyNotificationListAreNotReadBackFromStorage() {
		Main_Entry m = launcher();
		// Waits for non-empty document counts, so the parse that follows clearly empties a list
		// that held entries.
		waitFor("the document counts", () -> CMAP_Application.mDocumentNotification != null && !CMAP_Application.mDocumentNotification.isEmpty());
		new DocumentNotifications_Parser(m, "<Notifications/>"); // every document read
		CMAP_Application.mDocumentNotification = null; // as a new process reads it
		// With the in-memory list gone, the stored list must read back empty and not as the
		// earlier counts.
		assertTrue(new Preferences(m).getNotificationsList().isEmpty());
	}

	@Test
	public void menuKeyShowsTheApplicationMenuWithAboutAndItsChoices() {
		Main_Entry m = launcher();
		key(m, KeyEvent.KEYCODE_MENU);
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(menu.isShowing());
		View about = row(menu.getWindow().getDecorView(), "About");
		String version = ((TextView) about.findViewById(R.id.bottomtext)).getText().toString();
		// The About row's lower text must hold both the app version and the CMAP version in
		// brackets; the whole string is the failure message.
		assertTrue(version, version.contains("[" + CMAP_Application.Version + "]") && version.contains("[" + CMAP_Application.CMAP_Version + "]"));
		ListView list = (ListView) about.getParent();
		// Looks up the Index row by its caption and clicks it through the list; this must open the
		// index and close the menu.
		for (int i = 0; i < list.getCount(); i++)
			if ("Index".equals(((Item) list.getItemAtPosition(i)).getItemCaption()))
				shadowOf(list).performItemClick(i);
		waitFor("the index", () -> shown(m) instanceof RichList_Fragment && find(content(m), "Driver guide") != null);
		assertFalse(menu.isShowing());
	}

	@Test
	public void getStartedDocumentShowsOncePerUser() {
		Main_Entry first = startApp("jdoe", "Fleet2024");
		waitFor("the get-started document", () -> shown(first) instanceof HTML_Fragment);
		// The first sign-in shows welcome_mobility, flagged TitleOnly.
		assertEquals(CMAP_Application.HTML_URL + "welcome_mobility", shown(first).getArguments().getString("Item_URL"));
		assertTrue(shown(first).getArguments().getBoolean("TitleOnly"));
		first.finish();
		// A second start through StartManager must skip the document.
		Robolectric.buildActivity(StartManager.class).setup();
		Main_Entry again = follow(Main_Entry.class);
		// Waiting for any fragment and only then asserting its type catches a brief showing of the
		// document, which waiting for the launcher alone would let pass.
		waitFor("the launcher", () -> shown(again) != null);
		assertTrue(shown(again) instanceof DashBoard_Fragment);
	}

	@Test
	public void refreshCatalogNotifCommandFromAPageReloadsTheBadges() throws Exception {
		Main_Entry m = startApp("jdoe", "Fleet2024");
		waitFor("the get-started document", () -> shown(m) instanceof HTML_Fragment);
		View welcome = target(m.findViewById(R.id.actions), "Welcome");
		waitFor("the badges", () -> welcome.findViewById(R.id.notif).isShown());
		read(m, "welcome_mobility");
		WebView web = (WebView) ((HTML_Fragment) shown(m)).getHostedActivity().findViewById(R.id.web);
		// The page's WebViewClient gets the cmd:refreshcatalognotif link as a page would send it;
		// the Welcome badge must vanish once the counts reload.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "cmd:refreshcatalognotif");
		waitFor("the refreshed badges", () -> !welcome.findViewById(R.id.notif).isShown());
	}

	@Test
	public void itemTypesDispatchToTheirScreens() {
		// getFragmentByType maps type strings to new fragments: "list" and "RICHLIST" both give
		// RichList_Fragment, and a type with no screen, such as application/pdf, gives null.
		NextItemProvider p = new NextItemProvider(app());
		Object[][] table = { { "Launcher", DashBoard_Fragment.class }, { "list", RichList_Fragment.class }, { "RICHLIST", RichList_Fragment.class },
				{ "ImagesView", Photo_Album_Fragment.class }, { "image", Photo_Fragment.class },
				{ "video", Video_Fragment.class }, { "text/html", HTML_Fragment.class },
				{ "SQLv", SQLv_Fragment.class }, { "FlipView", FlipView_Fragment.class },
				{ "Map", Map_Fragment.class },
				{ "MapDataController", MapDataController_Fragment.class },
				{ "MapDataTab", MapDataTab_Fragment.class },
				{ "MapDataList", MapDataList_Fragment.class } };
		for (Object[] row : table)
			assertEquals((String) row[0], row[1], p.getFragmentByType((String) row[0]).getClass());
		assertNull(p.getFragmentByType("application/pdf"));
	}

	@Test
	public void configColoursAndFontsReachTheViewsTheyStyle() {
		Main_Entry m = launcher();
		// Served configuration colours must reach the views: the tile text is 0xFF222222, the
		// header gradient's first colour is 0xFF003366, and the title is white bold italic.
		assertEquals(0xFF222222, find(content(m), "Library").getCurrentTextColor());
		assertEquals(0xFF003366, ((GradientDrawable) m.findViewById(R.id.header).getBackground()).getColors()[0]);
		tap(content(m), "Library");
		waitFor("the library list", () -> "Library".equals(title(m)));
		TextView title = (TextView) m.findViewById(R.id.title_text);
		assertEquals(0xFFFFFFFF, title.getCurrentTextColor());
		assertEquals(Typeface.BOLD_ITALIC, title.getTypeface().getStyle());
	}

	@Test
	public void badColoursAndFontStylesReadAsUnset() {
		// Color returns 1 for an unreadable value (a colour name or a five-digit hex code), and
		// FontStyle returns -1 for an unknown style name.
		assertEquals(1, StyleUtilityClass.Color("navy"));
		assertEquals(1, StyleUtilityClass.Color("#12345"));
		assertEquals(-1, StyleUtilityClass.FontStyle("Heavy"));
		ApplicationConfig c = new ApplicationConfig();
		// With the header colour left at the unset value 1, the header must take the background
		// colour 0xFF102030, and an unset title style must read as NORMAL.
		c.setBackgroundColor(StyleUtilityClass.Color("#102030"));
		c.setHeaderBackgroundColor(StyleUtilityClass.Color("navy"));
		c.setTitleFontStyle(StyleUtilityClass.FontStyle("Heavy"));
		assertEquals(0xFF102030, c.getHeaderBackgroundColor());
		assertEquals(Typeface.NORMAL, c.getTitleFontStyle());
	}
}
