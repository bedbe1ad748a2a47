/*
 * Binds a list of arbitrary objects to ListView rows and picks the row layout and fill routine
 * from each item's runtime class. Item rows get caption, description, icon, listeners and a lock
 * marker, Segment rows get direction text, and all other classes get a checkbox row, with Language
 * and License handled specially. The mType string selects row styling and turns on main-menu
 * behaviour for Item rows. Rows are recycled through a ViewHolder stored as the view's tag. Icon
 * types from addListItem are matched to items by position.
 */
package mc.bluewave.cmap.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import mc.bluewave.cmap.R;
import mc.bluewave.cmap.activities.CMAP_Application;
import mc.bluewave.cmap.dal.Preferences;
import mc.bluewave.cmap.models.Environment;
import mc.bluewave.cmap.models.Item;
import mc.bluewave.cmap.models.Language;
import mc.bluewave.cmap.models.License;
import mc.bluewave.cmap.models.location.Segment;
import mc.bluewave.cmap.tools.ImageHelper;
import mc.bluewave.cmap.tools.UtilityClass;
import mc.bluewave.cmap.ui.styles.StyleUtilityClass;

public class ListAdapter<T> extends BaseAdapter {
	/**
	 * Each adapter's own, in its own context, so no earlier activity is kept by it.
	 */
	private LayoutInflater mInflater;
	private ArrayList<T> mItems;
	private Context mContext;
	/**
	 * Defaults are icons and descriptions shown, single-choice checkboxes and every row enabled;
	 * each constructor overrides some of these.
	 */
	private boolean isIcon = true, isDesc = true, multiple = false, selectCurrent = false;
	/**
	 * Icon type per row, read by row index in _FillICatalogItem; rows beyond its end use an empty
	 * type.
	 */
	private ArrayList<String> mIconsType;
	/**
	 * The row that isEnabled disables when selectCurrent is set; -1 matches no row.
	 */
	private int mCurrentSelectionIndex = -1;
	/**
	 * prefix goes to StylePrefixItem for Item captions; mType drives setStyle and the
	 * "item-main-menu" branches.
	 */
	private String prefix = "", mType = "";

	/**
	 * Starts with an empty list to be filled through addListItem; icon and description visibility
	 * come from the application config instead of arguments.
	 */
	public ListAdapter(Context context, String type, String _prefix) {
		this.initiate(context, null, type);

		// The result of getAdminConfig is discarded here.
		Preferences prefs = new Preferences(context);
		prefs.getAdminConfig();

		this.prefix = _prefix;
		this.isIcon = CMAP_Application.config.isItemListIcon();
		this.isDesc = CMAP_Application.config.isItemListDescription();
	}

	public ListAdapter(Context context, ArrayList<T> items, String type) {
		this.initiate(context, items, type);
	}

	public ListAdapter(Context context, ArrayList<T> items, String type, boolean Multiple) {
		this.initiate(context, items, type);
		this.multiple = Multiple;

	}

	/**
	 * selectedItemIndex has an effect only when selectCurrent is true, and then that row reports
	 * itself disabled.
	 */
	public ListAdapter(Context context, ArrayList<T> items, String type, boolean Multiple, int selectedItemIndex, boolean selectCurrent) {
		this.initiate(context, items, type);
		this.multiple = Multiple;
		this.mCurrentSelectionIndex = selectedItemIndex;
		this.selectCurrent = selectCurrent;
	}

	public ListAdapter(Context context, ArrayList<T> items, String type, boolean _isIcon, boolean _isDesc, String _prefix) {
		this.initiate(context, items, type);

		Preferences prefs = new Preferences(context);
		prefs.getAdminConfig();

		this.prefix = _prefix;
		this.isIcon = _isIcon;
		this.isDesc = _isDesc;
	}

	/**
	 * Delegates with an empty prefix.
	 */
	public ListAdapter(Context context, ArrayList<T> items, String type, boolean _isIcon, boolean _isDesc) {
		this(context, items, type, _isIcon, _isDesc, "");
	}

	/**
	 * Shared setup for every constructor. A null list becomes a new empty one, but a non-null list
	 * is kept by reference, so addListItem and dispose also change the caller's list.
	 */
	private void initiate(Context context, ArrayList<T> items, String type) {
		this.mContext = context;

		// Cache the LayoutInflate to avoid asking for a new one each time.
		mInflater = mInflater == null ? LayoutInflater.from(mContext) : mInflater.cloneInContext(mContext);

		mItems = items == null ? new ArrayList<T>() : items;
		mIconsType = new ArrayList<String>();
		this.mType = type;
	}

	public int getCount() {
		return mItems.size();
	}

	public T getItem(int position) {
		return mItems.get(position);
	}

