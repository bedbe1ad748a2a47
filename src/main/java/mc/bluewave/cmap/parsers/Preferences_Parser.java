/*
 * Parses a settings XML string into a fresh SettingList on CMAP_Application.settings and then
 * saves it. Each element child of the root goes to setPreferenceList. That method gathers the
 * values of its own child elements into a list. It assigns the list as the currency, volume unit,
 * distance unit or date format list, according to the child's tag name. Failures are reported as
 * HIGH priority crashes and logged.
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
import mc.bluewave.cmap.models.SettingList;
import mc.bluewave.cmap.tools.UtilityClass;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Preferences_Parser {

	private Context mContext;

	public Preferences_Parser(String in, Context mContext) {

		try {
			this.mContext = mContext;
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();

			InputStream is = UtilityClass.StringToInputStream_UTF8(in);

			Document doc = db.parse(is);
			doc.getDocumentElement().normalize();
			Element rootElement = doc.getDocumentElement();
			NodeList nodeList = rootElement.getChildNodes();

			// A new SettingList is set before any list is read, so nothing from an earlier
			// response carries over; if parsing fails partway, settings stay partly filled and the
			// save below is skipped.
			CMAP_Application.settings = new SettingList();

			setPreferencesList(nodeList);
			storeSettingList();

		} catch (Throwable e) {

			CMAP_Application.__SendCrashReport(e, CrashReport.Priority.HIGH);

			UtilityClass.LogE("[Setting List Parser]",
					"Error -->" + e.getMessage());
		}
	}

	private void storeSettingList() {

		Preferences prefs = new Preferences(mContext);
		prefs.setSettingList();
	}

	/**
	 * Sets the user preference list for later use
	 * 
	 * @param reference
	 *            XML element holding the list values
	 * */
	private void setPreferenceList(Element reference) {

		NodeList nodeList = reference.getChildNodes();
		ArrayList<String> list = new ArrayList<String>();

		for (int i = 0; i < nodeList.getLength(); i++) {

			Node node = nodeList.item(i);

			if (node.getNodeType() == Node.ELEMENT_NODE) {

				Element element = (Element) node;
				// getTextContent joins all descendant text, so whitespace-only content counts as
				// non-empty and is kept.
				String value = element.getTextContent();

				// Text wins over the Format attribute. For example, an element with text EUR adds
				// "EUR", an empty element with a Format attribute adds that attribute, and an
				// element with neither is skipped.
				if (!value.equals(""))
					list.add(value);

				else if (!element.getAttribute("Format").equals(""))
					list.add(element.getAttribute("Format"));
			}
		}

		// Tag names match case-insensitively; a child with another name is walked but its list is
		// dropped, and a repeated tag replaces the earlier list.
		if (reference.getNodeName().equalsIgnoreCase("CurrencyListData"))
			// sets the currency list
			CMAP_Application.settings.setCurrencyList(list);

		if (reference.getNodeName().equalsIgnoreCase("VolumeUnitListData"))
			// sets the volume unit list
			CMAP_Application.settings.setVolumeUnitList(list);

		if (reference.getNodeName().equalsIgnoreCase("DistanceUnitListData"))
			// sets the distance unit list
			CMAP_Application.settings.setDistanceUnitList(list);

		if (reference.getNodeName().equalsIgnoreCase("ObjectFormatListData"))
			// sets the date format list
			CMAP_Application.settings.setDateFormatList(list);
	}

	/**
	 * sets the list of user preferences list
	 * 
	 * @param nodeList
	 *            XML node
	 * */
	private void setPreferencesList(NodeList nodeList) {

		// getChildNodes also returns whitespace text nodes between elements, which the type check
		// filters out.
		for (int i = 0; i < nodeList.getLength(); i++) {

			Node node = nodeList.item(i);

			if (node.getNodeType() == Node.ELEMENT_NODE) {

				Element element = (Element) node;
				setPreferenceList(element);
			}
		}
	}
}
