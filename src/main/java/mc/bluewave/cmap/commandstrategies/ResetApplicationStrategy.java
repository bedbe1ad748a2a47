/*
 * Resets the application only for a user who holds the reset right, and logs the reset. A user
 * without the right gets a toast, and with no user set nothing happens.
 */
package mc.bluewave.cmap.commandstrategies;

import mc.bluewave.cmap.activities.CMAP_Application;
import mc.bluewave.cmap.contracts.ICommandStrategy;
import mc.bluewave.cmap.models.CmdTransferObject;
import mc.bluewave.cmap.models.Command;
import mc.bluewave.cmap.tools.UtilityClass;

public class ResetApplicationStrategy implements ICommandStrategy {

	// Interface method
	@Override
	public void Redirect(CmdTransferObject cmd_data) {
		if (null != CMAP_Application.user)
			if (CMAP_Application.user._HasRight("CMAP_ResetEnvironment_Access")) {
				UtilityClass._ResetApplication(cmd_data.cxt());
				UtilityClass.LogE("[Command]", "reset application");
			}
			else 
				UtilityClass.show_Toast(cmd_data.cxt(), UtilityClass.getLabelByUserLanguageName( cmd_data.cxt(),"L_UserResetAppNoRight_Text"));
	}
	
	// Interface method
	@Override
	public void RedirectDiffered(Command cmd) {};
	
	@Override
	public boolean doNeedConnection() {
		return true;
	}
}
