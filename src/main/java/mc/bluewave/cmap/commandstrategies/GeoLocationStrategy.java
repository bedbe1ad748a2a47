/*
 * Opens the geolocation screen for a web command. It resets the stored geo values, builds a fresh
 * shared GeoCommand, fills it from the command parameters when any are given, saves it to
 * preferences and then navigates. Redirect must run first, because it stores the context, fragment
 * and navigation flag that the later steps read.
 */
package mc.bluewave.cmap.commandstrategies;

import android.content.Context;
import android.support.v4.app.Fragment;

import mc.bluewave.cmap.activities.CMAP_Application;
import mc.bluewave.cmap.contracts.ICommandStrategy;
import mc.bluewave.cmap.dal.Preferences;
import mc.bluewave.cmap.models.CmdTransferObject;
import mc.bluewave.cmap.models.Command;
import mc.bluewave.cmap.models.location.GeoCommand;
import mc.bluewave.cmap.parsers.WebCommands_Parser;
import mc.bluewave.cmap.tools.UtilityClass;
import mc.bluewave.cmap.tools.location.Locations_Helper;

public class GeoLocationStrategy implements ICommandStrategy {  

	private boolean isNav = false;
	private Fragment fragment;
	private Context context;
	
	@Override
	public void Redirect(CmdTransferObject cmd_data) { 
		context = cmd_data.cxt();
		fragment  = cmd_data.fragment();
		isNav = cmd_data.isNav();
		
		Locations_Helper.ResetGeoValues(context);	
		String cmd_txt = cmd_data.cmdParameters();		
		setNext(cmd_txt);
	}


	private void setNext(String cmd_txt){

		CMAP_Application.geoCommand = new GeoCommand(); 
		// cmd_txt must not be null; an empty string keeps the default GeoCommand.
		if (!cmd_txt.equals(""))
			WebCommands_Parser.setGeoCommand(context, cmd_txt);

		storeGeoCommand();	

		// Outside navigation, the current fragment is marked finished before the app leaves it.
		if(!isNav)
			UtilityClass._MarkFragmentAsFinish(fragment);

		UtilityClass.Go_GeoLocations(context, fragment);
	}
	
	private void storeGeoCommand(){
		Preferences prefs = new Preferences(context);

		if(CMAP_Application.geoCommand !=null)
			prefs.setGeoCommand();
	}

	@Override
	public boolean doNeedConnection() {
		return true;
	}

	@Override
	public void RedirectDiffered(Command cmd) {
	}
}
