package mc.bluewave.cmap.ui.styles;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Locale;
import java.util.regex.Pattern;

import mc.bluewave.cmap.R;
import mc.bluewave.cmap.activities.CMAP_Application;
import mc.bluewave.cmap.contentloaders.LanguageUpdateLoader;
import mc.bluewave.cmap.contentloaders.NextItemProvider;
import mc.bluewave.cmap.contentloaders.SideMenuContentLoader;
import mc.bluewave.cmap.dal.Preferences;
import mc.bluewave.cmap.models.ApplicationConfig;
import mc.bluewave.cmap.models.Item;
import mc.bluewave.cmap.models.LN_Key;
import mc.bluewave.cmap.tools.GcmUtilityClass;
import mc.bluewave.cmap.tools.LoginUtilityClass;
import mc.bluewave.cmap.tools.RemoteUtilityClass;
import mc.bluewave.cmap.tools.UtilityClass;
import mc.bluewave.cmap.ui.ViewCompat;
import mc.bluewave.cmap.ui.actionscontentview.ActionsContentView;
import mc.bluewave.cmap.ui.pulltorefreshview.PullToRefreshScrollView;
import mc.bluewave.cmap.ui.viewpagerindicator.LinePageIndicator;
import mc.bluewave.cmap.ui.viewpagerindicator.TitlePageIndicator;

/**
 * The app's theming layer: turns the server configuration (CMAP_Application.config) into colours,
 * fonts and drawables and applies them. With no config loaded yet, a config holding the
 * CMAP_Application.Default* values stands in. Stylers swallow their exceptions, like SideMenuStyle.
 */
public class StyleUtilityClass {

	/** States that show the "pressed" look: pressed, selected (tabs) and activated (checked rows). */
	private static final int[][] STATES = { { android.R.attr.state_pressed }, { android.R.attr.state_selected }, { android.R.attr.state_activated }, {} };
	private static ApplicationConfig defaults;

	// <editor-fold> Value conversion
	/** "#RRGGBB" or "#AARRGGBB" to an ARGB int; anything else gives 1, which config getters read as unset. */
	public static int Color(String value) {
		try {
			String s = value.trim().replace("#", "");
			long v = Long.parseLong(s, 16);
			if (s.length() == 6)
				return (int) (v | 0xFF000000L);
			if (s.length() == 8)
				return (int) v;
		} catch (Exception e) {
		}
		return 1;
	}

	/** "Normal", "Bold", "Italic", "Bold Italic"; anything else gives -1, which config getters read as unset. */
	public static int FontStyle(String value) {
		String s = value == null ? "" : value.toLowerCase(Locale.US).replaceAll("[^a-z]", "");
		if (s.equals("normal") || s.equals("regular"))
			return Typeface.NORMAL;
		if (s.equals("bold"))
			return Typeface.BOLD;
		if (s.equals("italic"))
			return Typeface.ITALIC;
		if (s.equals("bolditalic") || s.equals("italicbold"))
			return Typeface.BOLD_ITALIC;
		return -1;
	}

	/** Font family name ("SansSerif", "Serif", "Monospace" or a system family) to a Typeface. */
	public static Typeface Typeface(String name) {
		String s = name == null ? "" : name.toLowerCase(Locale.US).replaceAll("[^a-z]", "");
		if (s.equals("sansserif"))
			return Typeface.SANS_SERIF;
		if (s.equals("serif"))
			return Typeface.SERIF;
		if (s.equals("monospace"))
			return Typeface.MONOSPACE;
		return s.length() == 0 ? Typeface.DEFAULT : Typeface.create(name, Typeface.NORMAL);
	}

	public static int AdjustColorAlpha(int color, int alpha) {
		return (alpha << 24) | (color & 0x00FFFFFF);
	}

	/** A config colour string as "#RRGGBB", usable in a font tag; white when it cannot be read. */
	public static String getHexColor(String color) {
		int c = Color(color);
		return String.format("#%06X", (c == 1 ? 0xFFFFFF : c) & 0xFFFFFF);
	}

