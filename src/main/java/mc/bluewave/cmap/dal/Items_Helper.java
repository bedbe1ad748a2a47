/*
 * Keeps the app's catalog data in static fields of CMAP_Application and mirrors it as Gson JSON in
 * the default SharedPreferences. The catalog data is the mobility tree, launcher, fast bar,
 * categories and home item, plus the SCU launcher and fast bar lists. Each getter deserializes its
 * key only while the static field is null, so every instance shares one in-memory copy, and
 * resetData or Truncate must null a field to force a reload. Setters enrich items with details
 * found by URL suffix in the mobility tree and sort them by item order, but write nothing to
 * preferences; StoreWorkSpace persists them. Visibility filtering drops items carrying any tag the
 * current user lacks.
 */
package mc.bluewave.cmap.dal;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import mc.bluewave.cmap.activities.CMAP_Application;
import mc.bluewave.cmap.models.CatalogItem;
import mc.bluewave.cmap.models.Item;
import mc.bluewave.cmap.models.Tag;
import mc.bluewave.cmap.tools.UtilityClass;

public class Items_Helper {

	/**
	 * Kept for Truncate, which deletes the files directory of this context.
	 */
	private Context context;

	/**
	 * Default shared preferences of the context; each catalog is stored there as one JSON string
	 * under its own key.
	 */
	private SharedPreferences app_prefs;

	public Items_Helper(Context context) {
		this.context = context;
		app_prefs = PreferenceManager.getDefaultSharedPreferences(context);
	}

	/**
	 * True when the mobility catalog is not empty by UtilityClass.IsNullOrEmpty, or when a home
	 * item with sub-items exists; both getters may load from preferences as a side effect.
	 */
	public synchronized boolean isDataLoaded() {
		boolean res = !UtilityClass.IsNullOrEmpty(getMobilityItems()) || ( getHomeItem() != null && !UtilityClass.IsNullOrEmpty(getHomeItem().getSubItems()));	
		UtilityClass.LogE("[Data]", "Exist -- " + res);
		return res;
	}

	/**
	 * Lazy load: the "_mobility" key is read only while the static field is null. A missing key
	 * yields the empty default and leaves the field null, and a parse failure is swallowed with
	 * the same result.
	 */
	public synchronized CatalogItem getMobilityItems() {
		try {
			if (CMAP_Application._mobility == null) {
				String _mobility = app_prefs.getString("_mobility", "");
				if (!_mobility.equals("")) {
					CMAP_Application._mobility = new Gson().fromJson(_mobility,
							CatalogItem.class);
					UtilityClass.LogE("[_mobility]", "loaded");
				}
			}
		} catch (Exception e) {

		}
		return CMAP_Application._mobility;
	}

	/**
	 * Expects a non-null catalog and sorts it in memory only, so StoreWorkSpace must run for the
	 * change to reach preferences. The launcher, fast bar and category setters read this catalog
	 * for item details, so it should be set first.
	 */
	public void setMobilityItems(CatalogItem catalog) {
		_SortItems(catalog.getItems());
		CMAP_Application._mobility = catalog;
	}

	/**
	 * On first load the stored list is filtered to visible items before the separately stored SCU
	 * items are appended.
	 */
	public synchronized CatalogItem getLauncherItems() {
		try {
			if (CMAP_Application._launcher == null) {
				String _launcher = app_prefs.getString("_launcher", "");
				if (!_launcher.equals("")) {
					CMAP_Application._launcher = new Gson().fromJson(_launcher,
							CatalogItem.class);
					if (CMAP_Application._launcher != null) {
						_OnlyVisibile(CMAP_Application._launcher.getItems());
						// A launcher stored with its shortcuts merged in drops them, as they are
						// merged again below.
						_RemoveUserItems(CMAP_Application._launcher);
					}
					UtilityClass.LogE("[_launcher]", "loaded");
				}
				// Appending happens only inside the load branch, so repeated calls return the
				// cached list without adding the SCU items twice.
				if (getSCU_LauncherItems() != null)
					CMAP_Application._launcher
							.addAll(getSCU_LauncherItems());
			}
		} catch (Exception e) {

		}
		return CMAP_Application._launcher;
	}
	