	/**
	 * Ids are plain positions, so an item's id changes when items are inserted before it.
	 */
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Icon types are matched by index, so a null iconType shifts later ones: adding A with "x", B
	 * with null and C with "y" gives B "y" and C no type.
	 */
	public void addListItem(T item, String iconType) {
		if (iconType != null)
			mIconsType.add(iconType);

		mItems.add(item);
	}

	public View getView(int position, View v, ViewGroup parent) {
		// A ViewHolder keeps references to children views to avoid unnecessary
		// calls to findViewById() on each row.
		ViewHolder holder;
		T item = mItems.size() >= position ? getItem(position) : null;

		// When the entry is null, the view passed in is returned untouched and may still be null.
		if (item != null) {
			// When convertView is not null, we can reuse it directly, there is
			// no need to re-inflate it. We only inflate a new View when the
			// view
			// supplied by ListView is null.

			if (v == null) {
				// Holder fields that the chosen layout does not provide stay null; Segment rows,
				// for example, have no checkbox, next or lock.
				holder = new ViewHolder();

				if (item instanceof Item) {
					v = mInflater.inflate(R.layout.richlistrow, parent, false);

					// Find image view with its ID cache it in the ViewHolder
					// pattern
					holder.textContainer = (ViewGroup) v.findViewById(R.id.textrl);
					holder.desc = (TextView) v.findViewById(R.id.bottomtext);
					holder.next = (ImageView) v.findViewById(R.id.next);

					holder.lock = (ImageView) v.findViewById(R.id.lock);
				} else if (item instanceof Segment) {
					v = mInflater.inflate(R.layout.directionslistrow, null);
					holder.desc = (TextView) v.findViewById(R.id.bottomtext);
				} else {
					v = mInflater.inflate(R.layout.dataitem, parent, false);
					holder.checkbox = (CheckBox) v.findViewById(R.id.check);
					holder.next = (ImageView) v.findViewById(R.id.next);
				}

				holder.rl = (RelativeLayout) v.findViewById(R.id.itemrl);
				holder.title = (TextView) v.findViewById(R.id.toptext);
				holder.icon = (ImageView) v.findViewById(R.id.icon);

				// Tagging the row lets the recycling branch get the holder back when the ListView
				// hands this view in again.
				v.setTag(holder);
			} else {
				// Get the ViewHolder back to get fast access to the TextView
				// and the ImageView.
				holder = (ViewHolder) v.getTag();
			}

			// fill the row according to the item type
			if (item instanceof Item)
				_FillICatalogItem(position, v, holder, (Item) item);
			else if (item instanceof Segment)
				_FillDirectionItem(holder, (Segment) item);
			else
				_FillListItem(holder, item);

			// style list item
			setStyle(holder, position);
		}

		return v;
	}

	private void _FillDirectionItem(ViewHolder holder, Segment item) {
		if (item.toString() != null)
			holder.title.setText(item.toString());

		holder.desc.setText(item.getDescription());
	}

	/**
	 * Language rows show a flag from the language key and hide the checkbox and arrow. Environment
	 * rows are left as inflated, and any other class gets the single- or multiple-choice checkbox
	 * image.
	 */
	private void _FillListItem(ViewHolder holder, T item) {
		if (item.toString() != null)
			holder.title.setText(item.toString());

		if (item instanceof Language) {
			StyleUtilityClass.SetCountryImage(mContext, ((Language) item).getLN_Key(), holder.icon);
			holder.checkbox.setVisibility(View.GONE);
			holder.next.setVisibility(View.GONE);
		} else if (item instanceof License) {
			// One environment hides the arrow but keeps its space, and more than one shows it.
			// With none, the arrow keeps whatever visibility the inflated or recycled row already
			// had.
			if (((License) item).getEnvironments().size() == 1)
				holder.next.setVisibility(View.INVISIBLE);
			else if (((License) item).getEnvironments().size() > 1)
				holder.next.setVisibility(View.VISIBLE);
		} else if (item instanceof Environment) {

		} else
			StyleUtilityClass.setCheckBoxImage(mContext, holder.checkbox, multiple);
	}