	public static float PxToDp(int px, Context cxt) {
		return px / cxt.getResources().getDisplayMetrics().density;
	}

	/** Config button sizes grow by half on large screens; an unset size (0) takes the default button size. */
	public static float buttonTextSize(int size, Context cxt) {
		if (size <= 0)
			size = CMAP_Application.DefaultButtonFontSize;
		return isLargeScreen(cxt) ? size * 1.5f : size;
	}

	private static boolean isLargeScreen(Context cxt) {
		return (cxt.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	/** The loaded config, or one holding the CMAP_Application.Default* values while none is loaded. */
	private static ApplicationConfig config() {
		if (CMAP_Application.config != null)
			return CMAP_Application.config;
		if (defaults == null) {
			ApplicationConfig d = new ApplicationConfig();
			d.setBackgroundColor(CMAP_Application.DefaultBgColor);
			d.setTitleFontColor(CMAP_Application.DefaultTitleColor);
			d.setItemListBackgroundColor(CMAP_Application.DefaultListBgColor);
			d.setMenuBackgroundColor(CMAP_Application.DefaultListBgColor);
			d.setItemListBorderColor(CMAP_Application.DefaultListBorderColor);
			d.setMenuBorderColor(CMAP_Application.DefaultListBorderColor);
			d.setItemSelectedBackgroundColor(CMAP_Application.DefaultListItemBgColorSelected);
			d.setMenuBackgroundColorSelected(CMAP_Application.DefaultListItemBgColorSelected);
			d.setItemListTitleFontColor(CMAP_Application.DefaultListItemfontColor);
			d.setMenuFontColor(CMAP_Application.DefaultListItemfontColor);
			d.setItemSelectedFontColor(CMAP_Application.DefaultListItemfontColorSelected);
			d.setMenuFontColorSelected(CMAP_Application.DefaultListItemfontColorSelected);
			d.setButtonFontColor(CMAP_Application.DefaultButtonFontColor);
			d.setButtonFontSize(CMAP_Application.DefaultButtonFontSize);
			d.setButtonFontStyle(CMAP_Application.DefaultButtonFontStyle);
			d.setButtonBackgroundColor(CMAP_Application.DefaultButtonBgColor);
			d.setButtonBackgroundColor2(CMAP_Application.DefaultButtonBgColor);
			defaults = d;
		}
		return defaults;
	}
	// </editor-fold>

	// <editor-fold> Drawables and state lists
	public static GradientDrawable gd(int top, int bottom) {
		return new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { top, bottom });
	}

	public static GradientDrawable setCorners(GradientDrawable g, float[] radii) {
		g.setCornerRadii(radii);
		return g;
	}

	public static Drawable getStates(GradientDrawable pressed, GradientDrawable normal) {
		return states(pressed, normal);
	}

	private static StateListDrawable states(Drawable pressed, Drawable normal) {
		StateListDrawable s = new StateListDrawable();
		for (int i = 0; i < STATES.length; i++)
			s.addState(STATES[i], i < STATES.length - 1 ? pressed : normal);
		return s;
	}

	public static ColorStateList getTextStates(int normal, int selected) {
		return new ColorStateList(STATES, new int[] { selected, selected, selected, normal });
	}

	/** Eight radii (x/y per corner: top-left, top-right, bottom-right, bottom-left) with rounded corners where flagged. */
	private static float[] radii(float r, boolean tl, boolean tr, boolean br, boolean bl) {
		return new float[] { tl ? r : 0, tl ? r : 0, tr ? r : 0, tr ? r : 0, br ? r : 0, br ? r : 0, bl ? r : 0, bl ? r : 0 };
	}

	private static Drawable fill(int color, float[] radii) {
		return setCorners(gd(color, color), radii);
	}
	// </editor-fold>

	// <editor-fold> Text
	public static void setTextStyle(Context cxt, TextView tv, String txt, int color, Typeface tf, int style, int size) {
		setTextStyle(cxt, tv, txt, ColorStateList.valueOf(color), tf, style, size);
	}

	/** A null txt keeps the current text; a size of 0 or less keeps the current size. */
	public static void setTextStyle(Context cxt, TextView tv, String txt, ColorStateList colors, Typeface tf, int style, int size) {
		if (txt != null)
			tv.setText(txt);
		tv.setTextColor(colors);
		tv.setTypeface(tf, style);
		if (size > 0)
			tv.setTextSize(size);
	}

	public static void setDefaultTextStyle(Context cxt, TextView tv, String txt) {
		try {
			setTextStyle(cxt, tv, txt, config().getFontColor(), config().getFontName(), config().getFontStyle(), config().getFontSize());
		} catch (Exception e) {
		}
	}

	/** Title text: Title* config; an unset title size takes the header size. */
	public static void setDocTitleTextStyle(Activity act, TextView tv, String txt) {
		titleText(act, tv, txt);
	}

	private static void titleText(Context cxt, TextView tv, String txt) {
		try {
			int size = config().getTitleFontSize() > 0 ? config().getTitleFontSize() : config().getHeaderFontSize();
			setTextStyle(cxt, tv, txt, config().getTitleFontColor(), config().getTitleFontName(), config().getTitleFontStyle(), size);
		} catch (Exception e) {
		}
	}

	/** The domain chooser is shown before any config exists, so it uses the default title colour. */
	public static void setDomainTitleText(TextView tv, String txt) {
		tv.setText(txt);
		tv.setTextColor(CMAP_Application.DefaultTitleColor);
		tv.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
		tv.setVisibility(View.VISIBLE);
	}

	public static void setCriterionTitle(Activity act, TextView tv) {
		titleText(act, tv, null);
	}

	public static void setLocationTitle(Context cxt, TextView tv, String txt) {
		try {
			setTextStyle(cxt, tv, txt, config().getItemListTitleFontColor(), config().getItemListTitleFontName(), config().getItemListTitleFontStyle(), config().getItemListTitleFontSize());
		} catch (Exception e) {
		}
	}

	public static void setLocationDesc(Context cxt, TextView tv, String txt) {
		try {
			setTextStyle(cxt, tv, txt, config().getDescriptionFontColor(), config().getDescriptionFontName(), config().getDescriptionFontStyle(), config().getDescriptionFontSize());
		} catch (Exception e) {
		}
	}

	public static void setLocationDescTitle(Context cxt, TextView tv, String txt) {
		try {
			setTextStyle(cxt, tv, txt, config().getDescriptionFontColor(), config().getDescriptionFontName(), Typeface.BOLD, config().getDescriptionFontSize());
		} catch (Exception e) {
		}
	}

	public static void setLocationAddress(Context cxt, TextView tv, String txt) {
		try {
			setTextStyle(cxt, tv, txt, config().getAddressFontColor(), config().getAddressFontName(), config().getAddressFontStyle(), config().getAddressFontSize());
		} catch (Exception e) {
		}
	}

	public static void adjustTextSize(TextView tv) {
		tv.setTextSize(isLargeScreen(tv.getContext()) ? 24 : 16);
	}

	/** Bolds every occurrence of prefix in caption (ignoring case when asked); the result is read as HTML. */
	public static String StylePrefixItem(String caption, String prefix, boolean ignoreCase) {
		if (caption == null)
			return "";
		if (UtilityClass.IsNullOrEmpty(prefix))
			return caption;
		return caption.replaceAll((ignoreCase ? "(?i)" : "") + "(" + Pattern.quote(prefix) + ")", "<b>$1</b>");
	}
	// </editor-fold>

	// <editor-fold> Views, layouts and lists
	public static void setBackgroundColor(Context cxt, View v) {
		try {
			v.setBackgroundColor(config().getBackgroundColor());
		} catch (Exception e) {
		}
	}

	/** The header gets the header gradient; other views of the screen the background colour. */
	public static void setTitle_BG(Activity act, View v) {
		try {
			if (v.getId() == R.id.header)
				ViewCompat.setBackground(v, gd(config().getHeaderBackgroundColor(), config().getHeaderBackgroundColor2()));
			else
				v.setBackgroundColor(config().getBackgroundColor());
		} catch (Exception e) {
		}
	}

	public static void setToolBar_BG(Context cxt, RelativeLayout rl) {
		try {
			rl.setBackgroundColor(config().getNavigationColor());
		} catch (Exception e) {
		}
	}

	/** Landscape centres the filter screens with a sixth of the width on each side. */
	public static void setPadding(Context cxt, int orientation, View v) {
		int p = orientation == Configuration.ORIENTATION_LANDSCAPE ? cxt.getResources().getDisplayMetrics().widthPixels / 6 : UtilityClass.getDimension(cxt, 5);
		v.setPadding(p, v.getPaddingTop(), p, v.getPaddingBottom());
	}

	public static void Setheight(Context cxt, View v, int dimenRes) {
		ViewGroup.LayoutParams lp = v.getLayoutParams();
		if (lp == null)
			lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
		lp.height = cxt.getResources().getDimensionPixelSize(dimenRes);
		v.setLayoutParams(lp);
	}

	/** Widens both title margins by the dimen (a header button's width); restore takes it off again. */
	public static void SetTitleMargins(Activity act, int dimenRes, boolean restore) {
		View title = act.findViewById(R.id.title_text);
		ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) title.getLayoutParams();
		int d = act.getResources().getDimensionPixelSize(dimenRes) * (restore ? -1 : 1);
		lp.setMargins(lp.leftMargin + d, lp.topMargin, lp.rightMargin + d, lp.bottomMargin);
		title.setLayoutParams(lp);
	}