	/**
	 * Same lazy load for the SCU launcher list, filtered to visible items only.
	 */
	public synchronized CatalogItem getSCU_LauncherItems() {
		try {
			if (CMAP_Application._launcher_scu == null) {
				String _launcher_scu = app_prefs.getString("_launcher_scu", "");
				if (!_launcher_scu.equals("")) {
					CMAP_Application._launcher_scu = new Gson().fromJson(_launcher_scu,
							CatalogItem.class);
					if (CMAP_Application._launcher_scu != null)
						_OnlyVisibile(CMAP_Application._launcher_scu.getItems());
					UtilityClass.LogE("[_launcher_scu]", "loaded");
				}
			}
		} catch (Exception e) {

		}
		return CMAP_Application._launcher_scu;
	}

	/**
	 * Copies type, offline flags and version from the matching mobility item into each top-level
	 * item, then sorts. With no mobility catalog in memory, the details step is skipped silently.
	 */
	public void setLauncherItems(CatalogItem catalog) {
		addItemDetails(catalog.getItems());
		_SortItems(catalog.getItems());
		CMAP_Application._launcher = catalog;
	}

	/**
	 * Mirrors getLauncherItems for the fast bar: visible items only, user items removed, and the
	 * SCU fast bar items appended once on load.
	 */
	public synchronized CatalogItem getFastBarItems() {
		try {
			if (CMAP_Application._fastBar == null) {
				String _fastBar = app_prefs.getString("_fastBar", "");
				if (!_fastBar.equals("")) {
					CMAP_Application._fastBar = new Gson().fromJson(_fastBar,
							CatalogItem.class);
					if (CMAP_Application._fastBar != null) {
						_OnlyVisibile(CMAP_Application._fastBar.getItems());
						_RemoveUserItems(CMAP_Application._fastBar);
					}
					UtilityClass.LogE("[_fastBar]", "loaded");
				}
				if (getSCU_FastBarItems() != null)
					CMAP_Application._fastBar
							.addAll(getSCU_FastBarItems());
			}
		} catch (Exception e) {

		}
		return CMAP_Application._fastBar;
	}
	
	/**
	 * Lazy load of the SCU fast bar list, filtered to visible items.
	 */
	public synchronized CatalogItem getSCU_FastBarItems() {
		try {
			if (CMAP_Application._fastBar_scu == null) {
				String _fastBar_scu = app_prefs.getString("_fastBar_scu", "");
				if (!_fastBar_scu.equals("")) {
					CMAP_Application._fastBar_scu = new Gson().fromJson(_fastBar_scu,
							CatalogItem.class);
					if (CMAP_Application._fastBar_scu != null)
						_OnlyVisibile(CMAP_Application._fastBar_scu.getItems());
					UtilityClass.LogE("[_fastBar_scu]", "loaded");
				}
			}
		} catch (Exception e) {

		}
		return CMAP_Application._fastBar_scu;
	}

	public void setFastBarItems(CatalogItem catalog) {
		addItemDetails(catalog.getItems());
		_SortItems(catalog.getItems());
		CMAP_Application._fastBar = catalog;
	}

	/**
	 * Lazy load of the categories; visibility filtering applies to the top-level categories only,
	 * not to the items inside them.
	 */
	public synchronized CatalogItem getCategoryItems() {
		try {
			if (CMAP_Application._categories == null) {
				String _categories = app_prefs.getString("_categories", "");
				if (!_categories.equals("")) {
					CMAP_Application._categories = new Gson().fromJson(_categories,
							CatalogItem.class);
					if (CMAP_Application._categories != null)
						_OnlyVisibile(CMAP_Application._categories.getItems());
					UtilityClass.LogE("[_categories]", "loaded");
				}
			}
		} catch (Exception e) {

		}
		return CMAP_Application._categories;
	}

