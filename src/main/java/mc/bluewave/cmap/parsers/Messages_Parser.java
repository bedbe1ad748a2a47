/*
 * Parses the XML string inside the constructor and stores each Message's text through Preferences,
 * under the current language ID and the message's ID attribute. It then marks that language as
 * loaded. Any failure is crash-reported and logged instead of thrown.
 */
package mc.bluewave.cmap.parsers;

import android.content.Context;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import mc.bluewave.cmap.activities.CMAP_Application;
import mc.bluewave.cmap.dal.Preferences;
import mc.bluewave.cmap.models.CrashReport;
import mc.bluewave.cmap.tools.UtilityClass;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Parses the UI labels of the user's language:
 * &lt;Messages&gt;&lt;Message ID="L_Loading_Text"&gt;Loading...&lt;/Message&gt;&lt;/Messages&gt;
 * Each label is stored under the language's ID, then the language is marked as loaded.
 */
public class Messages_Parser {

	private static final String MessageTag = "Message";

	public Messages_Parser(String in, Context mContext) {

		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();

			InputStream is = UtilityClass.StringToInputStream_UTF8(in);

			Document doc = db.parse(is);
			doc.getDocumentElement().normalize();
			NodeList nodeList = doc.getElementsByTagName(MessageTag);

			Preferences prefs = new Preferences(mContext);
			// makes sure CMAP_Application.LN is set
			String LN = prefs.getLanguage().getID();

			for (int i = 0; i < nodeList.getLength(); i++) {
				Element element = (Element) nodeList.item(i);
				// getTextContent joins all text below the element, so any inner markup is
				// flattened to text; a missing ID attribute gives the key "".
				prefs.setMessage(LN, element.getAttribute("ID"), element.getTextContent());
			}

			// Reached only when every message was stored; after a failure midway, the messages
			// already written stay, but the language is not marked as loaded.
			prefs.setLN_Loaded();

		} catch (Throwable e) {
			CMAP_Application.__SendCrashReport(e, CrashReport.Priority.NORMAL);
			UtilityClass.LogE("[Messages Parser]", "Error -->" + e.getMessage());
		}
	}
}
