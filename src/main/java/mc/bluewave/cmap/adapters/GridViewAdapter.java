package mc.bluewave.cmap.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import mc.bluewave.cmap.R;
import mc.bluewave.cmap.activities.CMAP_Application;
import mc.bluewave.cmap.dal.Preferences;
import mc.bluewave.cmap.models.Item;
import mc.bluewave.cmap.tools.UtilityClass;
import mc.bluewave.cmap.ui.styles.StyleUtilityClass;

/**
 * GridViewAdapter - This Class is an Adapter responsible Generates Grid Items Used for Both Launcher and Dashboard Items 
 *
 */
@SuppressWarnings("unused")
public class GridViewAdapter extends BaseAdapter {
	
	public static class ViewHolder {
		public ImageView icon;
		public LinearLayout rl;
		public TextView title;
		public ImageView lock;
		public ImageView scu;
	}
	private boolean dashboard = false;
	private ArrayList<Item> mDashboards = new ArrayList<Item>();
	/**
	 * Icon names run parallel to mDashboards by index; addGridItem adds to both so they stay
	 * aligned.
	 */
	private ArrayList<String> mIconsName = new ArrayList<String>();
	private LayoutInflater inflater;
	private Context mContext;
	
	public GridViewAdapter(Context con, boolean dashboard) {
		mContext = con;
		this.dashboard = dashboard;
		inflater = (inflater == null) ? LayoutInflater.from(con) : inflater.cloneInContext(con);
		Preferences pref = new Preferences(mContext);
		pref.getAdminConfig();
	}

	@Override
	public int getCount() {
		// After dispose the list is null; the exception is swallowed and the count is 0.
		int size = 0;
		try {
			size = mDashboards.size();
		} catch (Exception ignored) {
		}
		return size;
	}

	@Override
	public Item getItem(int position) {
		// An out-of-range position, or a call after dispose, returns null.
		Item dash = null;
		try {
			dash = mDashboards.get(position);
		} catch (Exception ignored) {
		}
		return dash;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	/**
	 * addGridItem - This method add item to the Grid Class data source
	 * @param item { Item}
	 * @param ISN { String}
	 * 
	 */
	public void addGridItem(Item item, String ISN) {
		mIconsName.add(ISN);
		mDashboards.add(item);
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		ViewHolder holder;
		if (v == null) {
			holder = new ViewHolder();
			// Only the dashboard layout has title, lock and shortcut views, so those holder fields
			// stay null for launcher items. Each use of them is guarded by the dashboard flag.
			if (dashboard) {
				v = inflater.inflate(R.layout.dashboard, parent, false);
				holder.rl = (LinearLayout) v.findViewById(R.id.dashboard);
				holder.title = (TextView) v.findViewById(R.id.textpart);
				holder.lock = (ImageView) v.findViewById(R.id.lockpart);
				holder.scu = (ImageView) v.findViewById(R.id.shortcutpart);
			} else {
				v = inflater.inflate(R.layout.image_album, parent, false);
			}
			holder.icon = (ImageView) v.findViewById(R.id.imagepart);
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}

		Item item;
		String ismName = "";
		item = mDashboards.get(position);
		
		if(item != null) {
			if (dashboard) {
				setTitle(holder.title, item);
			}
			
			// A missing icon name becomes "", so the lookup falls through to the default icon or
			// none.
			ismName = mIconsName.size() > position ? mIconsName.get(position) : "";
			setItemIcon(holder, item, ismName);
			
			v.setOnClickListener(item.getListener());
			if (CMAP_Application.config.isCustomizationActivated()) {
				v.setOnLongClickListener(item.getOnLongClickListener());
			} else {
				// Recycled views may carry the previous item's long-click listener, so it is
				// cleared when customization is off.
				v.setOnLongClickListener(null);
			}
			if (dashboard) {
			 StyleUtilityClass.setSCUShape(mContext, holder.rl, holder.title, CMAP_Application.config.getFontSize(), true);
			}
	   }
		return v;
	}
	/**
	 * setTitle - This method set the Caption for a given TextView Item
	 * @param title { TextView}
	 * @param item { Item}
	 * 	 
	 */
	private void setTitle(TextView title, Item item) {
		// A recycled view may come from a caption-less item, so the title is shown again.
		if (item.getItemCaption() != null) {
			title.setText(item.getItemCaption());
			title.setVisibility(View.VISIBLE);
		} else {
			title.setVisibility(View.GONE);
		}
	}
	/**
	 * setItemIcon - This method set the icon for a given Grid Item
	 * @param holder { ViewHolder}
	 * @param item { Item}
	 * @param ism { String}
	 * 	 
	 */
	private void setItemIcon(ViewHolder holder, Item item, String ism) {
		holder.icon.setScaleType(ImageView.ScaleType.FIT_XY);
		Bitmap bmp = null;
		bmp = UtilityClass.mBitmapIconesContains(ism);
		// Only dashboard items fall back to a default icon; a launcher item without a saved icon
		// has its icon hidden.
		if (bmp == null && dashboard) {
			bmp = UtilityClass.getDefaultIcon(mContext, item.getItemType());
		}
		// Visibility is set both ways, because the view may be recycled from another item.
		if (bmp != null) {
			holder.icon.setImageBitmap(bmp);
			holder.icon.setVisibility(View.VISIBLE);
		} else {
			holder.icon.setVisibility(View.GONE);
		}
		if (dashboard) {
			if (item.isFromUser()) {
				holder.scu.setVisibility(View.VISIBLE);
			} else {
				holder.scu.setVisibility(View.GONE);
			}
			if (item.getRuleByAction("authenticate") != null) {
				holder.lock.setVisibility(View.VISIBLE);
			} else {
				holder.lock.setVisibility(View.GONE);
			}
		}
	}
	/**
	 * dispose - This method clear the Items from the current Grid Adapter
	 * 
	 */
	public void dispose(){
		if(mDashboards != null){
			mDashboards.clear();
			mDashboards = null;
		}
		if(mIconsName != null){
			mIconsName.clear();
			mIconsName = null;
		}
	}

}
