/*
 * Builds a side menu by inflating one row layout per entry and adding it directly to a
 * LinearLayout; it is not a list adapter. Rows appear in the order the public methods are called.
 * addItem puts its row into whichever container it is given, such as one returned by
 * addFolderItemContainer. Every row goes through getTemplate, which replaces the shared mTemplate
 * and mHolder, so rows must be built one at a time.
 */
package mc.bluewave.cmap.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import mc.bluewave.cmap.R;
import mc.bluewave.cmap.models.Item;
import mc.bluewave.cmap.tools.UtilityClass;
import mc.bluewave.cmap.ui.styles.SideMenuStyle;
import mc.bluewave.cmap.ui.styles.StyleUtilityClass;

public class SideMenuAdapter {
	/**
	 * Each instance's own, in its context, so no destroyed activity is kept by it.
	 */
	private LayoutInflater mInflater;
	private LinearLayout mSide;
	private Context mContext;
	private View mTemplate;
	private ViewHolder mHolder;

	public SideMenuAdapter(Context context, LinearLayout SideMenu) {
		this.mContext = context;
		this.mSide = SideMenu;
		// The constructor runs while mInflater is still null, so this always takes
		// LayoutInflater.from(mContext).
		mInflater = mInflater != null ? mInflater.cloneInContext(mContext) : LayoutInflater.from(mContext);
	}

	// -------------------------------------------------SideMenu Template
	// adaptation
	private void getTemplate(String Id) {
		// Replaces mHolder and mTemplate on every call, so each add method must finish its row
		// before the next getTemplate. The row is tagged with Id.
		mHolder = new ViewHolder();
		// Inflated without a parent; each add method attaches the row afterwards.
		mTemplate = mInflater.inflate(R.layout.side_menu_item, null);
		mHolder.topBorder = mTemplate.findViewById(R.id.topBorder);
		mHolder.wrapper = (RelativeLayout) mTemplate.findViewById(R.id.wrapper);
		mHolder.label = (TextView) mTemplate.findViewById(R.id.label);
		mHolder.leftImage = (ImageView) mTemplate.findViewById(R.id.leftImage);
		mHolder.rightImage = (ImageView) mTemplate.findViewById(R.id.rightImage);
		mHolder.lock = (ImageView) mTemplate.findViewById(R.id.lock);
		mHolder.notifCount = (TextView) mTemplate.findViewById(R.id.notif);
		mHolder.bottomBorder = mTemplate.findViewById(R.id.bottomBorder);
		mTemplate.setTag(Id);
	}

	// -------------------------------------------------SideMenu associated
	// methods
	public void setUserSection() {
		this.getTemplate("User");
		StyleUtilityClass.Setheight(mContext, mHolder.wrapper, R.dimen.sm_user_height);
		// The user row's wrapper is disabled and its left image hidden, while the right image
		// keeps the layout's setting.
		mHolder.wrapper.setEnabled(false);
		mHolder.leftImage.setVisibility(View.GONE);
		mSide.addView(mTemplate);
	}

	public void setMenuHome() {
		this.getTemplate("Home");
		StyleUtilityClass.Setheight(mContext, mHolder.wrapper, R.dimen.sm_home_height);
		// The home row keeps its left image and hides the right one.
		mHolder.rightImage.setVisibility(View.GONE);
		mSide.addView(mTemplate);
	}

	// add folder to the side menu
	public void addFolderItem(Item folder) {
		// Folder rows are tagged with their caption, so two folders with the same caption get the
		// same tag.
		this.getTemplate(folder.getItemCaption());
		SideMenuStyle.setFolder(mContext, mHolder.wrapper, mHolder.topBorder, mHolder.bottomBorder, mHolder.label, folder.getItemCaption(), true);
		mHolder.rightImage.setVisibility(View.GONE);
		mHolder.leftImage.setVisibility(View.GONE);

		mSide.addView(mTemplate);
	}

	// return a folder container in order it could be used to add all its
	// childrens
	public ViewGroup addFolderItemContainer(String Id) {
		// Tagged with Id, added to the side menu at once, and returned so that addItem can fill
		// it.
		LinearLayout c = new LinearLayout(mContext);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);

		c.setOrientation(LinearLayout.VERTICAL);
		c.setLayoutParams(params);
		SideMenuStyle.setContainer(mContext, c);

		c.setTag(Id);

		mSide.addView(c);

		return c;

	}

	public void addItem(ViewGroup container, Item item, String iconSaveName) {
		// Item rows are tagged with the value getViewTagfromDocId derives from the item's URL
		// suffix.
		this.getTemplate(UtilityClass.getViewTagfromDocId(item.getURLSuffix()));
		// Uses the cached icon stored under iconSaveName, and otherwise the default icon for the
		// item's type.
		Bitmap bmp = UtilityClass.mBitmapIconesContains(iconSaveName);
		mHolder.leftImage.setImageBitmap(bmp != null ? bmp : UtilityClass.getDefaultIcon(mContext, item.getItemType()));
		mHolder.leftImage.setVisibility(View.VISIBLE);
		SideMenuStyle.setItem(mContext, mHolder.wrapper, mHolder.topBorder, mHolder.bottomBorder, mHolder.label, item.getItemCaption(), true);

		// lock authenticationRule
		if (item.getRuleByAction("authenticate") != null)
			mHolder.lock.setVisibility(View.VISIBLE);

		// The click listener goes on the wrapper, not on the row root.
		mHolder.wrapper.setOnClickListener(item.getListener());
		mHolder.rightImage.setVisibility(View.GONE);
		container.addView(mTemplate);
	}

	/**
	 * A non-static inner class, so each holder keeps a reference to its SideMenuAdapter.
	 */
	public class ViewHolder {
		public RelativeLayout wrapper;
		public ImageView leftImage;
		public ImageView rightImage;
		public TextView label;
		public TextView notifCount;
		public ImageView lock;
		public View topBorder;
		public View bottomBorder;
	}
}