	/**
	 * Details and sorting apply to each category's sub-items, not to the category list itself; a
	 * null or empty catalog is stored unchanged.
	 */
	public void setCategoryItems(CatalogItem catalog) {
		if (catalog != null && catalog.size() > 0)
			for (Item cat : catalog.getItems()) {
				addItemDetails(cat.getSubItems());
				_SortItems(cat.getSubItems());
			}
		CMAP_Application._categories = catalog;
	}

	/**
	 * Writes only the non-null catalogs, so a key whose field is null keeps its old stored value;
	 * the SCU lists are not written here.
	 */
	public void StoreWorkSpace() {
		try {
			SharedPreferences.Editor editor = app_prefs.edit();
			if (CMAP_Application._launcher != null) {
				editor.putString("_launcher", new Gson()
						.toJson(CMAP_Application._launcher));
			}
			if (CMAP_Application._fastBar != null) {
				editor.putString("_fastBar", new Gson()
						.toJson(CMAP_Application._fastBar));
			}
			if (CMAP_Application._categories != null) {
				editor.putString("_categories", new Gson()
						.toJson(CMAP_Application._categories));
			}
			if (CMAP_Application._home != null) {
				editor.putString("_home", new Gson().toJson(CMAP_Application._home));
			}
			if (CMAP_Application._mobility != null) {
				editor.putString("_mobility", new Gson()
						.toJson(CMAP_Application._mobility));
			}			
			StoreData(editor);
			UtilityClass.LogE("[DB]", "Filled !");
		} catch (Exception e) {
			Log.e("[DB]", "Error!", e);
		}
	}

	/**
	 * Ensures the three catalogs are loaded, then filters their top-level lists again, in place,
	 * against the current user's tags.
	 */
	public void _WSVisibility() {
		try {
			if (getLauncherItems() != null)
				_OnlyVisibile(CMAP_Application._launcher.getItems());
			if (getFastBarItems() != null)
				_OnlyVisibile(CMAP_Application._fastBar.getItems());
			if (getCategoryItems() != null)
				_OnlyVisibile(CMAP_Application._categories.getItems());
		} catch (Exception e) {

		}
	}

	/**
	 * Writes straight to preferences without touching the static fields. A getter whose field is
	 * already set keeps returning the old value until that field is nulled, for example by
	 * resetData.
	 */
	public void setCatalogItems(String key, CatalogItem values) {
		try {
			SharedPreferences.Editor editor = app_prefs.edit();
			editor.putString(key, new Gson().toJson(values));
			StoreData(editor);
		} catch (Exception e) {

		}
	}

	/**
	 * Depth-first search returning items flagged offline and not deferred, each parent before its
	 * descendants; children are searched even when the parent does not match. A null list starts
	 * from the mobility roots. Example: root A (offline) with children B (offline, deferred) and C
	 * (offline) gives [A, C].
	 */
	public synchronized ArrayList<Item> getOffLineItems(
			ArrayList<Item> items) {

		ArrayList<Item> results = new ArrayList<Item>();
		if (items == null) {
			getMobilityItems();
			if (CMAP_Application._mobility != null)
				items = CMAP_Application._mobility.getItems();
		}
		if (items != null) {
			for (Item item : items) {
				if (item.isOffLine() && !item.isOffLineDeferred()) {
					results.add(item);
				}
				results.addAll(getOffLineItems(item.getSubItems()));
			}
		}
		UtilityClass.LogE("[OffLineItems]", "loaded");
		return results;
	}

