/*
 * A Button that styles itself once, in its constructor, from CMAP_Application.config. It sets a
 * text color per pressed state, a typeface and size, and a rounded two-color gradient background
 * for the pressed and normal states. It also adds an optional left icon looked up by the view's
 * id. If any step throws, it falls back to the static default font, color, size and a one-color
 * rounded background.
 */
package mc.bluewave.cmap.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.Button;

import mc.bluewave.cmap.activities.CMAP_Application;
import mc.bluewave.cmap.tools.UtilityClass;
import mc.bluewave.cmap.ui.styles.StyleUtilityClass;

public class StyledButton extends Button
{

	public StyledButton(Context cxt, AttributeSet attrs)
	{
		super(cxt, attrs);

		// Rounded border

		int rounded = UtilityClass.getDimension(cxt, 5);

		// GradientDrawable corner radii take an x and a y value for each of the four corners, so
		// the single radius from getDimension(cxt, 5) is repeated eight times.
		final float[] roundedCorners = new float[] { rounded, rounded, rounded, rounded, rounded, rounded, rounded, rounded };

		try
		{

			// Font color for normal and pressed states
			this.setTextColor(StyleUtilityClass.getTextStates(CMAP_Application.config.getButtonFontColor(), CMAP_Application.config.getButtonFontColorClicked()));

			// If clicked font properties are different from not pressed
			if (this.isPressed())
			{
				// Font and Style
				this.setTypeface(CMAP_Application.config.getButtonFontNameClicked(), CMAP_Application.config.getButtonFontStyleClicked());

				this.setTextSize(StyleUtilityClass.buttonTextSize(CMAP_Application.config.getButtonFontSizeClicked(), cxt));

			} else
			{
				// Font and Style
				this.setTypeface(CMAP_Application.config.getButtonFontName(), CMAP_Application.config.getButtonFontStyle());
				this.setTextSize(StyleUtilityClass.buttonTextSize(CMAP_Application.config.getButtonFontSize(), cxt));

			}

			// gradient backgrounds for both states using two colors
			GradientDrawable graClicked = StyleUtilityClass.setCorners(StyleUtilityClass.gd(CMAP_Application.config.getButtonBackgroundColorClicked(), CMAP_Application.config.getButtonBackgroundColor2Clicked()), roundedCorners);
			GradientDrawable graNotClicked = StyleUtilityClass.setCorners(StyleUtilityClass.gd(CMAP_Application.config.getButtonBackgroundColor(), CMAP_Application.config.getButtonBackgroundColor2()), roundedCorners);

			// getStates combines the clicked and normal gradients into one background that
			// switches with the button's pressed state.
			ViewCompat.setBackground(this, StyleUtilityClass.getStates(graClicked, graNotClicked));

			// get the icon for the screen

			Bitmap iconImage = UtilityClass.getButtonIcon(cxt, getId());

			// The icon goes on the left at its intrinsic size; with no icon, the compound
			// drawables are left untouched.
			if (iconImage != null)
				this.setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(cxt.getResources(), iconImage), null, null, null);

		} catch (Exception e)
		{
			// Default Styling
			this.setTypeface(CMAP_Application.DefaultButtonFont, CMAP_Application.DefaultButtonFontStyle);
			// Reached when any config lookup or drawable build throws, possibly after some styling
			// above was applied; these defaults then overwrite font, color, size and background.
			this.setTextColor(CMAP_Application.DefaultButtonFontColor);
			this.setTextSize(StyleUtilityClass.buttonTextSize(CMAP_Application.DefaultButtonFontSize, cxt));

			// Both gradient colors are the same default, so the fallback background is a solid
			// rounded shape with no pressed-state change.
			ViewCompat.setBackground(this, StyleUtilityClass.setCorners(StyleUtilityClass.gd(CMAP_Application.DefaultButtonBgColor, CMAP_Application.DefaultButtonBgColor), roundedCorners));
		}
	}

}
