/*
 * Goes to the launcher screen and hides the action menu, but only when a context exists, the
 * launcher menu is not configured as hidden and at least one launcher item is stored; otherwise it
 * does nothing. No connection is needed.
 */
package mc.bluewave.cmap.commandstrategies;

import mc.bluewave.cmap.activities.CMAP_Application;
import mc.bluewave.cmap.contracts.ICommandStrategy;
import mc.bluewave.cmap.dal.Items_Helper;
import mc.bluewave.cmap.models.CmdTransferObject;
import mc.bluewave.cmap.models.Command;
import mc.bluewave.cmap.tools.UtilityClass;
import mc.bluewave.cmap.ui.styles.StyleUtilityClass;

public class LauncherStrategy implements ICommandStrategy {

	@Override 
	public void Redirect(CmdTransferObject cmd_data) {
		if(cmd_data.cxt() != null){
			Items_Helper helper = new Items_Helper(cmd_data.cxt());
				if(!CMAP_Application.config.isHiddenGoToLauncherMenu()
						&& helper.getLauncherItems() != null
						&& !helper.getLauncherItems().getItems().isEmpty()){
					UtilityClass.Go_Launcher(cmd_data.cxt());
					StyleUtilityClass.HideActionMenu();}
			}
	}
	
	@Override
	public boolean doNeedConnection() {
		return false;
	}

	@Override
	public void RedirectDiffered(Command cmd) {

	}
}
