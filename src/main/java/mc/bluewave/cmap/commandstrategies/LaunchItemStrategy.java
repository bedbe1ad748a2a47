/*
 * Opens a catalog item from a command. The parameters are parsed into a Command, and the item is
 * opened at once or, when the command must wait for device parameters, later through
 * RedirectDiffered, since the strategy itself is handed to the parser.
 */
package mc.bluewave.cmap.commandstrategies;

import mc.bluewave.cmap.contentloaders.NextItemProvider;
import mc.bluewave.cmap.contracts.ICommandStrategy;
import mc.bluewave.cmap.contracts.IFragmentActivity;
import mc.bluewave.cmap.models.CmdTransferObject;
import mc.bluewave.cmap.models.Command;
import mc.bluewave.cmap.parsers.WebCommands_Parser;
import mc.bluewave.cmap.tools.UtilityClass;

//Open catalog item detail with command.
public class LaunchItemStrategy implements ICommandStrategy{ 
	private CmdTransferObject cmd_data;
	private boolean isConsumed = false;
	
	@Override
	public void Redirect(CmdTransferObject cmd_data) {
		this.cmd_data = cmd_data;
		String cmd_txt = cmd_data.cmdParameters();
		Command cmd = null;
		
		if(!cmd_txt.equals(""))
			cmd = WebCommands_Parser
			.get_launchCatalogItem_Cmd_Params(cmd_data.cxt(), cmd_data.fragment(), new Command(), cmd_txt, this);

		// Empty parameters leave cmd null, which shows an error.
		if(cmd == null) 
			_Error();
		else if(!cmd.shouldWaitForDeviceParams())
			RedirectDiffered(cmd);
	}

	@Override
	public void RedirectDiffered(Command cmd) {
		try {			

			// isConsumed is set after either branch, so only the first call does anything and
			// later calls are ignored.
			if(!isConsumed){
				if(!UtilityClass.IsCatalogItemNullOrEmpty(cmd.getItem())){
					cmd.getItem().setURLQueryString(cmd.getQueryString());
					new NextItemProvider(cmd_data.cxt()).setNextByType(null, cmd.getItem(), cmd_data.documentTag());
					_Exit(false);}
				else
					_Error();
					isConsumed=true;
				}		
			}catch (Exception e) { _Error(); }
	}

	private void _Error(){
		UtilityClass._ShowErrorToast(cmd_data.cxt());
		_Exit(true);
	}

	private void _Exit(boolean error){
		// Content is popped only outside navigation and only when the context is an
		// IFragmentActivity; the error flag says whether the launch failed.
		if(!cmd_data.isNav() && cmd_data.cxt() instanceof IFragmentActivity)
			((IFragmentActivity)cmd_data.cxt()).popContent(error);
	}

	@Override
	public boolean doNeedConnection() {return false;}
}
