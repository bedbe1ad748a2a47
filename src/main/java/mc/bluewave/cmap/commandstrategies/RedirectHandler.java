/*
 * Picks the strategy for a command URL and runs it when the device is online or the strategy needs
 * no connection. Otherwise, or if the strategy throws, the URL is handed to a system intent
 * instead.
 */
package mc.bluewave.cmap.commandstrategies;

import mc.bluewave.cmap.contracts.ICommandStrategy;
import mc.bluewave.cmap.models.CmdTransferObject;
import mc.bluewave.cmap.tools.RemoteUtilityClass;
import mc.bluewave.cmap.tools.UtilityClass;

public class RedirectHandler {
	
	// fields
	private CmdTransferObject dto;
	
	// C'tor
	public RedirectHandler(CmdTransferObject dto) {
		this.dto = dto;
	}
	
	// Methods
	public void excute() {
		// A null strategy from the helper also falls through to the system intent.
		executeStrategy(CommandStrategyHelper.getCommandStrategy(dto.url()));
	}
	
	private void executeStrategy(ICommandStrategy commandStrategy) {
		try {
			if (null != commandStrategy &&
					(RemoteUtilityClass.isInternetOn(dto.cxt()) || !commandStrategy.doNeedConnection()))
				commandStrategy.Redirect(dto);
			else
				UtilityClass.StartSysIntent(dto.cxt(), dto.url(), null);
		} catch (Exception e) {
			if (null != dto)
				UtilityClass.StartSysIntent(dto.cxt(), dto.url(), null);
		}
	}
}
