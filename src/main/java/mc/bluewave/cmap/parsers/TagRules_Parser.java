/*
 * Applies tag rules from an XML string to the user held in CMAP_Application.user. The constructor
 * loads the user from Preferences, clears the existing tag rules, parses every Tag element, then
 * saves the user back. Each Tag adds or removes its Code attribute depending on its Value
 * attribute. Nothing happens when there is no user or the input is null or empty.
 */
package mc.bluewave.cmap.parsers;

import android.content.Context;

import java.io.InputStream;
import java.io.StringReader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import mc.bluewave.cmap.activities.CMAP_Application;
import mc.bluewave.cmap.dal.Preferences;
import mc.bluewave.cmap.models.CrashReport;
import mc.bluewave.cmap.tools.UtilityClass;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class TagRules_Parser {

	private Context mContext;
	private Preferences prefs;

	private static final String USER_ITEM_TAG = "Tag";
	private static final String USER_ITEM_CODE_TAG = "Code";
	private static final String USER_ITEM_VALUE_TAG = "Value";

	public TagRules_Parser(String in, Context cxt) {
		try {
			mContext = cxt;
			prefs = new Preferences(mContext);
			// Runs before the null check on CMAP_Application.user that follows.
			prefs.getUser();
			if (CMAP_Application.user != null && !UtilityClass.IsNullOrEmpty(in)) {

				// Clearing first means the result holds exactly the tags listed in the input. If
				// parsing throws partway, the user in memory keeps only the tags seen so far, and
				// the save below is skipped.
				CMAP_Application.user._ClearTagRules();
				InputStream is = UtilityClass.StringToInputStream_UTF8(in);

				SAXParserFactory spf = SAXParserFactory.newInstance();
				SAXParser sp = spf.newSAXParser();
				XMLReader xr = sp.getXMLReader();
				SaxHandler dataHandler = new SaxHandler();
				xr.setContentHandler(dataHandler);
				xr.setEntityResolver(dataHandler);
				xr.parse(new InputSource(is));

				// The user is saved only after a complete parse.
				prefs.setUser();
			}

		} catch (Throwable e) {
			CMAP_Application.__SendCrashReport(e, CrashReport.Priority.HIGH);
			UtilityClass.LogE("[Tag-Rules Parser]", "Error -->" + e.getMessage());
		}
	}

	class SaxHandler extends DefaultHandler {

		// External entities are never loaded; they resolve to empty content.
		@Override
		public InputSource resolveEntity(String publicId, String systemId) throws SAXException {
			return new InputSource(new StringReader(""));
		}

		@Override
		public void startDocument() throws SAXException {

		}

		@Override
		public void endDocument() throws SAXException {

		}

		@Override
		public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {

			// The factory here is not namespace-aware, so the qualified name is matched, ignoring
			// case.
			if (qName.equalsIgnoreCase(USER_ITEM_TAG)) {
				setItemTag(atts);
			}

			// DefaultHandler's version does nothing.
			super.startElement(uri, localName, qName, atts);
		}

		private void setItemTag(Attributes atts) {
			String code = atts.getValue(USER_ITEM_CODE_TAG);
			String value = atts.getValue(USER_ITEM_VALUE_TAG);
			// When _IsFalse accepts the Value, the code is removed; for any other value, including
			// a missing one, it is added.
			if (UtilityClass._IsFalse(value))
				CMAP_Application.user.removeItemTag(code);
			else
				CMAP_Application.user.addItemTag(code);
		}
	}
}
