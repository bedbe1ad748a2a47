/*
 * SAX-parses a criterion XML string into a new ApplicationForm on CMAP_Application.SQLvForm,
 * filling its single Criterion, and tells the caller which screen follows. getCriterion returns
 * "END_REPORT" when CriterionList has no attributes, "FORM" otherwise, and "CONN_KO" on any
 * failure. CriterionHandler writes straight into the shared form and sets the outer mExit flag.
 * Only data read before the first Criterion closes, and before any CriterionExecuted element, is
 * captured.
 */
package mc.bluewave.cmap.parsers;

import android.util.Log;

import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import mc.bluewave.cmap.activities.CMAP_Application;
import mc.bluewave.cmap.models.ApplicationForm;
import mc.bluewave.cmap.models.CrashReport;
import mc.bluewave.cmap.models.Criterion;
import mc.bluewave.cmap.tools.UtilityClass;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class SQLVCriterion_Parser {
	
	/**
	 * Written only by the handler; it stays false when no CriterionList appears, which yields
	 * "FORM".
	 */
	private boolean mExit;
	
	/**
	 * Suffix of a row value whose time part is zero; it is stripped before storing.
	 */
	private final String TS = "T00:00:00";

	public String getCriterion(String in) {

		String s = "";

		try {

			// Creating the parser
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();

			// Parsing the XML string
			XMLReader xr = sp.getXMLReader();
			// Building the handler replaces SQLvForm at once, so a later parse failure leaves a
			// fresh or partly filled form behind.
			CriterionHandler dataHandler = new CriterionHandler();
			xr.setContentHandler(dataHandler);

			InputStream is = UtilityClass.StringToInputStream_UTF8(in);

			xr.parse(new InputSource(is));

			s = (mExit) ? "END_REPORT" : "FORM";

		} catch (Throwable e) {

			// Any exception, including a missing numeric attribute, maps to "CONN_KO".
			s = "CONN_KO";

			CMAP_Application.__SendCrashReport(e, CrashReport.Priority.NORMAL);

			UtilityClass.LogE("[Criterion Parser]", "Error -->" + e.getMessage());
		}

		return s;
	}

	class CriterionHandler extends DefaultHandler {

		/**
		 * Set once a CriterionExecuted element is seen; after that every later criterion element
		 * is ignored.
		 */
		private boolean CriterionExecuted = false;
		/**
		 * Counted at Criterion end tags, so elements that arrive before the first Criterion closes
		 * are read and those after it are not.
		 */
		private int CriterionCount = 0;
		

		/** this is the constructor we use to initialize arrayList */
		public CriterionHandler() {
			
			// allocate the cmap object
			CMAP_Application.SQLvForm = new ApplicationForm();

			CMAP_Application.SQLvForm.setCRITERION(new Criterion());
			CMAP_Application.SQLvForm.getCRITERION().setData(new ArrayList<String>());
		}

		@Override
		public void startDocument() throws SAXException {
		}

		@Override
		public void endDocument() throws SAXException {
		}

		@Override
		public void endElement(String uri, String localName, String qName)
			throws SAXException {

			super.endElement(uri, localName, qName);

			if (qName.equalsIgnoreCase("Criterion")){
				
				CriterionCount++;
			}
		}

		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes atts) throws SAXException {

			if (qName.equalsIgnoreCase("CriterionList")) {

				if (atts.getLength() > 0) {

					mExit = false;
					// When CriterionList has any attribute, Count must be present and numeric, or
					// parseInt throws and the result is "CONN_KO".
					CMAP_Application.SQLvForm.setSTEPS_COUNT(Integer.parseInt(atts.getValue("Count")));
					
				} else
					mExit = true;

				Log.i("[End report]", "" + mExit);

			} else if (qName.equalsIgnoreCase("CriterionExecuted")) {

				CriterionExecuted = true;

			} else if (!CriterionExecuted && CriterionCount == 0) {

				if (qName.equalsIgnoreCase("Criterion")) {

					// get info
					
					CMAP_Application.SQLvForm.getCRITERION().setIDCriterion(Integer.parseInt(atts.getValue("IDCriterion")));
					CMAP_Application.SQLvForm.getCRITERION().setLabel(atts.getValue("Label"));
					CMAP_Application.SQLvForm.getCRITERION().setComments(atts.getValue("Comments"));
					CMAP_Application.SQLvForm.getCRITERION().setOperator(atts.getValue("Operator"));
					// IDCriterion and Order must parse as integers; Label, Comments and Operator
					// may be null when absent.
					CMAP_Application.SQLvForm.getCRITERION().setOrder(Integer.parseInt(atts.getValue("Order")));
					
					
				} else if (qName.equalsIgnoreCase("Presentation")) {

					// get presentation data
					CMAP_Application.SQLvForm.getCRITERION().setPresentationType(Integer.parseInt(atts.getValue("Type")));

				} else if (qName.equalsIgnoreCase("Object")) {

					// get object data
					CMAP_Application.SQLvForm.getCRITERION().setIDObject(Integer.parseInt(atts.getValue("IDObject")));
					CMAP_Application.SQLvForm.getCRITERION().setObjectType(atts.getValue("Type"));

				} else if (qName.equalsIgnoreCase("row")) {

					// get row value of the current object, without the time part
					String data = atts.getValue("O"+CMAP_Application.SQLvForm.getCRITERION().getIDObject());

					if (data != null) {
						
						ArrayList<String> dataList = CMAP_Application.SQLvForm.getCRITERION().getData();
						
						// For example, "abcT00:00:00" is stored as "abc", while a value with any
						// other time keeps it.
						if (data.endsWith(TS))
							data = data.substring(0, data.indexOf(TS));						
							
						// Row values accumulate in document order in the criterion's data list.
						dataList.add(data);
					}
				}
			}

			super.startElement(uri, localName, qName, atts);
		}
	}
}