	/**
	 * background: paint the dialog panels and its title with the config colours; buttons: give the
	 * dialog buttons the StyledButton look. The title divider always takes the header colour.
	 */
	public static void setDialogStyle(Context cxt, AlertDialog dialog, boolean background, boolean buttons) {
		try {
			View divider = dialog.findViewById(androidId(cxt, "titleDivider"));
			if (divider != null)
				divider.setBackgroundColor(config().getHeaderBackgroundColor());
			if (background) {
				for (String panel : new String[] { "topPanel", "contentPanel", "customPanel", "buttonPanel" }) {
					View v = dialog.findViewById(androidId(cxt, panel));
					if (v != null)
						v.setBackgroundColor(config().getBackgroundColor());
				}
				TextView title = (TextView) dialog.findViewById(androidId(cxt, "alertTitle"));
				if (title != null) {
					titleText(cxt, title, null);
					title.setTextColor(config().getFontColor()); // the title colour is for the header, not the panel
				}
			}
			if (buttons) {
				float r = UtilityClass.getDimension(cxt, 5);
				for (int which : new int[] { AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL }) {
					Button b = dialog.getButton(which);
					if (b == null)
						continue;
					setTextStyle(cxt, b, null, getTextStates(config().getButtonFontColor(), config().getButtonFontColorClicked()), config().getButtonFontName(), config().getButtonFontStyle(), 0);
					ViewCompat.setBackground(b, getStates(setCorners(gd(config().getButtonBackgroundColorClicked(), config().getButtonBackgroundColor2Clicked()), radii(r, true, true, true, true)),
							setCorners(gd(config().getButtonBackgroundColor(), config().getButtonBackgroundColor2()), radii(r, true, true, true, true))));
				}
			}
		} catch (Exception e) {
		}
	}

