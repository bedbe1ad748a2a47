// Stand-in for the AT Internet analytics SDK (V1): keeps the hits it is given, sends nothing.
package com.at;

public class ATParams {
	public enum clicType {
		action
	}

	public String page, clickLevel2, clickName;
	public clicType clickType;

	public void xt_click(String level2, String name, clicType type) {
		clickLevel2 = level2;
		clickName = name;
		clickType = type;
	}

	public void setPage(String page) {
		this.page = page;
	}

	/** Sends this hit through the ATTag made by init: stored offline when an offline mode is set. */
	public void xt_sendTag() {
		if (ATTag.instance.offlineMode != null)
			ATTag.offlineHits.add(this);
		else
			ATTag.sentHits.add(this);
	}
}
