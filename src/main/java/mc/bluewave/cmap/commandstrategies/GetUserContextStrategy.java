/*
 * Sets the session cookies, then asks for the validated user context; any exception is swallowed
 * and the user sees no message.
 */
package mc.bluewave.cmap.commandstrategies;

import mc.bluewave.cmap.contracts.ICommandStrategy;
import mc.bluewave.cmap.models.CmdTransferObject;
import mc.bluewave.cmap.models.Command;
import mc.bluewave.cmap.tools.UtilityClass;

public class GetUserContextStrategy implements ICommandStrategy {

	@Override 
	public void Redirect(CmdTransferObject cmd_data) {
		try {				
			UtilityClass.setSessionCookies(cmd_data.cxt());
			UtilityClass.GetValidatedUserCxt(cmd_data.cxt());
		} catch (Exception e) {}}
	
	@Override
	public boolean doNeedConnection() {
		return true;
	}

	@Override
	public void RedirectDiffered(Command cmd) {

	}
}