	private static int androidId(Context cxt, String name) {
		return cxt.getResources().getIdentifier(name, "id", "android");
	}

	private static void listShape(Context cxt, ListView list, int bg, int border, int margin) {
		list.setBackgroundColor(bg);
		list.setCacheColorHint(0);
		list.setSelector(new ColorDrawable(0));
		list.setDivider(new ColorDrawable(border));
		list.setDividerHeight(Math.max(1, UtilityClass.getDimension(cxt, 1)));
		int m = UtilityClass.getDimension(cxt, margin);
		list.setPadding(m, m, m, m);
	}

	public static void setMenuListShape(Context cxt, ListView list) {
		try {
			listShape(cxt, list, config().getMenuBackgroundColor(), config().getMenuBorderColor(), config().getMenuMargin());
		} catch (Exception e) {
		}
	}

	public static void setListShape(Context cxt, ListView list) {
		try {
			listShape(cxt, list, config().getItemListBackgroundColor(), config().getItemListBorderColor(), config().getItemListMargin());
		} catch (Exception e) {
		}
	}

	public static String _GetPosition(int pos, int lastIndex) {
		return lastIndex <= 0 ? "single" : pos == 0 ? "first" : pos == lastIndex ? "last" : "middle";
	}

	/** Row background for its place in the list: with a list margin the group gets rounded outer corners. */
	private static void rowShape(Context cxt, View row, String pos, int normal, int selected, int margin) {
		float r = margin > 0 ? UtilityClass.getDimension(cxt, 6) : 0;
		boolean top = pos.equals("first") || pos.equals("single"), bottom = pos.equals("last") || pos.equals("single");
		float[] radii = radii(r, top, top, bottom, bottom);
		ViewCompat.setBackground(row, states(fill(selected, radii), fill(normal, radii)));
	}

