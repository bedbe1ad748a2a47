/*
 * Parses the XML string inside the constructor and builds a new list with one License per License
 * element and its Environment children. It then swaps that list into CMAP_Application.licenses and
 * stores it through Preferences. Failures never leave the constructor: they are crash-reported and
 * logged.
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
import mc.bluewave.cmap.models.Environment;
import mc.bluewave.cmap.models.License;
import mc.bluewave.cmap.tools.UtilityClass;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Parses the environment list:
 * &lt;Licenses&gt;&lt;License Label=".."&gt;&lt;Environment Label=".." Url=".."/&gt;&lt;/License&gt;&lt;/Licenses&gt;
 * into CMAP_Application.licenses, then stores it.
 */
public class Licenses_Parser {

	private static final String LicenseTag = "License";
	private static final String EnvironmentTag = "Environment";

	public Licenses_Parser(String in, Context mContext) {

		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();

			InputStream is = UtilityClass.StringToInputStream_UTF8(in);

			Document doc = db.parse(is);
			doc.getDocumentElement().normalize();
			NodeList licenses = doc.getElementsByTagName(LicenseTag);

			ArrayList<License> list = new ArrayList<License>();
			for (int i = 0; i < licenses.getLength(); i++) {
				Element element = (Element) licenses.item(i);
				// A missing Label attribute reads as "" under DOM rules, not as null.
				License license = new License(element.getAttribute("Label"));

				// Called on the License element, so it finds Environment elements at any depth
				// below this license only.
				NodeList environments = element.getElementsByTagName(EnvironmentTag);
				for (int j = 0; j < environments.getLength(); j++) {
					Element env = (Element) environments.item(j);
					license.getEnvironments().add(new Environment(env.getAttribute("Label"), env.getAttribute("Url")));
				}
				list.add(license);
			}

			// The shared list is replaced only after every license has parsed, so a parse failure
			// leaves the earlier list in place.
			CMAP_Application.licenses = list;
			new Preferences(mContext).setLicenses();

		} catch (Throwable e) {
			// Throwable also catches errors such as OutOfMemoryError, so callers cannot tell
			// success from failure.
			CMAP_Application.__SendCrashReport(e, CrashReport.Priority.NORMAL);
			UtilityClass.LogE("[Licenses Parser]", "Error -->" + e.getMessage());
		}
	}
}
