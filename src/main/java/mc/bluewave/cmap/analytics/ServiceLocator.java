/*
 * Keeps analytics providers in the shared CMAP_Application.services map, keyed by provider name,
 * and creates one on first lookup. GetService triggers registration when the name is missing.
 * Registration reads the configured provider name itself, so it stores an entry only under that
 * name. Only "xiti", in any letter case, maps to a provider.
 */
package mc.bluewave.cmap.analytics;

import android.content.Context;
import android.util.Log;

import mc.bluewave.cmap.activities.CMAP_Application;
import mc.bluewave.cmap.contracts.IAnalyticProvider;
import mc.bluewave.cmap.tools.UtilityClass;

public class ServiceLocator {
	private static final String _ProviderName = "xiti";

	public static void AddService(String serviceName, IAnalyticProvider serviceObject){
		CMAP_Application.services.put(serviceName, serviceObject);
	}
	
	/**
	 * Returns null when analytics is disabled or the name is unknown. Since nothing is stored in
	 * that case, every later call tries registration again.
	 */
	public static IAnalyticProvider GetService(Context context,String serviceName){

		// register service if not exist
		if (!CMAP_Application.services.containsKey(serviceName))
			RegisterAnalyticsService(context);
		// return registered service
		return CMAP_Application.services.get(serviceName);
	}
	
	public static void RegisterAnalyticsService(Context context)
	{
		// Register Analytics Service if tracking is enabled
		if (CMAP_Application.config.isAnalyticsEnabled())
		{
			String providerName = CMAP_Application.config.getAnalyticsProvider();
			// A new XitiTagger is created on each registration.
			IAnalyticProvider serviceObject = _GetProvider(providerName);
			if (serviceObject != null)
			{
				ServiceLocator.AddService(providerName, serviceObject);
				UtilityClass.Log("[Analytics Provider]", "Registred", Log.INFO);
			}
		}
	}
		
	private static IAnalyticProvider _GetProvider(String providerName)
	{
		IAnalyticProvider serviceObject = null;
		if (providerName.equalsIgnoreCase("xiti"))
			serviceObject = XitiTagger.getInstance();
		return serviceObject;
	}	
}
