// Stand-in for the AT Internet analytics SDK (V1): keeps the hits it is given, sends nothing.
package com.at;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class ATTag {
	public enum OfflineMode {
		OfflineModeRequired
	}

	/** Hits stored offline (offline mode set), until sendNow. */
	public static final List<ATParams> offlineHits = new ArrayList<ATParams>();
	/** Hits sent: at once without offline mode, else by sendNow. */
	public static final List<ATParams> sentHits = new ArrayList<ATParams>();
	static ATTag instance;

	public String subDomain, siteId, subSiteId;
	public boolean modeHttps;
	public OfflineMode offlineMode;

	public static ATTag init(Context context, String subDomain, String siteId, String subSiteId) {
		instance = new ATTag();
		instance.subDomain = subDomain;
		instance.siteId = siteId;
		instance.subSiteId = subSiteId;
		return instance;
	}

	public void setSubDomain(String subDomain) {
		this.subDomain = subDomain;
	}

	public void setSiteId(String siteId) {
		this.siteId = siteId;
	}

	public void setModeHttps(boolean modeHttps) {
		this.modeHttps = modeHttps;
	}

	public void setOfflineMode(OfflineMode offlineMode) {
		this.offlineMode = offlineMode;
	}

	public int getNbHitsOffline() {
		return offlineHits.size();
	}

	/** Deletes the oldest count stored hits. */
	public void deleteHitsOffline(int count) {
		offlineHits.subList(0, Math.min(count, offlineHits.size())).clear();
	}

	/** Sends the stored hits; they stay stored until deleteHitsOffline. */
	public static void sendNow() {
		sentHits.addAll(offlineHits);
	}
}
