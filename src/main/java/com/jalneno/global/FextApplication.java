/*
 * Fills the base application's static configuration with this flavor's build values and branded
 * drawables, after the shared start-up in super.onCreate has run.
 */
package com.jalneno.global;

import mc.bluewave.cmap.activities.CMAP_Application;

public class FextApplication extends CMAP_Application {

	@Override
	public void onCreate() {
        super.onCreate();
		
		_PackageInfo();
		
		/**Project Id for GCM*/
		Project_ID = BuildConfig.PROJECT_ID;
		
		// A cmap.environment system property, when set, replaces the built-in environment URL.
		DOMAIN_URL = System.getProperty("cmap.environment", BuildConfig.ENVIRONMENT);
		
		KEY_FACTORY = BuildConfig.KEY_FACTORY;
		CIPHER_FACTORY = BuildConfig.CIPHER_FACTORY;
		
		res_Home  = R.drawable.fext_home;
		res_Launcher  = R.drawable.fext_launcher;
		res_logo   = R.drawable.fext_logo;
		res_splash =  R.drawable.fext_sp_screen;
	}
}
