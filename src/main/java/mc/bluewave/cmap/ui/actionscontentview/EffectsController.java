package mc.bluewave.cmap.ui.actionscontentview;

/**
 * The effects a pane of ActionsContentView can run while the side menu opens or closes.
 */
public class EffectsController {
	/** ActionsContentView slides its content pane; that is the one effect on offer. */
	public enum Effect {
		Slide
	}
}
