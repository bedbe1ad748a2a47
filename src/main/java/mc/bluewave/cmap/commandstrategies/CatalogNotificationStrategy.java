/*
 * For non-public users, shows a loading dialog and requests fresh document notification counts,
 * passing the dialog along with the request; for public users Redirect does nothing.
 */
package mc.bluewave.cmap.commandstrategies;

import android.util.Log;

import mc.bluewave.cmap.contracts.ICommandStrategy;
import mc.bluewave.cmap.models.CmdTransferObject;
import mc.bluewave.cmap.models.Command;
import mc.bluewave.cmap.tools.LoginUtilityClass;
import mc.bluewave.cmap.tools.RemoteUtilityClass;
import mc.bluewave.cmap.tools.UtilityClass;
import mc.bluewave.cmap.ui.dialog.LoadingDialog;

public class CatalogNotificationStrategy implements ICommandStrategy{
	
	@Override
	public void Redirect(CmdTransferObject cmd_data) {

		if(!LoginUtilityClass.IsUserPublic()) {

			LoadingDialog prg = new LoadingDialog(cmd_data.cxt());
			prg.show();
			RemoteUtilityClass.getDocumentsNotifsCounts(cmd_data.cxt(), null, prg);
			// Written at error level, so it still appears when lower log levels are filtered out.
			UtilityClass.Log("[Command]", "refresh Notifications", Log.ERROR);

		}
	}

	@Override
	public boolean doNeedConnection() {
		return true;
	}

	@Override
	public void RedirectDiffered(Command cmd) {

	}
}
