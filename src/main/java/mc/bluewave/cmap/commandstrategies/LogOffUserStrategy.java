/*
 * Logs a non-public user off by showing the logout dialog, while public users are left alone. The
 * context and navigation flag are saved in fields so that the finish callback can pop the current
 * content afterwards.
 */
package mc.bluewave.cmap.commandstrategies;

import android.content.Context;

import mc.bluewave.cmap.contracts.ICommandStrategy;
import mc.bluewave.cmap.contracts.IFragmentActivity;
import mc.bluewave.cmap.models.CmdTransferObject;
import mc.bluewave.cmap.models.Command;
import mc.bluewave.cmap.tools.LoginUtilityClass;
import mc.bluewave.cmap.tools.UtilityClass;

public class LogOffUserStrategy implements ICommandStrategy {

	private boolean isNav = false;
	private Context cxt;

	@Override
	public void Redirect(CmdTransferObject cmd_data) {

		cxt = cmd_data.cxt();
		isNav = cmd_data.isNav();
		try {
			if(!LoginUtilityClass.IsUserPublic()){
				// The wrapper's onFinish pops content with error set to true; it is stored on
				// cmd_data so the dialog receives it as methodWrp.
				cmd_data.setMethodsWrapper(new CmdTransferObject.MethodsWrapper() {

					@Override
					public void onFinish() {
						_Exit(true);
					}});

				UtilityClass._SetLogOutDialog(cxt, cmd_data.methodWrp, "", "");
			}
		}catch (Exception e) {_Exit(true);}
	}

	private void _Exit(boolean error){
		if(!isNav && cxt instanceof IFragmentActivity)
			((IFragmentActivity)cxt).popContent(error);
	}

	@Override
	public void RedirectDiffered(Command cmd) {}
	
	@Override
	public boolean doNeedConnection() {
		return true;
	}

}
