/*
 * Opens the home page for the command's context. It needs no connection, so RedirectHandler runs
 * it even offline, and it has no deferred step.
 */
package mc.bluewave.cmap.commandstrategies;

import mc.bluewave.cmap.contracts.ICommandStrategy;
import mc.bluewave.cmap.models.CmdTransferObject;
import mc.bluewave.cmap.models.Command;
import mc.bluewave.cmap.tools.UtilityClass;

public class StartPageStrategy implements ICommandStrategy {

	@Override
	public void Redirect(CmdTransferObject cmd_data) {
		UtilityClass.StartHomePage(cmd_data.cxt());
	}

	@Override
	public boolean doNeedConnection() {
		return false;
	}
	
	// Interface method
	@Override
	public void RedirectDiffered(Command cmd) {};

}
