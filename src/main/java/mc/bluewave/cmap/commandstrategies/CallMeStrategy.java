/*
 * Runs the base post flow, then dials the phone number held in the parsed command once the post
 * has finished.
 */
package mc.bluewave.cmap.commandstrategies;

import mc.bluewave.cmap.tools.UtilityClass;

public class CallMeStrategy extends PostDataBase{
	
	protected void setCommandParameters(String cmd_txt){
		super.setCommandParameters(cmd_txt);}
	
	
	protected void onPostFinish(){
		super.onPostFinish();
		makeCall();}
	
	
	private void makeCall(){ 
		// No call is placed when nothing was parsed.
		if(data_cmd != null)
			UtilityClass.MAKE_PHONECALL(mCxt, data_cmd.mPhoneToCall);
	}

	@Override
	public boolean doNeedConnection() {return false;}
}
