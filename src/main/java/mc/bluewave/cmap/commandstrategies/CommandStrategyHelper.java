/*
 * Maps command markers found in a URL to strategy classes and builds one by reflection. A static,
 * read-only table pairs each marker with a class-name stem, and the first marker the scan finds
 * inside the URL selects the class. Failures are reported and give null, as does a URL containing
 * no marker.
 */
package mc.bluewave.cmap.commandstrategies;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import mc.bluewave.cmap.activities.CMAP_Application;
import mc.bluewave.cmap.contracts.ICommandStrategy;
import mc.bluewave.cmap.models.CrashReport;
import mc.bluewave.cmap.tools.UtilityClass;

public class CommandStrategyHelper { 

	private static final Map<String, String> mCommandStrategies;
	static {
		mCommandStrategies = Collections.unmodifiableMap(new HashMap<String, String>() {
			private static final long serialVersionUID = -4639618349373203033L; {
				put("cmd:resetApp", "ResetApplication");
				put("cmd:authenticate", "Session");
				put("cmd:login", "ActivPortalLoginWebPage");
				put("cmd:mustupdateprofile", "MustUpdateUserProfile");
				put("cmd:mustchangepassword", "MustChangeUserPassword");
				put("cmd:refreshprofile", "GetUserContext");
				put("cmd:externalauthenticationvalidated", "GetUserContext");
				put("cmd:logoff", "LogOffUser");
				put("cmd:geolocation", "GeoLocation");
				put("cmd:getCameraMedia", "Media");
				put("cmd:postdata", "PostData");
				put("cmd:callme", "CallMe");
				put("cmd:goToStartPage", "StartPage");
				put("cmd:goToLauncher", "Launcher");
				put("cmd:launchCatalogItem", "LaunchItem");
				put("cmd:OpenURL", "OpenUrl");
				put("cmd:sendemail", "SendEmail");
				put("cmd:refreshcatalognotif", "CatalogNotification");
				put("cmd:refreshTagUser", "UserTagRules");
				put("cmd:back", "OnDocumentBack");
	          }
		});}
	
	@SuppressWarnings("unchecked")
	public static ICommandStrategy getCommandStrategy(String url){
		try {
			// HashMap order is unspecified, so when a URL contains several markers, the one that
			// wins does not follow the order of the puts.
			for(String cmd : mCommandStrategies.keySet()){
				if(UtilityClass.ContainString(url, cmd, true)){
					// Example: a URL containing cmd:callme gives
					// mc.bluewave.cmap.commandstrategies.CallMeStrategy, which must exist and have
					// a public no-argument constructor.
					String className = "mc.bluewave.cmap.commandstrategies."+mCommandStrategies.get(cmd)+"Strategy";
					Class<ICommandStrategy> cmdStr = (Class<ICommandStrategy>) Class.forName(className);
					return cmdStr.getConstructor().newInstance();
				}}
		}catch (Throwable e) { 
			CMAP_Application.__SendCrashReport(e, CrashReport.Priority.HIGH);
			UtilityClass.LogE("[Command-Strategy Class Not Found]", "Error -->" + e.getMessage()); }
		return null;}
}
