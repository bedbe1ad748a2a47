/*
 * Parses a catalog XML string with SAX into home, launcher, fast bar, content and category item
 * groups, then queues icon downloads, stores the groups through Items_Helper and hands the offline
 * list to the web cache. parseItems sets the order: clear old data, parse, saveIcons, ItemsToDB,
 * then ItemsCache; a throwable raised on the calling thread sends a crash report and "CONN_KO" to
 * the handler. The inner SaxHandler fills the outer fields (the item groups, mSaveFileList,
 * mOffLineList) that the later steps read. The static CMAP_Application.should_intercept_thread
 * flag is reset before parsing and checked by each later step, so setting it elsewhere stops the
 * remaining work.
 */
package mc.bluewave.cmap.parsers;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.widget.TextView;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import mc.bluewave.cmap.R;
import mc.bluewave.cmap.activities.CMAP_Application;
import mc.bluewave.cmap.dal.Items_Helper;
import mc.bluewave.cmap.models.CatalogItem;
import mc.bluewave.cmap.models.CrashReport;
import mc.bluewave.cmap.models.Item;
import mc.bluewave.cmap.models.Tag;
import mc.bluewave.cmap.models.TagRule;
import mc.bluewave.cmap.tools.NavigationsUtilityClass;
import mc.bluewave.cmap.tools.RemoteUtilityClass;
import mc.bluewave.cmap.tools.UtilityClass;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class CatalogItems_Parser {

	/**
	 * Element name for a rule attached to the open item or category; matched ignoring case, like
	 * the names below.
	 */
	public static final String TagRule = "TagRule";

	private static final String CATEGORY = "category";
	private static final String LAUNCHER = "launcher";
	private static final String FASTBAR = "fastbar";
	private static final String CONTENT = "content";
	private static final String HOME = "home";
	/**
	 * An item is an element named "URL", not one named "item".
	 */
	private static final String ITEM = "URL";
	/**
	 * Content items whose URL suffix ends with this are kept at the top level of the content list;
	 * other content items are nested under a parent.
	 */
	private static final String _MOBILITY = "_mobility";

	/**
	 * Result of the last RemoteUtilityClass.SaveFile call, written by the download threads; it
	 * stays "Download_OK" when no icon is queued, and is logged and passed to the web cache
	 * afterwards.
	 */
	public String download = "Download_OK";

	private Context context;
	private NavigationsUtilityClass mWT; // Web-Cache

	private CatalogItem mHome;
	private CatalogItem mFastBarItems, mLauncherItems, mCategoryItems,
			mContentItems;
	private Items_Helper mItemHelper;

	private Handler mHandler;

	private TextView loading_text;
	/**
	 * Prefix for progress text, replaced in setLoadingText by the splash text cut before " 2%".
	 */
	private String txt = "Loading Data ...";

	/**
	 * Maps a save name to its remote URL; a repeated save name overwrites the earlier entry, so
	 * each distinct name is downloaded once.
	 */
	private HashMap<String, String> mSaveFileList = new HashMap<String, String>();

	/**
	 * Items the web cache must fetch, built during parsing; when it is non-empty the next-level
	 * label announces cache creation.
	 */
	private ArrayList<Item> mOffLineList = new ArrayList<Item>();

	public CatalogItems_Parser(Context cnxt, NavigationsUtilityClass wt,
			Handler hd) {
		context = cnxt;
		mWT = wt;

		mHandler = hd;
		mItemHelper = new Items_Helper(context);
		CMAP_Application.isHomeTagSent = false;

		setLoadingText();
	}

	/**
	 * Values from getPrgress contain "100" only at "100%", which switches the label to the next
	 * stage instead of showing a percentage.
	 */
	private void _UpdateProgress(final String progress) {
		if (progress.contains("100"))
			setNextLevel();
		else
			((Activity) context).runOnUiThread(new Runnable() {
				public void run() {
					loading_text.setText(txt + " " + progress);
				}
			});
	}

	private void setNextLevel() {
		((Activity) context).runOnUiThread(new Runnable() {
			public void run() {
				loading_text
						.setText(UtilityClass.getLabelByUserLanguageName(
								context, mOffLineList.size() > 0 ? "L_CreatingCache_Text"
										: "L_CreatingDashboard_Text"));
			}
		});
	}

	private void setLoadingText() {
		((Activity) context).runOnUiThread(new Runnable() {
			public void run() {
				try {
					// If the view is missing or its text has no " 2%", indexOf returns -1 and
					// substring throws; the catch then leaves txt as it was before the cut.
					loading_text = (TextView) ((Activity) context)
							.findViewById(R.id.splashtext);
					if (loading_text != null)
						txt = loading_text.getText() + "";
					txt = txt.substring(0, txt.indexOf(" 2%")).trim();
				} catch (Exception e) {

				}
			}
		});
	}

	/**
	 * Percentage of count over the number of queued files, plus 2 and capped at 100; with 4 files,
	 * count 1 gives 100/4 + 2 = "27%". With no files the division throws and "100%" is returned.
	 */
	private String getPrgress(int count) {
		String prg = "100";
		int pg_int;
		int i = (count * 100);
		try {
			pg_int = (i / mSaveFileList.keySet().size());
			pg_int = pg_int + 2;// Start From 2%
			if (pg_int >= 100)
				pg_int = 100;
			prg = "" + pg_int;
		} catch (Exception e) {
		}
		return prg + "%";
	}

	public void parseItems(String in) {
		// Clear Old Items
		UtilityClass.clearData(context, false);
		try {
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();

			// Do not resolve external entities
			try {
				// Turns off external entity resolution; a reader that does not support a feature
				// makes setFeature throw, and parsing goes on without it.
				xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (Exception e) {
			}

			SaxHandler dataHandler = new SaxHandler();
			xr.setContentHandler(dataHandler);
			InputStream is;
			is = UtilityClass.StringToInputStream_UTF8(in);

			// Reset before parsing so the later steps run unless something sets the flag again
			// meanwhile.
			CMAP_Application.should_intercept_thread = false;

			xr.parse(new InputSource(is));
			// Each step below checks the intercept flag on its own, so an interruption between
			// them skips only the steps that follow.
			saveIcons();
			ItemsToDB();
			ItemsCache();
		} catch (Throwable e) {
			CMAP_Application.__SendCrashReport(e, CrashReport.Priority.HIGH);
			UtilityClass.LogE("[Catalog-Item Parser]",
					"Error -->" + e.getMessage());
			RemoteUtilityClass.sendResult(mHandler, "CONN_KO");
		}
	}

	/**
	 * Starts one thread per save name and returns without waiting for them, so download holds
	 * whichever result was written last when ItemsToDB and ItemsCache read it.
	 */
	private void saveIcons() {
		if (mSaveFileList.keySet().size() > 0) {

			int count = 0;
			for (final String saveName : mSaveFileList.keySet()) {
				// Checked per entry; once the flag is set, the remaining entries start no
				// download.
				if (!CMAP_Application.should_intercept_thread) {
					count++;
					// Progress uses count - 1, so with 3 files the label reads 2%, 35% and 68% (0,
					// 300/3... i.e. 0+2, 33+2, 66+2).
					_UpdateProgress(getPrgress(count - 1));
					new Thread() {
						public void run() {
							String remote_path = mSaveFileList.get(saveName);
							download = RemoteUtilityClass.SaveFile(context,
									mHandler, remote_path, saveName, Context.MODE_PRIVATE);
						}
					}.start();
				}
			}
		}
	}

	private void ItemsToDB() {
		if (!CMAP_Application.should_intercept_thread) {
			StoreData();

			// Both intercept flags are cleared after storing, so later work that checks them is
			// not blocked.
			NavigationsUtilityClass.should_intercept_thread = false;
			CMAP_Application.should_intercept_thread = false;
			UtilityClass.LogE("[Download State]", "" + download);
		}
	}

	private void StoreData() {
		if (!CMAP_Application.should_intercept_thread) {
			// Content items are stored as the mobility items.
			mItemHelper.setMobilityItems(mContentItems);
			mItemHelper.setLauncherItems(mLauncherItems);
			mItemHelper.setFastBarItems(mFastBarItems);
			// mCategoryItems is still null here when the document held no category element.
			mItemHelper.setCategoryItems(mCategoryItems);
			mItemHelper.setHomeItem(mHome);
			mItemHelper.StoreWorkSpace();
		}
	}

	private void ItemsCache() {
		if (!CMAP_Application.should_intercept_thread) {
			// Passes the offline list and the last download result to the web cache, which runs
			// after storing.
			mWT.LoadCacheItems(mHandler, mOffLineList, download);
		}
	}

	/**
	 * Tracks which section is open with five flags, where setList makes exactly one true at each
	 * section start; closing a section clears no flag, so items keep going to the last opened
	 * section until another section element starts. currentItem and mCurrentCategory hold the open
	 * URL element and category so nested TagRule elements can attach to them.
	 */
	class SaxHandler extends DefaultHandler {

		private boolean InCategory = false;
		private boolean InLauncher = false;
		private boolean InFastBar = false;
		private boolean InHome = false;
		private boolean InContent = false;

		private Item currentItem;
		private Item mCurrentCategory;

		/**
		 * Allocates four containers; mCategoryItems is created only when the first category
		 * closes.
		 */
		public SaxHandler() {
			mHome = new CatalogItem();
			mLauncherItems = new CatalogItem();
			mFastBarItems = new CatalogItem();
			mContentItems = new CatalogItem();
		}

		public void startDocument() throws SAXException {
		}

		public void endDocument() throws SAXException {
		}

		public void endElement(String uri, String localName, String qName)
				throws SAXException {
			if (qName.equalsIgnoreCase(ITEM)) {
				// Cleared so a TagRule after this item but inside a category attaches to the
				// category.
				currentItem = null;
			} else if (qName.equalsIgnoreCase(CATEGORY)) {
				// A category reaches the list only when its element closes, with the rules and
				// sub-items gathered while it was open.
				AddCategory();
				mCurrentCategory = null;
			}
			super.endElement(uri, localName, qName);
		}

		public void startElement(String uri, String localName, String qName,
				Attributes atts) throws SAXException {
			if (qName.equalsIgnoreCase(ITEM)) {
				currentItem = addItem(atts);

			} else if (qName.equalsIgnoreCase(TagRule)) {
				// The open item takes the rule first, then the open category; with neither open
				// the rule is ignored.
				if (currentItem != null)
					currentItem = addTagRule(atts, currentItem);
				else if (mCurrentCategory != null)
					mCurrentCategory = addTagRule(atts, mCurrentCategory);
			} else {
				// Any other element name goes through setAddItemList; names it does not know leave
				// the section flags unchanged.
				setAddItemList(qName, atts);
			}

			super.startElement(uri, localName, qName, atts);
		}

		private void AddCategory() {
			if (mCurrentCategory != null) {
				if (mCategoryItems == null)
					mCategoryItems = new CatalogItem();
				mCategoryItems.add(mCurrentCategory);
			}
		}

		private void setAddItemList(String qName, Attributes atts) {
			if (qName.equalsIgnoreCase(LAUNCHER))
				setList(true, false, false, false, false);
			else if (qName.equalsIgnoreCase(FASTBAR))
				setList(false, true, false, false, false);
			else if (qName.equalsIgnoreCase(CONTENT))
				setList(false, false, true, false, false);
			else if (qName.equalsIgnoreCase(HOME))
				setList(false, false, false, true, false);
			else if (qName.equalsIgnoreCase(CATEGORY)) {
				setList(false, false, false, false, true);
				setNewCategory(atts);
			}

		}

		private void setNewCategory(Attributes atts) {
			// A category is an Item whose only attribute read is title.
			mCurrentCategory = new Item(atts.getValue("title"));
		}

		private void setList(boolean ln, boolean fsb, boolean cnt, boolean hm,
				boolean catg) {
			InLauncher = ln;
			InFastBar = fsb;
			InContent = cnt;
			InHome = hm;
			InCategory = catg;
		}

		/**
		 * Duplicates are found by URL suffix, ignoring case.
		 */
		private boolean exist(Item item, ArrayList<Item> items) {
			for (Item i : items) {
				if (item.getURLSuffix().equalsIgnoreCase(i.getURLSuffix()))
					return true;
			}
			return false;
		}

		/**
		 * Rules are keyed by the Action attribute: without it nothing changes; a second rule with
		 * the same Action reuses the existing one and adds its tag there instead of creating
		 * another rule.
		 */
		private Item addTagRule(Attributes atts, Item item) {
			TagRule rule;
			boolean exist = false;
			String action = atts.getValue("Action");
			if (action != null) {
				TagRule existRule = item.getRuleByAction(action);
				if (existRule != null) {
					rule = existRule;
					exist = true;
				} else
					rule = new TagRule(action);

				Tag tag = new Tag();

				String code = atts.getValue("Code");
				if (code != null)
					tag.code = code;

				String value = atts.getValue("Value");
				if (value != null)
					tag.value = value;

				// The tag is dropped when UtilityClass._IsFalse reports true for the raw Value
				// attribute, which may be null.
				if (!UtilityClass._IsFalse(value))
					rule._AddTag(tag);

				// A new rule is attached once; a reused rule is already on the item.
				if (!exist)
					item._AddTagRule(rule);
			}

			return item;
		}

		/**
		 * In the content section, a "_mobility" suffix puts the item at the top of the content
		 * list and any other suffix nests it under its parent; elsewhere it goes to the current
		 * section's list, and items in the home section are flagged as home items.
		 */
		private Item addItem(Attributes atts) {
			Item item = getItemDetails(new Item(), atts);
			if (InContent) {
				if (item.getURLSuffix().endsWith(_MOBILITY))
					addFullItem(mContentItems.getItems(), item);
				else
					addToParent(mContentItems.getItems(), item);
			} else {
				if (InHome)
					item.setHomeItem(true);
				addFullItem(getCurrentItemList(), item);
			}
			return item;
		}

		/**
		 * Returns null when no section flag is set, and addFullItem then drops the item; in a
		 * category the list is that category's sub-items.
		 */
		private ArrayList<Item> getCurrentItemList() {
			ArrayList<Item> items = null;
			if (InLauncher)
				items = mLauncherItems.getItems();
			else if (InFastBar)
				items = mFastBarItems.getItems();
			else if (InHome)
				items = mHome.getItems();
			else if (InCategory) {
				return mCurrentCategory.getSubItems();
			}
			return items;
		}

		/**
		 * Queues a download only when the item has no inline Base64 icon: image items fetch the
		 * file itself from FILES_URL plus the suffix with the version added to the save name,
		 * other items fetch their large icon from EnvBaseUrl. Any exception here, such as a null
		 * type, just leaves the item without a queued file.
		 */
		private void AddSaveFile(Item item) {
			try {
				String saveName;
				String URL = "";
				String version = "";

				if (UtilityClass.IsNullOrEmpty(item.getBase64_ItemIcon())) {
					if (item.getItemType().startsWith("image")) {
						URL = CMAP_Application.FILES_URL + item.getURLSuffix();
						version = item.getItemVersion();
					} else if (!UtilityClass
							.IsNullOrEmpty(item.getItemLargeIcon()))
						URL = CMAP_Application.EnvBaseUrl
								+ item.getItemLargeIcon();

					if (!UtilityClass.IsNullOrEmpty(URL)) {
						saveName = UtilityClass.removePunc(URL)
								+ (version.equals("") ? "" : ("_" + version));
						mSaveFileList.put(saveName, URL);
					}
				}
			} catch (Exception e) {
			}

		}

		/**
		 * Attributes that are absent leave the Item's defaults in place.
		 */
		private Item getItemDetails(Item item, Attributes atts) {

			String title = atts.getValue("title");
			if (title != null)
				item.setItemCaption(title);

			String desc = atts.getValue("short_description");
			if (desc != null)
				item.setItemDesc(desc);

			String icon = atts.getValue("icon");
			if (icon != null)
				item.setItemLargeIcon(icon);

			String suffix = atts.getValue("URLSuffix");
			if (suffix != null)
				item.setURLSuffix(suffix);

			String type = atts.getValue("type");
			if (type != null)
				item.setItemType(type);

			String header = atts.getValue("HeaderVisible");
			if (header != null)
				item.setHeaderVisible(UtilityClass._StringToBoolean(header,
						true));

			String order = atts.getValue("order");
			// A non-numeric order throws NumberFormatException out of the SAX callback, which ends
			// the whole parse in parseItems' catch.
			if (order != null && !order.equals(""))
				item.setItemOrder(Integer.parseInt(order));

			String iconB64 = atts.getValue("iconData");
			if (iconB64 != null)
				item.setBase64_ItemIcon(iconB64);

			SetItemOffLine(item, atts.getValue("itemCache"));

			String version = atts.getValue("version");
			if (version != null && !version.equals(""))
				item.setItemVersion(version);

			return item;
		}

		/**
		 * The offline flag comes from UtilityClass.ItemCacheStringToBoolean; the extra flags
		 * follow the raw code: "2" deferred, "3" resource only, "4" both, "5" last cached.
		 */
		private void SetItemOffLine(Item item, String offline) {
			if (!UtilityClass.IsNullOrEmpty(offline)) {
				item.setOffLine(UtilityClass
						.ItemCacheStringToBoolean(offline));
				if (offline.equalsIgnoreCase("2"))
					item.setOffLineDeferred(true);
				else if (offline.equalsIgnoreCase("3"))
					item.setOffLineResourceOnly(true);
				else if (offline.equalsIgnoreCase("4")) {
					item.setOffLineResourceOnly(true);
					item.setOffLineDeferred(true);
				} else if (offline.equalsIgnoreCase("5"))
					item.setOffLineLastCached(true);
			}
		}

		/**
		 * Walks the tree recursively: a node is the parent when its suffix equals the item's
		 * suffix up to the last '/', so "a/b/c" goes under "a/b". A "list" parent becomes
		 * "RichList" when the child has a large icon, and "ImagesView" when the child is an image,
		 * which wins since it is set last. An item that matches no node is not added anywhere.
		 */
		private void addToParent(ArrayList<Item> items, Item item) {
			boolean isParent;
			for (Item o : items) {
				String parentURLSuffix = o.getURLSuffix();
				String itemURLSuffix = item.getURLSuffix();
				isParent = isParent(parentURLSuffix, itemURLSuffix);
				if (isParent) {
					if (o.getItemType().equalsIgnoreCase("list")) {
						if (item.getItemLargeIcon() != null)
							o.setItemType("RichList");
						if (item.getItemType().startsWith("image"))
							o.setItemType("ImagesView");
					}
					item.setParentURLSuffix(o.getURLSuffix());
					addFullItem(o.getSubItems(), item);
				} else
					addToParent(o.getSubItems(), item);
			}
		}

		/**
		 * Null arguments are ignored; a duplicate is skipped before its icon or cache entry is
		 * queued, so each new item is queued once.
		 */
		private void addFullItem(ArrayList<Item> items, Item item) {
			if (items != null && item != null) {
				if (!exist(item, items)) {
					AddSaveFile(item);
					addItemWebCache(item);
					AddUniqueItem(items, item);
				}
			}
		}

		/**
		 * Only offline, non-deferred items not already listed are queued; last-cached items always
		 * are, the others only when the web cache has no file for them.
		 */
		private void addItemWebCache(Item item) {
			if (item.isOffLine() && !item.isOffLineDeferred() &&
					!mOffLineList.contains(item)) {
				if (item.isOffLineLastCached())
					mOffLineList.add(item);
				else if (!mWT._FileExist(item))// not cached before
					mOffLineList.add(item);
			}
		}

		private boolean isParent(String parentSuffix, String itemSuffix) {
			// An item suffix with no '/' makes substring get -1 and throw, which ends the parse
			// through parseItems' catch.
			return !UtilityClass.IsNullOrEmpty(parentSuffix)
					&& !UtilityClass.IsNullOrEmpty(itemSuffix)
					&& parentSuffix.equalsIgnoreCase(itemSuffix.substring(0,
							itemSuffix.lastIndexOf('/')));
		}
	}

	/**
	 * Compares suffixes exactly, with case, unlike exist, which ignores case.
	 */
	private void AddUniqueItem(ArrayList<Item> items, Item item) {
		if (items != null) {
			boolean shouldAdd = true;
			for (Item testItem : items) {
				if (testItem.getURLSuffix().equals(item.getURLSuffix())) {
					shouldAdd = false;
					break;
				}
			}
			if (shouldAdd)
				items.add(item);
		}
	}

}
