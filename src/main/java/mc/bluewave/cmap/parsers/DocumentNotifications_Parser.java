/*
 * Parses a notification XML string with DOM inside the constructor: each Notification element
 * below the root becomes a DocumentNotification from its URLSuffix and Count attributes, collected
 * in the static CMAP_Application list and then saved through Preferences. The side menu
 * notifications are refreshed only when at least one entry parsed and the side menu is ready with
 * its button and wrapper set. A failure of the whole parse sends a normal-priority crash report,
 * while a bad entry is logged and skipped.
 */
package mc.bluewave.cmap.parsers;

import android.content.Context;
import android.util.Log;

import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import mc.bluewave.cmap.activities.CMAP_Application;
import mc.bluewave.cmap.contentloaders.SideMenuContentLoader;
import mc.bluewave.cmap.dal.Preferences;
import mc.bluewave.cmap.models.CrashReport;
import mc.bluewave.cmap.models.DocumentNotification;
import mc.bluewave.cmap.tools.UtilityClass;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DocumentNotifications_Parser {
	private static final String Tag = "Notification";

	private Context mContext;

	public DocumentNotifications_Parser(Context cxt, String in) {
		try {
			mContext = cxt;
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();

			// Do not resolve external entities
			try {
				// A factory that does not support these features throws, and parsing goes on
				// without them.
				dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
				dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (Exception e) {
			}

			DocumentBuilder db = dbf.newDocumentBuilder();
			InputStream is = UtilityClass.StringToInputStream_UTF8(in);
			Document doc = db.parse(is);
			// Merges adjacent text nodes before the elements are read.
			doc.getDocumentElement().normalize();

			// Cleared first so the list reflects only this document; with no entry it stays empty.
			CMAP_Application.mDocumentNotification = new ArrayList<DocumentNotification>();

			NodeList nList = doc.getDocumentElement().getElementsByTagName(Tag);
			Node nNode;
			for (int i = 0; i < nList.getLength(); i++) {
				nNode = nList.item(i);
				if (nNode.getNodeType() == Node.ELEMENT_NODE)
					addDoc((Element) nNode);
			}

			// The list is stored even when empty, so no stale count comes back from storage. When
			// no entry parses, the side menu is not refreshed.
			_Store();
			if (!UtilityClass.IsNullOrEmpty(CMAP_Application.mDocumentNotification)) {
				if (CMAP_Application.SideMenuReady
						&& CMAP_Application.SideMenu_BT != null
						&& CMAP_Application.mSideMenuWrapper != null)
					SideMenuContentLoader._UpdateSideMenuNotifications(mContext);
			}
		} catch (Throwable e) {
			CMAP_Application.__SendCrashReport(e, CrashReport.Priority.NORMAL);
			UtilityClass.LogE("[Document-Notification Parser]",
					"Error -->" + e.getMessage());
		}
	}
	
	private void addDoc(Element elt) {
		try {
			String Id = elt.getAttribute("URLSuffix");
			// getAttribute returns "" for a missing Count, so Integer.parseInt throws and only
			// this entry is skipped.
			int count = Integer.parseInt(elt.getAttribute("Count"));
			CMAP_Application.mAddDocumentNotification(new DocumentNotification(Id, count));
		} catch (Exception e) {
			Log.e("[Docs notif counts]", "Error", e);
		}
	}

	private void _Store() {
		new Preferences(mContext)._SetNotificationsList();
	}
}
