/*
 * Clears the stored session cookie, then restarts authentication; if either step throws, an error
 * toast is shown instead.
 */
package mc.bluewave.cmap.commandstrategies;

import mc.bluewave.cmap.contracts.ICommandStrategy;
import mc.bluewave.cmap.dal.Preferences;
import mc.bluewave.cmap.models.CmdTransferObject;
import mc.bluewave.cmap.models.Command;
import mc.bluewave.cmap.tools.UtilityClass;

public class ActivPortalLoginWebPageStrategy implements ICommandStrategy { 
	
	@Override
	public void Redirect(CmdTransferObject cmd_data) {
		try{			
			// The cookie is cleared first so that the authentication that follows starts without
			// the old session.
			new Preferences(cmd_data.cxt())
			.emptySessionCookie();			
			UtilityClass.Authenticate(cmd_data.cxt(), 
					false
					);
		}catch(Exception e){
			UtilityClass._ShowErrorToast(cmd_data.cxt());}		
	}

	@Override
	public boolean doNeedConnection() {return true;}

	@Override
	public void RedirectDiffered(Command cmd) {}
}
