/*
 * Turns a camera-media command into a media intent, possibly in two steps. Redirect parses the
 * parameters and passes this object as the callback. If the parsed command does not wait for
 * device parameters, it is handled at once. Otherwise RedirectDiffered is expected to be called
 * later with the completed command.
 */
package mc.bluewave.cmap.commandstrategies;

import android.content.Context;

import mc.bluewave.cmap.contracts.ICommandStrategy;
import mc.bluewave.cmap.contracts.IFragmentActivity;
import mc.bluewave.cmap.models.CmdTransferObject;
import mc.bluewave.cmap.models.Command;
import mc.bluewave.cmap.parsers.WebCommands_Parser;
import mc.bluewave.cmap.tools.UtilityClass;

public class MediaStrategy implements ICommandStrategy {
	// fields
	private boolean isConsumed = false;
	private Command cmd;
	private Context context;
	private CmdTransferObject cmd_data;

	// Interface method
	@Override
	public void Redirect(CmdTransferObject cmd_data) {
		context = cmd_data.cxt();
		this.cmd_data = cmd_data;
		String cmd_txt = cmd_data.cmdParameters();
		// With empty parameters nothing is parsed, and unless a command was stored earlier, the
		// error path runs.
		if (!cmd_txt.equals("")) {
			cmd = WebCommands_Parser.get_Cam_Cmd_Params(context,
					cmd_data.fragment(), new Command("cmd:GetCameraMedia"),
					cmd_txt, this);
		}
		if (null == cmd)
			_Error();
		else if (!cmd.shouldWaitForDeviceParams())
			RedirectDiffered(cmd);
	}
	
	// Interface method
	@Override
	public void RedirectDiffered(Command cmd) {
		if (!isConsumed) {
			try {
				if (null == cmd || UtilityClass.IsNullOrEmpty(cmd.getUrl())) {
					_Error();
					return;
				}
				this.cmd = cmd;
				new MediaHandler(context, cmd, cmd_data).setNextMediaIntent();
				isConsumed = true;
			} catch (Exception e) {
				_Error();
			}
		}
	}

	private void _Error() {
		UtilityClass._ShowErrorToast(context);
		if (!cmd_data.isNav() && (context instanceof IFragmentActivity))
			((IFragmentActivity) context).popContent(true);
	}
	
	@Override
	public boolean doNeedConnection() {
		return true;
	}
}
