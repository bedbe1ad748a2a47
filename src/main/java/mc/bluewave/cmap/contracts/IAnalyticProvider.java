/*
 * Analytics contract: initialization with a Context, page and action tagging overloads, and an
 * offline tag call.
 */
package mc.bluewave.cmap.contracts;

import android.content.Context;

public interface IAnalyticProvider {
	void initialize(Context context);
	void tagPage(String page);
	void tagPage(String page, String pageName);
	void tagAction(String eVar, String sEvent);
	void tagAction(String eVar, String sEvent, String attributes);
	void tagOffLine();
}