	/**
	 * position serves both to look up the icon type and to record the item's display order.
	 */
	private void _FillICatalogItem(int position, View v, ViewHolder holder, Item item) {

		// set item title and description
		setText(holder, item);

		// set icon and icon style
		setIcon(holder, item, mIconsType.size() > position ? mIconsType.get(position) : "");

		// set item value
		if (item.getListener() == null) {
			// Items without a listener show no arrow and cannot be clicked.
			holder.next.setVisibility(View.GONE);
			// A recycled row must not keep the listener of the item it showed before.
			v.setOnClickListener(null);
			v.setClickable(false);
		} else {
			// Main-menu rows only get the arrow image here: no click listener is attached, no
			// order is recorded and the lock is left as it is.
			if (!mType.equals("item-main-menu")) {
				v.setOnClickListener(item.getListener());
				// keep order index to preview it in the customization mode
				item.setItemOrder(position);

				// config mode, set on long click for items like groups and items
				if (item.getOnLongClickListener() != null && CMAP_Application.config.isCustomizationActivated())
					v.setOnLongClickListener(item.getOnLongClickListener());

				// lock authenticationRule
				if (item.getRuleByAction("authenticate") != null) {
					// An authenticate rule shows the lock in place of the arrow.
					holder.lock.setVisibility(View.VISIBLE);
					holder.next.setVisibility(View.GONE);
				} else {
					holder.lock.setVisibility(View.GONE);
					StyleUtilityClass.setNextImage(mContext, holder.next);
				}

			} else {
				// item menu style
				StyleUtilityClass.setNextImage(mContext, holder.next);
			}
		}
	}

	/**
	 * The caption passes through StylePrefixItem with prefix, and both caption and description go
	 * through Html.fromHtml, so they may carry HTML markup.
	 */
	private void setText(ViewHolder holder, Item item) {
		// item title
		if (holder.title != null) {
			holder.title.setText(Html.fromHtml(StyleUtilityClass.StylePrefixItem(item.getItemCaption(), prefix, true)));
		} else
			holder.title.setVisibility(View.GONE);

		// set description
		if (isDesc && holder.desc != null)
			holder.desc.setText(Html.fromHtml(item.getItemDesc()));
		else
			holder.desc.setVisibility(View.GONE);
	}

	private void setIcon(ViewHolder holder, Item item, String iconType) {
		// Main-menu rows use the item's drawable resource, centered, and ignore isIcon and
		// iconType.
		if (mType.equals("item-main-menu")) {
			holder.icon.setScaleType(ImageView.ScaleType.CENTER);
			holder.icon.setImageResource(item.getMenu_Icon());
		} else {
			if (isIcon) {
				// The cache key is URL suffix + "_" + iconType, so suffix "doc12" with type
				// "small" gives "doc12_small". A miss falls back to the default icon for the
				// item's type.
				Bitmap bMap = UtilityClass.mBitmapIconesContains(item.getURLSuffix() + "_" + iconType);
				if (bMap == null)
					bMap = UtilityClass.getDefaultIcon(mContext, item.getItemType()); // set default icon

				// The target edge is 50 density-scaled pixels, for example (int)(50 × 0.75) = 37.
				// The bitmap is resized to that square only below density 1.0.
				int image_size = (int) (50 * UtilityClass.getScreenDensity(mContext));

				holder.icon.setScaleType(ImageView.ScaleType.FIT_XY);

				// set icon size
				if (UtilityClass.getScreenDensity(mContext) < 1.0)
					bMap = ImageHelper.getresizedBitMap(bMap, image_size, image_size);

				holder.icon.setScaleType(ImageView.ScaleType.FIT_XY);
				holder.icon.setImageBitmap(bMap);
			} else
				holder.icon.setVisibility(View.GONE);
		}
	}

	/**
	 * _GetPosition receives the row index and the last index (size - 1) and returns the position
	 * label used to pick a row shape. Types starting with "item" also style the description,
	 * "list-direction" uses the directions shape, and all others use the plain item shape.
	 */
	private void setStyle(ViewHolder holder, int currentPos) {
		String position = StyleUtilityClass._GetPosition(currentPos, this.mItems.size() - 1);
		if (mType.startsWith("item"))
			StyleUtilityClass.setListRowShape(mContext, holder.rl, position, holder.title, holder.desc);
		else if (mType.equals("list-direction"))
			StyleUtilityClass.setDirectionsListRowShape(mContext, holder.title, holder.desc);
		else
			StyleUtilityClass.setItemShape(mContext, holder.rl, position, holder.title);
	}

	/**
	 * Child views cached per row; fields missing from the inflated layout stay null.
	 */
	public static class ViewHolder {
		public ViewGroup textContainer;
		public RelativeLayout rl;
		public TextView title;
		public TextView desc;
		public ImageView icon;
		public ImageView next;
		public ImageView lock;
		public CheckBox checkbox;
	}

	@Override
	public boolean isEnabled(int position) {
		// The row is disabled only when selectCurrent is on and position equals
		// mCurrentSelectionIndex; with index 2, only row 2 is disabled. Otherwise BaseAdapter's
		// default applies.
		return !selectCurrent || position != mCurrentSelectionIndex ? super.isEnabled(position) : false;
	}

	// Release the item list
	public void dispose() {
		// Clears the list (the caller's own list when one was passed in) before dropping the
		// reference.
		if (mItems != null) {
			mItems.clear();
			mItems = null;
		}
	}

}
