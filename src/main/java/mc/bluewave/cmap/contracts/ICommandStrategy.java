/*
 * Command strategy contract: reports whether a connection is needed and redirects a Command or
 * CmdTransferObject.
 */
package mc.bluewave.cmap.contracts;

import mc.bluewave.cmap.models.CmdTransferObject;
import mc.bluewave.cmap.models.Command;

public interface ICommandStrategy {
	public boolean doNeedConnection();
	public void RedirectDiffered(Command cmd);
	public void Redirect(CmdTransferObject cmdTransferObject);
}