	public static void setListRowShape(Context cxt, RelativeLayout rl, String pos, TextView title, TextView desc) {
		try {
			ApplicationConfig c = config();
			rowShape(cxt, rl, pos, c.getItemListBackgroundColor(), c.getItemSelectedBackgroundColor(), c.getItemListMargin());
			setTextStyle(cxt, title, null, getTextStates(c.getItemListTitleFontColor(), c.getItemSelectedFontColor()), c.getItemListTitleFontName(), c.getItemListTitleFontStyle(), c.getItemListTitleFontSize());
			if (desc != null)
				setTextStyle(cxt, desc, null, getTextStates(c.getItemListDescriptionFontColor(), c.getItemListDescriptionFontColorSelected()), c.getItemListDescriptionFontName(), c.getItemListDescriptionFontStyle(), c.getItemListDescriptionFontSize());
		} catch (Exception e) {
		}
	}

	public static void setItemShape(Context cxt, RelativeLayout rl, String pos, TextView title) {
		try {
			ApplicationConfig c = config();
			rowShape(cxt, rl, pos, c.getMenuBackgroundColor(), c.getMenuBackgroundColorSelected(), c.getMenuMargin());
			setTextStyle(cxt, title, null, getTextStates(c.getMenuFontColor(), c.getMenuFontColorSelected()), c.getMenuFontName(), c.getMenuFontStyle(), c.getMenuFontSize());
		} catch (Exception e) {
		}
	}

	public static void setDirectionsListRowShape(Context cxt, TextView title, TextView desc) {
		try {
			setTextStyle(cxt, title, null, config().getMenuFontColor(), config().getMenuFontName(), config().getMenuFontStyle(), config().getMenuFontSize());
			setTextStyle(cxt, desc, null, config().getDescriptionFontColor(), config().getDescriptionFontName(), config().getDescriptionFontStyle(), config().getDescriptionFontSize());
		} catch (Exception e) {
		}
	}

	/** A shortcut cell: dashboard cells use the base font, fast-bar cells the Navigation* font. */
	public static void setSCUShape(Context cxt, LinearLayout rl, TextView title, int textSize, boolean dashboard) {
		try {
			ApplicationConfig c = config();
			int sel = c.getItemSelectedBackgroundColor();
			ViewCompat.setBackground(rl, states(fill(sel, radii(UtilityClass.getDimension(cxt, 5), true, true, true, true)), gd(0, 0)));
			setTextStyle(cxt, title, null, getTextStates(dashboard ? c.getFontColor() : c.getNavigationFontColor(), c.getItemSelectedFontColor()),
					dashboard ? c.getFontName() : c.getNavigationFontName(), dashboard ? c.getFontStyle() : c.getNavigationFontStyle(), textSize);
		} catch (Exception e) {
		}
	}

