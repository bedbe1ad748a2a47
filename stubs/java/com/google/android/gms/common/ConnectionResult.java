// Stand-in for the Google Play services SDK (common): services are always there.
package com.google.android.gms.common;

public class ConnectionResult {
	public static final int SUCCESS = 0;
}
