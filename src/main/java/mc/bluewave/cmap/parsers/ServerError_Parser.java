/*
 * Turns a server error XML string into an error title, description and source text, and shows them
 * in an error dialog. All the work happens in the constructor: a namespace-aware SAX reader uses
 * the inner ErrorHandler to collect the Code, Source, Description and Title element text into
 * fields. setErrorDsc and setErrorSrc then build the description and source strings, and a dialog
 * is shown on the UI thread only when the description is non-empty. Any failure sets the
 * description to "CONN_KO", sends a high-priority crash report and logs the error.
 */
package mc.bluewave.cmap.parsers;

import android.app.Activity;
import android.content.Context;

import java.io.InputStream;
import java.io.StringReader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import mc.bluewave.cmap.activities.CMAP_Application;
import mc.bluewave.cmap.activities.Splash;
import mc.bluewave.cmap.activities.UserAccount_Activity;
import mc.bluewave.cmap.models.CrashReport;
import mc.bluewave.cmap.tools.UtilityClass;
import mc.bluewave.cmap.ui.dialog.ErrorDialog;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class ServerError_Parser {
	/**
	 * Keeps the whole raw input so ErrorDialog receives it unchanged alongside the extracted
	 * parts.
	 */
	private String XML_ERROR = "";
	private String ERROR_TITLE = "";
	private String ERROR_DESC = "";
	private String ERROR_SRC = "";

	// Variables ------------------------------------------------
	private Context context;

	/**
	 * Callers read the results through the getters after construction. The order parse,
	 * setErrorDsc, setErrorSrc, then display matters because the display check reads ERROR_DESC.
	 */
	public ServerError_Parser(Context context, String in) {
		try {
			this.context = context;
			XML_ERROR = in;

			SAXParserFactory spf = SAXParserFactory.newInstance();
			spf.setNamespaceAware(true); // otherwise localName, read by ErrorHandler, is empty
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			ErrorHandler dataHandler = new ErrorHandler();

			xr.setContentHandler(dataHandler);
			xr.setEntityResolver(dataHandler);

			InputStream is = UtilityClass.StringToInputStream_UTF8(in);
			xr.parse(new InputSource(is));

			// ERROR_DESC stays empty until this runs, so moving it below the check would mean no
			// dialog is ever shown.
			setErrorDsc();
			setErrorSrc();

			// For example, XML with no Description element, or an empty one, leaves the
			// description empty and shows nothing.
			if (!getERROR_DESC().equalsIgnoreCase(""))
				_ShowError();

		} catch (Throwable e) {
			// The description becomes non-empty here, but the dialog is not shown on this path. A
			// context that is not an Activity also ends here, through the cast in _ShowError.
			ERROR_DESC = "CONN_KO";
			CMAP_Application.__SendCrashReport(e, CrashReport.Priority.HIGH);
			UtilityClass.LogE("[Server-Err Parser]", "Error -->" + e.getMessage());
		}
	}

	private void _ShowError() {
		((Activity) context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					// The dialog goes into a static field on CMAP_Application. getERROR_TITLE may
					// replace an empty title with a localized default at this point.
					CMAP_Application.error_dialog = new ErrorDialog(context, XML_ERROR, getERROR_TITLE(), getERROR_DESC(), getERROR_SRC());
					// For UserAccount_Activity and Splash, the dialog is created and stored but
					// the alert is not raised.
					if (!(context instanceof UserAccount_Activity) && !(context instanceof Splash))
						UtilityClass.ShowServerErrorAlert();
				} catch (Exception e) {
					// If building the dialog throws, only the description text is shown, as a
					// toast.
					UtilityClass.show_Toast(context.getApplicationContext(), getERROR_DESC());
				}
			}
		});
	}

	/**
	 * Instance initializers run before the constructor body even though they appear after it, so
	 * the handler's appends start from empty strings.
	 */
	private String code = "", source = "", desc = "";

	/**
	 * The branches test code and desc. For example, code "42", desc "Timeout" and source "DB" give
	 * "Code: 42\nSource: DB", and code "42" with no desc gives "Code: 42". When both are empty the
	 * result is "".
	 */
	private void setErrorSrc() {
		String res = "";
		if (!code.equalsIgnoreCase("") && !desc.equalsIgnoreCase(""))
			res = "Code: " + code + "\nSource: " + source;
		else if (!code.equalsIgnoreCase(""))
			res = "Code: " + code;
		else if (!desc.equalsIgnoreCase(""))
			res = "Source: " + source;
		setERROR_SRC(res);
	}

	private void setErrorDsc() {
		String res = "";
		if (!desc.equalsIgnoreCase(""))
			res = desc;
		setERROR_DESC(res);
	}

	/**
	 * Each flag is true only between the start and end tags with that local name. characters()
	 * routes text to the first true flag, checked in the order code, source, description, title.
	 */
	class ErrorHandler extends DefaultHandler {
		private boolean inCode = false;
		private boolean inScr = false;
		private boolean inDesc = false;
		private boolean inTitle = false;

		// External entities are never loaded; they resolve to empty content.
		@Override
		public InputSource resolveEntity(String publicId, String systemId) throws SAXException {
			return new InputSource(new StringReader(""));
		}

		@Override
		public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
			// Matching is case-sensitive and uses the local name, so any namespace prefix is
			// ignored.
			if (localName.equals("Code")) {
				inCode = true;
			} else if (localName.equals("Source")) {
				inScr = true;

			} else if (localName.equals("Description")) {
				inDesc = true;
			} else if (localName.equals("Title")) {
				inTitle = true;
			}
		}

		@Override
		public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
			if (localName.equals("Code")) {
				inCode = false;
			} else if (localName.equals("Source")) {
				inScr = false;
			} else if (localName.equals("Description")) {
				inDesc = false;
			} else if (localName.equals("Title")) {
				inTitle = false;
			}

		}

		@Override
		public void characters(char[] ch, int start, int length) {

			String chars = new String(ch, start, length);

			// An element's text may come in several characters() calls, so each one is appended.
			// Only code is trimmed.
			if (inCode)
				code = (code + chars).trim();
			else if (inScr)
				source += chars;
			else if (inDesc)
				desc += chars;
			else if (inTitle)
				setERROR_TITLE(ERROR_TITLE + chars);

		}
	}

	public void setERROR_TITLE(String eRROR_TITLE) {
		ERROR_TITLE = eRROR_TITLE;
	}

	public String getERROR_TITLE() {

		// An empty title is replaced by the localized "L_Error_Title_Text" label and stored, so
		// later calls skip the lookup. For UserAccount_Activity the title stays empty.
		if (ERROR_TITLE.equals("") && !(context instanceof UserAccount_Activity))
			ERROR_TITLE = UtilityClass.getLabelByUserLanguageName(context, "L_Error_Title_Text");

		return ERROR_TITLE;
	}

	public void setERROR_DESC(String eRROR_DESC) {
		ERROR_DESC = eRROR_DESC;
	}

	public String getERROR_DESC() {
		return ERROR_DESC;
	}

	public void setERROR_SRC(String eRROR_SRC) {
		ERROR_SRC = eRROR_SRC;
	}

	public String getERROR_SRC() {
		return ERROR_SRC;
	}

}