	/**
	 * The result goes into CMAP_Application.mCacheFilesToDelete rather than being returned; a list
	 * already in memory is not reread.
	 */
	public synchronized void getCacheFilesToDelete() {
		try {
			if (CMAP_Application.mCacheFilesToDelete == null) {
				String gson = app_prefs.getString("cache_files_to_delete",
						"");
				if (!UtilityClass.IsNullOrEmpty(gson)) {
					CMAP_Application.mCacheFilesToDelete = new Gson().fromJson(
							gson, new TypeToken<ArrayList<String>>() {
							}.getType());
					UtilityClass.LogE("[CacheFilesToDelete]", "loaded");
				}
			}
		} catch (Exception e) {

		}
	}

	/**
	 * A null or empty list writes nothing, so a previously saved list stays in preferences.
	 */
	public synchronized void saveCacheFilesToDelete() {
		try {
			if (!UtilityClass
					.IsNullOrEmpty(CMAP_Application.mCacheFilesToDelete)) {
				SharedPreferences.Editor editor = app_prefs.edit();
				String gson = new Gson().toJson(
						CMAP_Application.mCacheFilesToDelete,
						new TypeToken<ArrayList<String>>() {
						}.getType());
				editor.putString("cache_files_to_delete", gson);
				StoreData(editor);
				UtilityClass.LogE("[CacheFiles:ToDelete]", "Saved");
			}

		} catch (Exception e) {

		}
	}

	/**
	 * Lazy load of the home item from "_home", shared in the same way as the catalogs.
	 */
	public synchronized Item getHomeItem() {
		try {
			if (CMAP_Application._home == null) {
				String home = app_prefs.getString("_home", "");
				if (!UtilityClass.IsNullOrEmpty(home)) {
					CMAP_Application._home = new Gson().fromJson(home,
							Item.class);
					UtilityClass.LogE("[_home]", "loaded");
				}
			}
		} catch (Exception e) {

		}
		return CMAP_Application._home;
	}

	/**
	 * Takes the first item of the catalog and marks it as home; a null or empty catalog leaves the
	 * current home item unchanged. It is not persisted until StoreWorkSpace runs.
	 */
	public void setHomeItem(CatalogItem home) {
		if (home != null && home.getItems().size() > 0) {
			home.getItem(0).setHomeItem(true);
			CMAP_Application._home = home.getItem(0);
		}
	}

	/**
	 * Looks the parent up in the mobility tree by the item's parent URL suffix; see
	 * getItemByURLSuffix for the not-found result.
	 */
	public Item getItemParent(Item item) {
		return getItemByURLSuffix(item.getParentURLSuffix());
	}

	/**
	 * Returns null only when the search throws, for example when no mobility catalog is loaded.
	 * When nothing matches, it returns the fresh Item passed in as the starting result.
	 */
	public Item getItemByURLSuffix(String URL_Suffix) {
		Item item = null;
		try {
			item = getItemByURLSuffix(new Item(), URL_Suffix,
					getMobilityItems().getItems());
		} catch (Exception e) {

		}
		return item;
	}

	/**
	 * Case-insensitive comparison of URL suffixes over the whole tree. A matching item's children
	 * are not searched, and a later match overwrites an earlier one, so the last match in
	 * depth-first order wins.
	 */
	private Item getItemByURLSuffix(Item result, String URL_Suffix,
			ArrayList<Item> items) {

		for (Item item : items) {
			if (item.getURLSuffix().equalsIgnoreCase(URL_Suffix)) {
				result = item;
			} else
				result = getItemByURLSuffix(result, URL_Suffix, item
						.getSubItems());
		}
		return result;
	}

	/**
	 * Collects visible items whose caption passes UtilityClass.StartsWith with the query and true.
	 * Visibility is checked per item, so children of a hidden item can still be returned.
	 */
	public ArrayList<Item> getItemsByName(
			ArrayList<Item> items, String query) {

		ArrayList<Item> results = new ArrayList<Item>();

		for (Item item : items) {

			if (UtilityClass.StartsWith(item.getItemCaption(), query, true)
					&& _IsVisibile(item)) {
				results.add(item);
			}
			results.addAll(getItemsByName(item.getSubItems(), query));
		}
		return results;
	}

