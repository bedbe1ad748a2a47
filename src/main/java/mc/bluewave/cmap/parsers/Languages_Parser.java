/*
 * Parses an XML list of languages into the shared CMAP_Application.languages list, saves it and
 * then picks the interface language again. The constructor parses the input string and gathers
 * every CultureCode element below the root through _GetData and addLanguage. It then calls
 * StoreLanguageList, which saves the list through Preferences and passes the current LN's CCO_ID
 * to _UpdateLN. _UpdateLN swaps CMAP_Application.LN for the matching key, falling back to
 * EN/en-gb. Any failure while parsing or storing is sent as a crash report and logged, not
 * rethrown.
 */
package mc.bluewave.cmap.parsers;

import android.content.Context;

import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import mc.bluewave.cmap.activities.CMAP_Application;
import mc.bluewave.cmap.dal.Preferences;
import mc.bluewave.cmap.models.CrashReport;
import mc.bluewave.cmap.models.LN_Key;
import mc.bluewave.cmap.models.Language;
import mc.bluewave.cmap.tools.UtilityClass;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Languages_Parser {

	private static final String CultureCode = "CultureCode";

	private Context mContext;

	public Languages_Parser(String in, Context mContext) {

		try {
			this.mContext = mContext;
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();

			InputStream is = UtilityClass.StringToInputStream_UTF8(in);

			Document doc = db.parse(is);
			doc.getDocumentElement().normalize();
			NodeList nodeList = doc.getDocumentElement().getElementsByTagName(
					CultureCode);

			// _GetData must fill CMAP_Application.languages before StoreLanguageList runs, because
			// both the save and the LN lookup read that list.
			_GetData(nodeList);
			StoreLanguageList();

		} catch (Throwable e) {
			CMAP_Application.__SendCrashReport(e, CrashReport.Priority.NORMAL);
			UtilityClass.LogE("[Language List Parser]",
					"Error -->" + e.getMessage());
		}
	}

	/**
	 * stores the language list retrieved
	 * */
	private void StoreLanguageList() {

		Preferences prefs = new Preferences(mContext);
		prefs.setLanguageList();
		// Passing the current LN's CCO_ID resolves the same language against the new list, so LN
		// takes that entry's ID and flag icon; a null LN throws here and ends up in the
		// constructor's catch.
		_UpdateLN(mContext, prefs, CMAP_Application.LN.getCCO_ID());
	}

	/**
	 * gets the LN_Key for the interface translation, english by default
	 * 
	 * @param cco_id
	 *            culture code id of the wanted language
	 */
	private static LN_Key _GetLN(String cco_id) {
		
		// Fallback key, returned when nothing matches; for example, a cco_id absent from the list
		// yields EN/en-gb.
		LN_Key ln = new LN_Key("EN", "en-gb");
		
		for (int i = 0; i < CMAP_Application.languages.size(); i++) {
			
			LN_Key key = CMAP_Application.languages.get(i).getLN_Key();
			if (key.getCCO_ID().equals(cco_id)) {
				
				ln = key;
				// The first match wins, so a CCO_ID listed twice resolves to its earliest entry.
				break;
			}
		}

		return ln;
	}

	public static void _UpdateLN(Context mContext, Preferences prefs, String cco_id) {
		
		prefs.getLanguageList();
		
		// With an empty or null list, LN and the stored language are left unchanged.
		if (!UtilityClass.IsNullOrEmpty(CMAP_Application.languages)) {
			
			// check the LN for the new interface language
			CMAP_Application.LN = _GetLN(cco_id);
			prefs.setLanguage();
			prefs.updateUserLN();
		}
	}
	/**
	 * gets the data from the XML
	 * 
	 * @param nodeList
	 *            list of node elements
	 */
	private void _GetData(NodeList nodeList) {

		// An existing list is cleared rather than replaced, so entries from an earlier response
		// never survive a new parse.
		if (CMAP_Application.languages == null)
			CMAP_Application.languages = new ArrayList<Language>();
		else
			CMAP_Application.languages.clear();

		for (int i = 0; i < nodeList.getLength(); i++) {

			Node node = nodeList.item(i);

			if (node.getNodeType() == Node.ELEMENT_NODE) {
				Element element = (Element) node;

				addLanguage(element);
			}
		}
	}

	private void addLanguage(Element element) {

		Language lg = new Language();

		// DOM getAttribute returns an empty string for a missing attribute, so absent fields
		// become empty values rather than null.
		lg.getLN_Key().setCCO_ID(element.getAttribute("CCO_ID"));
		lg.getLN_Key().setID(element.getAttribute("LAN_ID"));
		lg.getLN_Key().setCCO_FlagIcon(element.getAttribute("CCO_FlagIcon"));
		lg.setLN_Label(element.getAttribute("CCO_Label"));

		CMAP_Application.languages.add(lg);
	}
}
