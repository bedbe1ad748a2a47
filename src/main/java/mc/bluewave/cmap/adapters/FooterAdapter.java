package mc.bluewave.cmap.adapters;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import mc.bluewave.cmap.R;
import mc.bluewave.cmap.activities.CMAP_Application;
import mc.bluewave.cmap.dal.Items_Helper;
import mc.bluewave.cmap.models.Item;
import mc.bluewave.cmap.tools.ImageHelper;
import mc.bluewave.cmap.tools.UtilityClass;
import mc.bluewave.cmap.ui.styles.StyleUtilityClass;

/**
 * FooterAdapter - This Class is an Adapter responsible to set the Items of the SCU Bar 
 *
 */
public class FooterAdapter{
	/**
	 * ViewHolder - This Class is the Items Container for the SCU Bar
	 *
	 */
	public static class ViewHolder {
		public ImageView icon;
		public ImageView scu;
		public ImageView lock;
		public LinearLayout rl;
		public TextView title;
	}
	
	private LayoutInflater inflater;
	private Context context;
	private View editItem = null;
	private final HorizontalScrollView ShortCutLayout;
	private Items_Helper helper;
	private int scu_txt_size = 10; 
	private ViewGroup ShortCutScroll;
	
	public FooterAdapter(Context con, Items_Helper SCUHelper){
		context = con;
		helper = SCUHelper;
		// Each instance has its own inflater in its own context, so no earlier activity is kept.
		inflater = (inflater == null) ? LayoutInflater.from(con) : inflater.cloneInContext(con);
		ShortCutLayout = (HorizontalScrollView) inflater.inflate(R.layout.fastbarshortcuts, null);
		ShortCutScroll = (ViewGroup) ShortCutLayout.findViewById(R.id.tracks);

	}
	/**
	 * createSCUActionBar - adds the Home, Launcher and Index shortcuts to the SCU bar when they are enabled
	 */
	public void createSCUActionBar() {
		// The bar order is Home, Launcher, Index. Home needs start mode "home" (any case) and a
		// home item; Launcher and Index each need a non-empty item list.
		if (CMAP_Application.config.getStartMode().equalsIgnoreCase("home") && helper.getHomeItem() != null) {
			addItemView(getShortCut(UtilityClass.get_HomeItem(true, context), UtilityClass.ResourceBitMap(context, UtilityClass.getEmbeddedIcon("HOME"))));
		}

		if (CMAP_Application.config.isLauncherActivated() && (helper.getLauncherItems() != null && !UtilityClass.IsNullOrEmpty(helper.getLauncherItems().getItems()))) {
			addItemView(getShortCut(UtilityClass.get_LauncherItem(true, context), UtilityClass.ResourceBitMap(context, UtilityClass.getEmbeddedIcon("Launcher"))));
		}
		
		if (CMAP_Application.config.isIndexActivated() && (helper.getMobilityItems() != null && !UtilityClass.IsNullOrEmpty(helper.getMobilityItems().getItems()))) {
			addItemView(getShortCut(UtilityClass.get_IndexItem(true, context), UtilityClass.ResourceBitMap(context, UtilityClass.getEmbeddedIcon("INDEX"))));
		}
	}
	/**
	 * getShortCut - return Generated SCU Object from the given Item
	 * @param item { Item}
	 * @param bmp { Bitmap}
	 * @return
	 */
	public View getShortCut(Item item, Bitmap bmp){
		LinearLayout container = (LinearLayout) inflater.inflate(R.layout.shortcut, null);
		ViewHolder holder = new ViewHolder();
		holder.rl = (LinearLayout) container.findViewById(R.id.fsb);
		holder.icon = (ImageView) container.findViewById(R.id.icon);
		holder.scu = (ImageView) container.findViewById(R.id.shortcut);
		holder.lock = (ImageView) container.findViewById(R.id.lockpart);
		holder.title = (TextView) container.findViewById(R.id.title);
				
		setTitle(holder, item);
		setIcon(holder, item, bmp);

		holder.rl.setOnClickListener(item.getListener());
		if (CMAP_Application.config.isCustomizationActivated()) {
			holder.rl.setOnLongClickListener(item.getOnLongClickListener());
		}
		StyleUtilityClass.setSCUShape(context, holder.rl, holder.title, scu_txt_size, false);
		// The first shortcut whose URL suffix matches the pending marker becomes the scroll
		// target. The static marker is then cleared so it is used only once.
		if (CMAP_Application._FSB_SCROLLITEM_URLSUFFIX != null && CMAP_Application._FSB_SCROLLITEM_URLSUFFIX.equals(item.getURLSuffix())) {
			editItem = container;
			CMAP_Application._FSB_SCROLLITEM_URLSUFFIX = null;
		}
		return container;
	}
	/**
	 * ScrollTo - scroll to the marked SCU item, or to the end of the bar when there is none
	 * 
	 */
	public void ScrollTo() {
		// Delayed 100 ms so the bar has been laid out. Before layout, editItem.getLeft() can still
		// be 0.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				try {
					if(editItem != null){
					   ShortCutLayout.smoothScrollTo(editItem.getLeft(), editItem.getTop());
					}else{
					  // With no marked item the bar scrolls to its right end, where addView has
					  // appended the newest shortcut.
					  ShortCutLayout.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
					}
				} catch (Exception ignored) {
				}
			}
		}, 100L);
	}
	/**
	 * setTitle - set Title for the given SCU Tab View with the item caption
	 */
	private void setTitle(ViewHolder holder, Item item) {
		if (item.getItemCaption() != null) {
			// Captions over 15 characters keep their first 15 plus "...". A 20-character caption
			// shows as 18.
			if (item.getItemCaption().length() > 15) {
				holder.title.setText(item.getItemCaption().substring(0, 15) + "...");
			} else {
				holder.title.setText(item.getItemCaption());
			}
		} else {
			holder.title.setVisibility(View.GONE);
		}
	}
	/**
	 * setIcon - Setting Icon for the given Tab item
	 */
	private void setIcon(ViewHolder holder, Item item, Bitmap bMap) {
		if(bMap != null){
			holder.icon.setScaleType(ImageView.ScaleType.FIT_XY);
			int size = 0, image_height = 0, image_width = 0;
			if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				// Only landscape screens with density 2 and max width 800 get a fixed icon: 2 * 33
				// = 66 px square. Every other screen shows the bitmap at its own size.
				if ((UtilityClass.getScreenDensity(context) == 2) && UtilityClass.getScreenMaxWidth(context) == 800) {
					size = (int) (UtilityClass.getScreenDensity(context) * 33);
					image_height = size;
					image_width = size;
				}
			}
			if (image_height == 0 || image_width == 0) {
				holder.icon.setImageBitmap(bMap);
			} else {
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(image_width, image_height);
				holder.icon.setLayoutParams(layoutParams);
				bMap = ImageHelper.getresizedBitMap(bMap, image_height, image_width);
				holder.icon.setImageBitmap(bMap);
			}
		}

		// Badges are only ever made visible, which holds because each shortcut view is freshly
		// inflated.
		if (item.isFromUser()) {
			holder.scu.setVisibility(View.VISIBLE);
		}
		if(item.getRuleByAction("authenticate") != null){
			holder.lock.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * _FSB - returns the SCU - HorizontalScrollView
	 * @return SCU - HorizontalScrollView
	 */
	public HorizontalScrollView _FSB() {
		// Each call runs createSCUActionBar again and appends its shortcuts to the same bar.
		createSCUActionBar();
		return ShortCutLayout;
	}
	/**
	 * addFooterItem - Add SCU Item for the given item, using its saved icon or the default one
	 * @param item { Item}
	 * @param ISN { String}
	 */
	public void addFooterItem(Item item, String ISN) {
		// The saved icon is looked up by ISN, falling back to the default icon for the item type.
		Bitmap bmp = UtilityClass.mBitmapIconesContains(ISN);
		if (bmp == null) {
			bmp = UtilityClass.getDefaultIcon(context, item.getItemType());
		}
		addItemView(getShortCut(item, bmp));
	}
	/**
	 * addItemView - Add a SCU Tab Item to SCU Container
	 * @param itemView - View
	 */
	private void addItemView(View itemView) {
		ShortCutScroll.addView(itemView);
	}

}