	/**
	 * Reads the static mobility field directly rather than through getMobilityItems. With nothing
	 * in memory, the exception is caught and the list comes back unchanged; otherwise its items
	 * are modified in place and the same list is returned.
	 */
	public ArrayList<Item> addItemDetails(ArrayList<Item> items) {
		try {
			ArrayList<Item> searchItems = CMAP_Application._mobility.getItems();
			for (Item item : items) {
				getContentDetails(item, searchItems);
			}
		} catch (Exception e) {

		}
		return items;
	}

	/**
	 * Scans every node of the search tree. A node with an equal URL suffix (case-sensitive, unlike
	 * getItemByURLSuffix) supplies type, offline flags and version. Other nodes with children are
	 * descended into, and a later match overwrites an earlier one. Items with an empty suffix are
	 * left unchanged.
	 */
	private void getContentDetails(Item item,
			ArrayList<Item> searchItems) {
		if (item != null) {
			for (Item searchItem : searchItems) {
				if (!UtilityClass.IsNullOrEmpty(item
						.getURLSuffix())
						&& item.getURLSuffix().equals(
						searchItem.getURLSuffix())) {
					item.setItemType(searchItem.getItemType());
					item.setOffLine(searchItem.isOffLine());
					item.setOffLineDeferred(searchItem
							.isOffLineDeferred());
					item.setOffLineLastCached(searchItem
							.isOffLineLastCached());
					item.setOffLineResourceOnly(searchItem
							.isOffLineResourceOnly());
					item.setItemVersion(searchItem.getItemVersion());
				} else if (searchItem.getSubItems().size() > 0) {
					getContentDetails(item, searchItem.getSubItems());
				}
			}
		}
	}

	/**
	 * Sorts the list and one level of children by item order; deeper levels stay as they are.
	 * Collections.sort is stable, so items with equal order keep their relative order.
	 */
	public void _SortItems(ArrayList<Item> items) {
		Collections.sort(items, new ItemComparator());
		for (Item item : items) {
			if (item.getSubItems().size() > 0)
				Collections.sort(item.getSubItems(), new ItemComparator());
		}
	}

	/**
	 * Ascending item order; any exception while comparing, such as a null element, makes the two
	 * items count as equal.
	 */
	class ItemComparator implements Comparator<Item> {

		@Override
		public int compare(Item o1, Item o2) {
			try {
				if (o1.getItemOrder() < o2.getItemOrder())
					return -1;
				if (o1.getItemOrder() > o2.getItemOrder())
					return 1;
				return 0;
			} catch (Exception e) {
				return 0;
			}
		}
	}

	/**
	 * Clears every cached catalog, the home item and the document notifications, both in memory
	 * and in preferences, then commits. With true it also deletes the internal files directory,
	 * the External_Directory folder on external storage, the web cache databases and the bitmaps.
	 * With false it loads the cache-deletion list from preferences and passes it to
	 * UtilityClass._ClearCachedFileList. The stored "cache_files_to_delete" key is not removed.
	 */
	public void Truncate(boolean shouldDestroydata) {
		SharedPreferences.Editor editor = app_prefs.edit();
		CMAP_Application._mobility = null;
		remove(editor, "_mobility");
		CMAP_Application._launcher = null;
		remove(editor, "_launcher");
		CMAP_Application._launcher_scu = null;
		remove(editor, "_launcher_scu");
		CMAP_Application._fastBar = null;
		remove(editor, "_fastBar");
		CMAP_Application._fastBar_scu = null;
		remove(editor, "_fastBar_scu");
		CMAP_Application._categories = null;
		remove(editor, "_categories");
		CMAP_Application._home = null;
		remove(editor, "_home");
		CMAP_Application.mDocumentNotification = null;
		remove(editor, "document_notifs");
		StoreData(editor);
		UtilityClass.LogE("[Truncate]", "CatalogItems");
		if (shouldDestroydata) {
			UtilityClass.deleteDirectory(new File(context.getFilesDir()
					.getPath()));
			UtilityClass.LogE("[Truncate]", "All Local Files");
			UtilityClass.deleteDirectory(new File(Environment
					.getExternalStorageDirectory().getPath(),
					CMAP_Application.External_Directory));
			UtilityClass.LogE("[Truncate]", "All External Files");
			UtilityClass.clearWebCacheDBs(context);
			UtilityClass.LogE("[Truncate]", "All Web Cache Files");
			UtilityClass._ClearBitMapList();
			CMAP_Application.mSplashScreen = null;
			UtilityClass.LogE("[Truncate]", "All Bitmaps");
		} else {
			getCacheFilesToDelete();
			UtilityClass
					._ClearCachedFileList(CMAP_Application.mCacheFilesToDelete);
			CMAP_Application.mCacheFilesToDelete = null;
			UtilityClass.Log("[Delete]", "Files", Log.DEBUG);
		}
	}

