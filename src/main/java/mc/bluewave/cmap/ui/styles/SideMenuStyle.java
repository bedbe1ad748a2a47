/*
 * Styles side-menu views from values in CMAP_Application.config: backgrounds, gradients, borders,
 * text fonts and pull-to-refresh labels. Each public method reads its own config values and
 * applies them either directly or through StyleUtilityClass and ViewCompat, and no state is kept
 * here. Every method wraps its work in a try block, so a failure part way through leaves the later
 * steps unapplied and reports nothing.
 */
package mc.bluewave.cmap.ui.styles;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import mc.bluewave.cmap.R;
import mc.bluewave.cmap.activities.CMAP_Application;
import mc.bluewave.cmap.tools.UtilityClass;
import mc.bluewave.cmap.ui.ViewCompat;
import mc.bluewave.cmap.ui.pulltorefreshview.PullToRefreshScrollView;

public class SideMenuStyle {
	// <editor-fold> Common
	public static void setSideMenu(Context cxt, View v) {
		try {
			v.setBackgroundColor(CMAP_Application.config.getSideMenuBackgroundColor());
		} catch (Exception ex) {
		}
	}
	public static void setSideMenuPullToRefresh(Context cxt, PullToRefreshScrollView v) {
		try {
			v.setBackgroundColor(CMAP_Application.config.getSideMenuBackgroundColor());
			// The configured refresh font color is turned into a hex string so it can go into the
			// HTML font tag built by getPtrText.
			String color = StyleUtilityClass.getHexColor(CMAP_Application.config.getSideMenuNotifRefreshFontColor());
			// All three labels are looked up by key in the user's language and share one color, so
			// the pull, release and refreshing states differ only in text.
			v.getLoadingLayoutProxy().setPullLabel(getPtrText(UtilityClass.getLabelByUserLanguageName(cxt, "L_SideMenuPullToRefresh_Text"), color));
			v.getLoadingLayoutProxy().setReleaseLabel(getPtrText(UtilityClass.getLabelByUserLanguageName(cxt, "L_SideMenuReleaseToRefresh_Text"), color));
			v.getLoadingLayoutProxy().setRefreshingLabel(getPtrText(UtilityClass.getLabelByUserLanguageName(cxt, "L_Loading_Text"), color));
		} catch (Exception ex) {

		}
	}

	/**
	 * Returns txt as bold italic text in fontColor, built by parsing an HTML font tag with
	 * Html.fromHtml.
	 */
	private static Spanned getPtrText(String txt, String fontColor) {
		return Html.fromHtml("<font color=\"" + fontColor + "\"><i><b>" + txt + "</i></b></font>");
	}

	public static void setUser(Context cxt, View rl, View tB, View bB, TextView tv, String txt) {
		try {
			rl.setBackgroundColor(CMAP_Application.config.getSideMenuUserBackgroundColor());
			// The user name is shown uppercased; a null txt throws here and is caught, so the
			// borders below are then left unstyled.
			StyleUtilityClass.setTextStyle(cxt, tv, txt.toUpperCase(), CMAP_Application.config.getSideMenuUserFontColor(), CMAP_Application.config.getSideMenuUserFontName(), CMAP_Application.config.getSideMenuUserFontStyle(), CMAP_Application.config.getSideMenuUserFontSize());
			setBorder(tB, bB);
		} catch (Exception ex) {
		}
	}

	public static void setHome(Context context, View rl, View tB, View bB, TextView tv, String txt) {
		try {
			ViewCompat.setBackground(rl,StyleUtilityClass.gd(CMAP_Application.config.getSideMenuHomeTopBackgroundColor(), CMAP_Application.config.getSideMenuHomeBottomBackgroundColor()));
			// The home font color is passed through getTextStates together with the side-menu
			// selected font color shared with items.
			StyleUtilityClass.setTextStyle(context, tv, txt, StyleUtilityClass.getTextStates(CMAP_Application.config.getSideMenuHomeFontColor(), CMAP_Application.config.getSideMenuFontColorSelected()), CMAP_Application.config.getSideMenuHomeFontName(), CMAP_Application.config.getSideMenuHomeFontStyle(), CMAP_Application.config.getSideMenuHomeFontSize());
			setBorder(tB, bB);
		} catch (Exception ex) {
		}
	}

