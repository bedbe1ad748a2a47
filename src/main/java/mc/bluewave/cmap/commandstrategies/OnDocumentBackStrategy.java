/*
 * Forwards the command to the context's back-button handling. Because it needs no connection,
 * RedirectHandler runs it even when offline.
 */
package mc.bluewave.cmap.commandstrategies;

import mc.bluewave.cmap.contracts.ICommandStrategy;
import mc.bluewave.cmap.models.CmdTransferObject;
import mc.bluewave.cmap.models.Command;
import mc.bluewave.cmap.tools.UtilityClass;

public class OnDocumentBackStrategy implements ICommandStrategy {
	
	// Interface method
	@Override
	public void Redirect(CmdTransferObject cmd_data) {
		UtilityClass._CallBackButtonEvent(cmd_data.cxt());
	}
	
	// Interface method
	@Override
	public void RedirectDiffered(Command cmd) {};

	@Override
	public boolean doNeedConnection() {
		return false;
	}

}
