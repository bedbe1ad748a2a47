package mc.bluewave.cmap.parsers;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Observable;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import mc.bluewave.cmap.activities.CMAP_Application;
import mc.bluewave.cmap.activities.location.GoogleMapActivity;
import mc.bluewave.cmap.dal.Preferences;
import mc.bluewave.cmap.models.CrashReport;
import mc.bluewave.cmap.models.Email;
import mc.bluewave.cmap.models.location.Categorie;
import mc.bluewave.cmap.models.location.Location;
import mc.bluewave.cmap.tools.UtilityClass;
import mc.bluewave.cmap.tools.location.Locations_Helper;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class LocationPoints_Parser extends Observable {

	private static final String Categories = "Categories";
	private static final String Places = "InterestPlaces";

	private Context mContext;

	/**
	 * takes the XML elements by routing it to the actual parser
	 * 
	 * @param in
	 *            data returned from the webservice call
	 * 
	 * @return null if exception caught or XML root element
	 * */
	private Element _Route(String in) {
		
		Element docElement = null;

		try {

			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();

			InputStream is = UtilityClass.StringToInputStream_UTF8(in);

			Document doc = db.parse(is);
			
			doc.getDocumentElement().normalize();
			docElement = doc.getDocumentElement();
			
		} catch (Throwable e) {
			
			CMAP_Application.__SendCrashReport(e, CrashReport.Priority.NORMAL);
			
			UtilityClass.LogE("[Places Parser]",
					"Error -->" + e.getMessage());
		}

		return docElement;
	}

	/**
	 * Reads the categories of the location search
	 * @in String the data from the cmap server
	 * @return String to identify which data have been loaded.
	 * */
	public String parseAllGeoData(Context mContext, String in) {
		
		this.mContext = mContext;
		String res = "CONN_KO";
		Element root = _Route(in);
		
		if (root != null) {
			
			String root_name = root.getNodeName();
			
			if (root_name.equalsIgnoreCase(Categories)){
				
				getCategories(root);
				res = "All OK";
			}
		}
		
		return res;
	}

	/**
	 * Reads the locations inside the user visible position
	 * @in String the data from the cmap server
	 * @return String to identify the type of data was loaded.
	 * */
	public String parsePlaces(Context mContext, String in) {
		
		this.mContext = mContext;
		String res = "CONN_KO";
		Element root = _Route(in);
		
		if (root != null) {
			
			String root_name = root.getNodeName();
			
			if (root_name.equalsIgnoreCase(Places)){
				
				setLocations(root);
				res = Places;
			}
		}
		
		return res;
	}

	/**
	 * retrieves the liste of categories for the geolocation search and stores
	 * it into the data base
	 * 
	 * @param node
	 *            list of nodes extracted from XML feed
	 */
	private void getCategories(Element node) {

		CMAP_Application.geoData = new ArrayList<Categorie>();
		NodeList children = node.getChildNodes();

		for (int i = 0; i < children.getLength(); i++) {

			Node itemNode = children.item(i);

			if (itemNode.getNodeType() == Node.ELEMENT_NODE) {

				Element element = (Element) itemNode;

				if (itemNode.hasAttributes()) {

					Categorie cat = getCategory(element);
					CMAP_Application.geoData.add(cat);
				}
			}
		}

		storeCategories();
	}

	/**
	 * creates the category object from XML element passed as parameter
	 * 
	 * @param element
	 *            XML element
	 * @return an instance of Category through Categorie object
	 */
	private Categorie getCategory(Element element) {

		Categorie cat = new Categorie();

		if (element.hasAttribute("Id")) {

			String res = element.getAttribute("Id");
			cat.setcID(res);
		}

		if (element.hasAttribute("Label")) {

			String res = element.getAttribute("Label");
			cat.setcName(res);
		}

		if (element.hasAttribute("IDParent")) {

			String res = element.getAttribute("IDParent");
			cat.setcParentID(res);
		}

		if (element.hasAttribute("IsTag")) {

			String res = element.getAttribute("IsTag").trim();
			boolean tag = UtilityClass._StringToBoolean(res, false);
			cat.setTag(tag);
		}

		// check if category is selected
		boolean isSelected = Locations_Helper._IsSelected(mContext,
				cat.getcID());
		cat.setSelected(isSelected);

		return cat;
	}

	/**
	 * Store the categories for the geolocation into the datasets of cmap
	 * */
	private void storeCategories() {

		Preferences prefs = new Preferences(mContext);

		if (!CMAP_Application.geoData.isEmpty())
			prefs.setGeoData();
	}

	/**
	 * 
	 * @param node
	 *            nodes retrieved from cmap webservices
	 */
	private void setLocations(Element node) {
		try {
			
			CMAP_Application.locations = new ArrayList<Location>();
			
			addObserver((GoogleMapActivity) mContext);
			
			NodeList children = node.getChildNodes();

			for (int i = 0; i < children.getLength(); i++) {

				Node itemNode = children.item(i);

				if (itemNode.getNodeType() == Node.ELEMENT_NODE) {

					Element element = (Element) itemNode;

					if (itemNode.hasAttributes()) {

						String id = element.getAttribute("Id");
						
						if (!UtilityClass.IsNullOrEmpty(id)) {
							
							String label = element.getAttribute("Label");
							
							if (UtilityClass.IsNullOrEmpty(label))								
								label = "POI";
							
							String Address = element.getAttribute("Address");

							Location loc = new Location(
									id,
									getPosition(
											element.getAttribute("Latitude")
													.trim(),
											element.getAttribute("Longitude")
													.trim(), Address), label,
									Address);
							
							SetPointDetails(element, loc);

							CMAP_Application.locations.add(loc);
							
							setChanged();
							notifyObservers(loc);
						}
					}
				}
			}

			StoreLocation();

		} catch (Exception e) {

			Log.e("[POI Parser]", "Error", e);
		}
	}

	/**
	 * gets the location point in coordinate ot position from an address
	 * 
	 * @param latitute
	 *            double value
	 * @param longitude
	 *            double value
	 * @param Address
	 *            address of the location
	 * 
	 * @return an instance of LatLng class
	 */
	private LatLng getPosition(String latitute, String longitude, String Address) {
		
		LatLng lng = null;
		
		try {
			
			lng = new LatLng(Double.valueOf(latitute), Double.valueOf(longitude));
			
		} catch (Exception e) {
			
			lng = Locations_Helper.AddressToLatLng(mContext, Address);
		}

		return lng;
	}

	/**
	 * save the locations list into the local database
	 * */
	private void StoreLocation() {

		if (!CMAP_Application.locations.isEmpty()) {
			
			Preferences prefs = new Preferences(mContext);
			prefs.setLocations();
		}
	}

	/**
	 * 
	 * @param element
	 *            element of xml
	 * @param loc
	 *            location class
	 */
	private void SetPointDetails(Element element, Location loc) {

		loc.setmDescription(element.getAttribute("Description"));
		loc.setmPhone(element.getAttribute("PhoneNumber"));
		loc.setmMobilePhone(element.getAttribute("MobileNumber"));
		loc.setmFax(element.getAttribute("FaxNumber"));

		setLocationEmail(element, loc);

		loc.setmCountry(element.getAttribute("Country"));
		loc.setmCity(element.getAttribute("City"));
		loc.setmZipCode(element.getAttribute("ZipCode"));
		loc.setmURL_Site(element.getAttribute("Website"));

		final String ImageId = element.getAttribute("ImageId").trim();

		if (!UtilityClass.IsNullOrEmpty(ImageId) && !ImageId.equals("0")) {

			loc.setmMarker_Id(ImageId);

			new Thread() {

				@Override
				public void run() {

					UtilityClass.SaveIcon(mContext, CMAP_Application.LOCATIONS_BASE_URL + "cmd=getimage&IMAG_ID="
							+ ImageId, ImageId, false);

				}
			}.start();
		}

	}

	/**
	 * retrieves the email information for remapping into the email class
	 * 
	 * @param element
	 *            XML element
	 * @param loc
	 *            instance of Location object
	 */
	private void setLocationEmail(Element element, Location loc) {

		String to = element.getAttribute("Email");

		if (!UtilityClass.IsNullOrEmpty(to)) {

				Email email = new Email(new String[] {to});
				email.setmCc(new String[] { "" });
				email.setmBcc(new String[] { "" });
				email.setmSubject(UtilityClass._DecodeBase64(element
						.getAttribute("EmailSubject")));
				email.setmBody(UtilityClass._DecodeBase64(element
						.getAttribute("EmailBody")));

			loc.setmEmail(email);
		}
	}
}