	public static void setFolder(Context context, View rl, View tB, View bB, TextView tv, String txt, boolean setHeight) {
		try {
			rl.setBackgroundColor(CMAP_Application.config.getSideMenuCategoryBackgroundColor());
			// setHeight lets a caller keep the row's current height; when true, the height comes
			// from the sm_folder_height dimension resource.
			if (setHeight) {
				StyleUtilityClass.Setheight(context, rl, R.dimen.sm_folder_height);
			}
			StyleUtilityClass.setTextStyle(context, tv, txt.toUpperCase(), CMAP_Application.config.getSideMenuCategoryFontColor(), CMAP_Application.config.getSideMenuCategoryFontName(), CMAP_Application.config.getSideMenuCategoryFontStyle(), CMAP_Application.config.getSideMenuCategoryFontSize());
			setBorder(tB, bB);
		} catch (Exception ex) {
		}
	}

	public static void setContainer(Context context, View container) {
		try {
			ViewCompat.setBackground(container,new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM ,new int[] {CMAP_Application.config.getSideMenuItemTopBackgroundColor(),CMAP_Application.config.getSideMenuItemBottomBackgroundColor()}));
		} catch (Exception ex) {
		}
	}

	/**
	 * Shared by the user, home, folder and item methods; if coloring tB throws, for example on a
	 * null view, bB is left uncolored.
	 */
	public static void setBorder(View tB, View bB) {
		try {
			tB.setBackgroundColor(CMAP_Application.config.getSideMenuTopBorderColor());
			bB.setBackgroundColor(CMAP_Application.config.getSideMenuBottomBorderColor());
		} catch (Exception ex) {
		}
	}

	public static void setItem(Context cxt, View rl, View tB, View bB, TextView tv, String txt, boolean setHeight) {
		try {
			// Item rows get a transparent background rather than a configured color, unlike the
			// folder and user rows.
			rl.setBackgroundColor(Color.TRANSPARENT);
			if (setHeight) {
				StyleUtilityClass.Setheight(cxt, rl, R.dimen.sm_item_height);
			}
			StyleUtilityClass.setTextStyle(cxt, tv, txt, StyleUtilityClass.getTextStates(CMAP_Application.config.getSideMenuItemFontColor(), CMAP_Application.config.getSideMenuFontColorSelected()), CMAP_Application.config.getSideMenuItemFontName(), CMAP_Application.config.getSideMenuItemFontStyle(), CMAP_Application.config.getSideMenuItemFontSize());
			setBorder(tB, bB);
		} catch (Exception ex) {

		}
	}
	
	public static void setItemNotificationCount(Context cxt, TextView notifCount,int count){
		try {
			// The corner radius is what UtilityClass.getDimension returns for the value 3.
			int radius = UtilityClass.getDimension(cxt,3);
			// Both color arguments are the same notification background color, and the same radius
			// is repeated for all eight corner values.
			ViewCompat.setBackground(notifCount,StyleUtilityClass.setCorners(StyleUtilityClass.gd(CMAP_Application.config.getSideMenuNotifBackgroundColor(), CMAP_Application.config.getSideMenuNotifBackgroundColor()),new float[] { radius, radius, radius, radius, radius, radius, radius, radius }));
			// count becomes its decimal text, for example 5 becomes "5"; zero and negative counts
			// are shown too, since nothing here checks the value.
			StyleUtilityClass.setTextStyle(cxt, notifCount, count+"", CMAP_Application.config .getSideMenuNotifFontColor(), CMAP_Application.config.getSideMenuNotifFontName(), CMAP_Application.config.getSideMenuNotifFontStyle(), CMAP_Application.config.getSideMenuNotifFontSize());
			notifCount.setVisibility(View.VISIBLE);
			notifCount.startAnimation(AnimationUtils.loadAnimation(cxt, R.anim.bounce));
		} catch (Exception e) {
			// Unlike the other methods, a failure here hides the badge instead of leaving it as it
			// was.
			notifCount.setVisibility(View.GONE);
		}
	}
	// </editor-fold>
}