	/** A category/tag tab: selected takes the button colours, unselected the *TabUnselected ones; two tabs round only their outer corners. */
	public static void setTabShape(Context cxt, LinearLayout ln, boolean right, TextView tv, String text, boolean twoTabs) {
		try {
			ApplicationConfig c = config();
			float[] radii = radii(UtilityClass.getDimension(cxt, 5), !twoTabs || !right, !twoTabs || right, !twoTabs || right, !twoTabs || !right);
			ViewCompat.setBackground(ln, getStates(setCorners(gd(c.getButtonBackgroundColor(), c.getButtonBackgroundColor2()), radii),
					setCorners(gd(c.getButtonBackgroundColorTabUnselected(), c.getButtonBackgroundColor2TabUnselected()), radii)));
			setTextStyle(cxt, tv, text, getTextStates(c.getButtonFontColorTabUnselected(), c.getButtonFontColor()), c.getButtonFontNameTabUnselected(), c.getButtonFontStyleTabUnselected(), c.getButtonFontSizeTabUnselected());
		} catch (Exception e) {
		}
	}

	public static void setLN_Border(GridView grid, Context cxt) {
		int space = UtilityClass.getDimension(cxt, 10);
		grid.setHorizontalSpacing(space);
		grid.setVerticalSpacing(space);
		grid.setPadding(space, space, space, space);
		grid.setSelector(new ColorDrawable(0));
	}

	public static void setSeekBar(Context cxt, SeekBar bar) {
		try {
			float[] radii = radii(UtilityClass.getDimension(cxt, 5), true, true, true, true);
			LayerDrawable ld = new LayerDrawable(new Drawable[] { setCorners(gd(config().getSliderBackgroundColor(), config().getSliderBackgroundColor2()), radii),
					new ClipDrawable(setCorners(gd(config().getSliderBackgroundColorActive(), config().getSliderBackgroundColorActive2()), radii), Gravity.LEFT, ClipDrawable.HORIZONTAL) });
			ld.setId(0, android.R.id.background);
			ld.setId(1, android.R.id.progress);
			bar.setProgressDrawable(ld);
		} catch (Exception e) {
		}
	}

	/** The downloaded list icons (pressed: the activated one), or the built-in arrow. */
	public static void setNextImage(Context cxt, ImageView next) {
		Bitmap icon = UtilityClass.getListIcon(cxt), active = UtilityClass.getListIconActivated(cxt);
		if (icon == null)
			next.setImageResource(R.drawable.next_bg);
		else
			next.setImageDrawable(states(new BitmapDrawable(cxt.getResources(), active != null ? active : icon), new BitmapDrawable(cxt.getResources(), icon)));
		next.setVisibility(View.VISIBLE);
	}

	/** The downloaded single or multiple choice icons (checked: the activated one); without them the box keeps its look. */
	public static void setCheckBoxImage(Context cxt, CheckBox box, boolean multiple) {
		Bitmap icon = multiple ? UtilityClass.getMultipleListIcon(cxt) : UtilityClass.getSingleListIcon(cxt);
		Bitmap active = multiple ? UtilityClass.getMultipleListIconActivated(cxt) : UtilityClass.getSingleListIconActivated(cxt);
		if (icon != null && active != null) {
			StateListDrawable s = new StateListDrawable();
			s.addState(new int[] { android.R.attr.state_checked }, new BitmapDrawable(cxt.getResources(), active));
			s.addState(new int[] {}, new BitmapDrawable(cxt.getResources(), icon));
			box.setButtonDrawable(s);
		}
	}

	/** The flag drawable named after the flag icon or the country part of the culture code ("en-gb" gives gb), else the plain flag. */
	public static void SetCountryImage(Context cxt, LN_Key key, ImageView iv) {
		int res = 0;
		try {
			for (String name : new String[] { key.getCCO_FlagIcon(), key.getCCO_ID() }) {
				if (res == 0 && !UtilityClass.IsNullOrEmpty(name))
					res = cxt.getResources().getIdentifier(name.toLowerCase(Locale.US).replaceAll("\\..*$", "").replaceAll("^.*[-_/]", ""), "drawable", cxt.getPackageName());
			}
		} catch (Exception e) {
		}
		iv.setImageResource(res != 0 ? res : R.drawable.flag);
	}

