/*
 * Answers a forced password change by setting session cookies on the context and then opening the
 * change-password dialog; an exception from either step only shows the error toast. There is no
 * deferred step, and RedirectHandler runs it only while online.
 */
package mc.bluewave.cmap.commandstrategies;

import mc.bluewave.cmap.contracts.ICommandStrategy;
import mc.bluewave.cmap.models.CmdTransferObject;
import mc.bluewave.cmap.models.Command;
import mc.bluewave.cmap.tools.UtilityClass;

public class MustChangeUserPasswordStrategy implements ICommandStrategy {

	// Interface method
	@Override
	public void Redirect(CmdTransferObject cmd_data) {
		try {
			UtilityClass.setSessionCookies(cmd_data.cxt());
			UtilityClass.ShowChangePassDialog(cmd_data.cxt(), false, true);
		} catch (Exception e) {
			UtilityClass._ShowErrorToast(cmd_data.cxt());
		}
	}
	
	// Interface method
	@Override
	public void RedirectDiffered(Command cmd) {};

	@Override
	public boolean doNeedConnection() {
		return true;
	}

}
