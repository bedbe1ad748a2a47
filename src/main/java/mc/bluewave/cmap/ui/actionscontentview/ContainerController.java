package mc.bluewave.cmap.ui.actionscontentview;

import android.view.animation.Animation;

/**
 * Effects can be given as a ready Animation or as just a duration; getEffects lists the Effect
 * values on offer.
 */
public interface ContainerController {
	void setEffects(Animation effect);
	void setEffects(int duration);

    /**
     * Get the available effects
     * @return Return an array containing the available effects
     * @see EffectsController.Effect
     */
	EffectsController.Effect[] getEffects();

    /**
     * Change the state of the container, should it ignore touch events
     * @param ignore The new state of the container, true means it will not receive user touch events
     * until it is reactivated
     */
	void setIgnoreTouchEvents(boolean ignore);

	/**
	 * Should the container ignore touch events
	 * @return True if the container ignores touch events, false otherwise
	 */
	boolean isIgnoringTouchEvents();
}