	public static void setPagerIndicatorStyle(Context cxt, LinePageIndicator indicator) {
		try {
			indicator.setSelectedColor(config().getSelectedPagerLineColor());
			indicator.setUnselectedColor(config().getUnSelectedPagerLineColor());
		} catch (Exception e) {
		}
	}

	public static void setPagerTextColor(Context cxt, TitlePageIndicator indicator) {
		try {
			indicator.setTextColor(config().getFontColor());
			indicator.setSelectedColor(config().getSelectedPagerLineColor());
			indicator.setFooterColor(config().getSelectedPagerLineColor());
		} catch (Exception e) {
		}
	}
	// </editor-fold>

	// <editor-fold> Header / title bar
	/** The header gradient and, in title_icon, the logo. */
	public static void setLoginTitle(Activity act) {
		setTitle_BG(act, act.findViewById(R.id.header));
		ImageView icon = (ImageView) act.findViewById(R.id.title_icon);
		if (icon != null)
			icon.setImageBitmap(UtilityClass.getHeaderBackgroundImage(act));
	}

	/**
	 * Builds the title bar of main_entry_side_menu: title or logo, then the back, menu,
	 * notifications, login, language, about and side-menu buttons, and the side menu itself the
	 * first time it is shown in this activity. Title-only and login pages get no app buttons. A
	 * screen without its footer yet (fsb null) has it built by Main_Entry.SetFooter, which follows.
	 */
	public static void setTitle(Activity act, String title, boolean isHome, boolean headerVisible, boolean titleOnly, boolean sideMenuVisible, RelativeLayout fsb, boolean isLoginPage) {
		try {
			ApplicationConfig c = config();
			if (fsb == null)
				CMAP_Application._ShouldRefreshFooter = true;
			act.findViewById(R.id.header).setVisibility(headerVisible ? View.VISIBLE : View.GONE);
			setSideMenu(act, !titleOnly && c.isActivateSideMenu() && (isHome || sideMenuVisible));
			setLoginTitle(act);
			boolean text = c.isTitleActivated() && !UtilityClass.IsNullOrEmpty(title);
			TextView tv = (TextView) act.findViewById(R.id.title_text);
			setDocTitleTextStyle(act, tv, text ? title : "");
			show(tv, text);
			show(act.findViewById(R.id.title_icon), !text);
			_Back_BT(act, (ImageButton) act.findViewById(R.id.title_back), !isHome, false);
			boolean buttons = !titleOnly && !isLoginPage;
			headerButton(act, R.id.title_menu, buttons);
			Item about = UtilityClass._GetHeaderAboutItem(act);
			headerButton(act, R.id.title_about, buttons && about != null);
			boolean notifs = buttons && isHome && GcmUtilityClass._HasPushNotificationsRight(new Preferences(act));
			TextView notif = (TextView) headerButton(act, R.id.title_notif, notifs);
			if (notifs)
				_SetNotificationsBT(act, notif, false);
			ImageView login = (ImageView) headerButton(act, R.id.title_login, buttons && !c.isHiddenLoginButtonHeader());
			login.setImageResource(LoginUtilityClass.IsUserPublic() ? R.drawable.padlock : R.drawable.ic_sign_out);
			ImageView language = (ImageView) headerButton(act, R.id.title_language, buttons && !UtilityClass._StringToBoolean(c.getHiddenPopoverLanguage(), false));
			if (CMAP_Application.LN != null)
				SetCountryImage(act, CMAP_Application.LN, language);
		} catch (Exception e) {
			Log.e("[Title]", "Error", e);
		}
	}

