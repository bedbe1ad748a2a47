/*
 * Opens the user-profile update web page for the command's context and shows the error toast if
 * that throws. There is no deferred step, and RedirectHandler runs it only while online.
 */
package mc.bluewave.cmap.commandstrategies;

import mc.bluewave.cmap.contracts.ICommandStrategy;
import mc.bluewave.cmap.models.CmdTransferObject;
import mc.bluewave.cmap.models.Command;
import mc.bluewave.cmap.tools.UtilityClass;

public class MustUpdateUserProfileStrategy implements ICommandStrategy {

	// Interface method
	@Override
	public void Redirect(CmdTransferObject cmd_data) {
		try
		{
			UtilityClass.OpenUpdateUserProfileWebPage(cmd_data.cxt(), true);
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