	/**
	 * Queues removal only for keys that exist; nothing is written until the editor is committed.
	 */
	public void remove(SharedPreferences.Editor edit, String name) {
		if (app_prefs.contains(name)) {
			edit.remove(name);
		}
	}

	/**
	 * Removes hidden items in place through the iterator, which keeps the loop valid while
	 * deleting; only the top level is filtered.
	 */
	public void _OnlyVisibile(ArrayList<Item> items) {
		if (!UtilityClass.IsNullOrEmpty(items)) {
			for (Iterator<Item> iterator = items.iterator(); iterator.hasNext();) {
				Item item = iterator.next();
				if (!_IsVisibile(item))
					iterator.remove();
			}
		}
	}

	/** Drops the user's own shortcuts (the SCU items) from a catalog. */
	private void _RemoveUserItems(CatalogItem catalog) {
		for (Iterator<Item> iterator = catalog.getItems().iterator(); iterator.hasNext();)
			if (iterator.next().isFromUser())
				iterator.remove();
	}

	/**
	 * Unlike _OnlyVisibile, returns a new filtered list and leaves the input untouched; a null or
	 * empty input is returned as is.
	 */
	public ArrayList<Item> _GetVisibileItems(ArrayList<Item> orgin) {
		if (!UtilityClass.IsNullOrEmpty(orgin)) {
			ArrayList<Item> result = new ArrayList<Item>();
			for (Item item : orgin) {
				if (_IsVisibile(item))
					result.add(item);
			}
			orgin = result;
		}
		return orgin;
	}

	// An item is visible only if the user holds every one of its visibility tags
	public boolean _IsVisibile(Item item) {
		// Items without tags are always visible; when tags exist, CMAP_Application.user must be
		// non-null.
		ArrayList<Tag> VisibilityTagList = item.getVisibilityTagList();
		if (!UtilityClass
				.IsNullOrEmpty(VisibilityTagList)) {
			for (Tag tag : VisibilityTagList) {
				if (!CMAP_Application.user._HasTag(tag.code))
					return false;
			}
			return true;
		}
		return true;
	}

	/**
	 * Drops the in-memory catalogs (but not the home item) and rebuilds them from preferences with
	 * visibility applied, so unsaved in-memory changes are lost.
	 */
	public void resetData() {
		CMAP_Application._mobility=null;
		CMAP_Application._launcher=null;
		CMAP_Application._launcher_scu=null;
		CMAP_Application._fastBar=null;
		CMAP_Application._fastBar_scu=null;
		CMAP_Application._categories=null;
		getMobilityItems();
		_WSVisibility();
	}

	/**
	 * Thread.run is called directly, so commit executes synchronously on the caller's thread
	 * before this returns; its boolean result and any Throwable are ignored.
	 */
	private void StoreData(final SharedPreferences.Editor ed) {
		try {
			Thread worker = new Thread() {
				@Override
				public void run() {
					ed.commit();
				}
			};
			worker.run();
		} catch (Throwable t) {
		}
	}
}