	private static void show(View v, boolean visible) {
		if (v != null)
			v.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	private static View headerButton(Activity act, int id, boolean visible) {
		View v = act.findViewById(id);
		show(v, visible);
		v.setOnClickListener(new HeaderClick(act));
		return v;
	}

	private static void setSideMenu(Activity act, boolean visible) {
		ImageButton bt = (ImageButton) headerButton(act, R.id.title_side_menu, visible);
		if (!visible) {
			UtilityClass.closeSideMenu();
		} else if (!CMAP_Application.SideMenuReady) {
			CMAP_Application.mSideMenuWrapper = (ActionsContentView) act.findViewById(R.id.actionsContentView);
			CMAP_Application.SideMenu_BT = bt;
			new SideMenuContentLoader(act, (PullToRefreshScrollView) act.findViewById(R.id.side_wrap), (LinearLayout) act.findViewById(R.id.actions)).run();
			CMAP_Application.SideMenuReady = true;
		}
	}

	/** One listener for every title-bar button, told apart by view id. */
	private static class HeaderClick implements View.OnClickListener {
		private final Activity act;

		HeaderClick(Activity act) {
			this.act = act;
		}

		@Override
		public void onClick(View v) {
			int id = v.getId();
			// This activity's own side menu, whichever activity set the shared field last.
			ActionsContentView menu = (ActionsContentView) act.findViewById(R.id.actionsContentView);
			if (id == R.id.title_back)
				UtilityClass._CallBackButtonEvent(act);
			else if (id == R.id.title_menu)
				// Goes the way of the menu key, so the current page may take it first.
				act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
			else if (id == R.id.title_notif)
				UtilityClass.Go_Notifications(act);
			else if (id == R.id.title_language)
				new LanguageUpdateLoader(act, v).work();
			else if (id == R.id.title_about)
				new NextItemProvider(act).setNextByType(v, UtilityClass._GetHeaderAboutItem(act), "");
			else if (id == R.id.title_side_menu && menu != null) {
				if (menu.isActionsShown())
					menu.showContent();
				else
					menu.showActions();
			} else if (id == R.id.title_login) {
				if (!LoginUtilityClass.IsUserPublic())
					UtilityClass._SetLogOutDialog(act, null, UtilityClass.getLabelByUserLanguageName(act, "L_LogOutTitle_Text"), UtilityClass.getLabelByUserLanguageName(act, "L_LogOutDesc_Text"));
				else if (RemoteUtilityClass.isInternetOn(act))
					UtilityClass.Authenticate(act, false);
				else
					UtilityClass.ErrorToast(act);
			}
		}
	}

	/** visible shows or hides the button; a click finishes the activity when finish is set, else acts as the back key. */
	public static void _Back_BT(final Activity act, ImageButton bt, boolean visible, final boolean finish) {
		show(bt, visible);
		bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (finish)
					act.finish();
				else
					UtilityClass._CallBackButtonEvent(act);
			}
		});
	}

	/** The header's list button (title_parent_item), captioned " caption ". */
	public static Button _LIST_BT(Activity act, String caption) {
		Button bt = (Button) act.findViewById(R.id.title_parent_item);
		try {
			setTextStyle(act, bt, " " + caption + " ", config().getHeaderColor(), config().getHeaderFontName(), config().getHeaderFontStyle(), 0);
		} catch (Exception e) {
		}
		return bt;
	}

	public static ImageButton _LIST_ZOOM_BT(Activity act) {
		return (ImageButton) act.findViewById(R.id.title_zoom_list);
	}

	/** Shows CMAP_Application.Notif_Count on the notification button; animate bounces it. */
	public static void _SetNotificationsBT(Context cxt, TextView bt, boolean animate) {
		try {
			float r = UtilityClass.getDimension(cxt, 3);
			ViewCompat.setBackground(bt, fill(config().getNotificationFontBackgroundColor(), radii(r, true, true, true, true)));
			setTextStyle(cxt, bt, String.valueOf(CMAP_Application.Notif_Count), config().getNotificationFontColor(), config().getFontName(), Typeface.BOLD, 0);
			if (animate)
				bt.startAnimation(AnimationUtils.loadAnimation(cxt, R.anim.bounce));
		} catch (Exception e) {
		}
	}

	public static void HideActionMenu() {
		UtilityClass.closeSideMenu();
	}
	// </editor-fold>
}
