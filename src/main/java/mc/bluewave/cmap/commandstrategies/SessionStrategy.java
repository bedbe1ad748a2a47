/*
 * Handles an expired session by always marking the session as down. The first caller while
 * sessionMutexFlag is set saves the session, clears the flag and restarts StartManager with the
 * session_expired flag and the item URL. Callers arriving while the flag is clear only request a
 * flip-view refresh.
 */
package mc.bluewave.cmap.commandstrategies;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import mc.bluewave.cmap.activities.CMAP_Application;
import mc.bluewave.cmap.activities.StartManager;
import mc.bluewave.cmap.contracts.ICommandStrategy;
import mc.bluewave.cmap.models.CmdTransferObject;
import mc.bluewave.cmap.models.Command;
import mc.bluewave.cmap.tools.RemoteUtilityClass;
import mc.bluewave.cmap.tools.UtilityClass;

public class SessionStrategy implements ICommandStrategy {

	@Override
	public void Redirect(CmdTransferObject cmd_data) {
			Log.e("[Session expired!]", "Reonnect");
			CMAP_Application.Session_Down = true;
			// Clearing the flag here stops later expired-session commands from starting
			// StartManager again.
			if (CMAP_Application.sessionMutexFlag) {
				RemoteUtilityClass._SaveSession(cmd_data.cxt());
				CMAP_Application.sessionMutexFlag = false;
				Intent intent = new Intent(cmd_data.cxt(), StartManager.class);
				Bundle extras = new Bundle();
				extras.putBoolean("session_expired", true);
				extras.putString("Item_URL", cmd_data.url());
				intent.putExtras(extras);
				UtilityClass.StartActivity(cmd_data.cxt(), intent);
			} else
				CMAP_Application.shouldRefreshFlipViewAfterSession = true;
	}

	@Override
	public boolean doNeedConnection() {
		return true;
	}
	
	@Override
	public void RedirectDiffered(Command cmd) {}
}
