/*
 * Shows the details of one location: icon, name, description, address, country, city and zip code,
 * plus buttons to call, email, open the website or go back to the map. The location comes in
 * through newInstance. onCreateView inflates the scroll view and binds every widget in
 * setContentView; onActivityCreated then fills them through setLocations_Details, which hides each
 * row or button whose value is null or empty. Clicks dial a number, start an email, push an
 * HTML_Fragment on the hosting activity, or pop this fragment. The call, email and website clicks
 * also send an analytics tag with the location name. Button padding follows the screen orientation
 * and is reapplied on configuration changes.
 */
package mc.bluewave.cmap.fragments.location;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import mc.bluewave.cmap.R;
import mc.bluewave.cmap.analytics.AnalyticsHelper;
import mc.bluewave.cmap.contracts.IFragmentActivity;
import mc.bluewave.cmap.fragments.HTML_Fragment;
import mc.bluewave.cmap.models.location.Location;
import mc.bluewave.cmap.tools.UtilityClass;
import mc.bluewave.cmap.ui.StyledButton;
import mc.bluewave.cmap.ui.styles.StyleUtilityClass;

/**
 * 
 * Class qui gère l'affichage details d'un lieu
 * 
 */
public class LocationDescription_Fragment extends Fragment {

	/**
	 * Set only by newInstance and never stored in arguments; when null, onActivityCreated skips
	 * filling and the bound views keep their layout defaults.
	 */
	private Location location;
	private TextView location_name;
	private TextView location_country;
	private TextView location_country_title;
	private TextView location_city;
	private TextView location_city_title;
	private TextView location_zipcode;
	private TextView location_zipcode_title;
	private StyledButton location_phone;
	private StyledButton location_mphone;
	private StyledButton location_fax;
	private StyledButton location_email;
	private StyledButton location_link;
	private StyledButton location_map;
	private TextView location_desc;
	private TextView location_address;
	private ImageView location_image;
	private LinearLayout buttons_layout;
	private ScrollView root;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (UtilityClass.IsAppReady(getActivity())) {
			// Filling relies on the views bound in onCreateView, which runs before this callback.
			if (location != null)
				setLocations_Details();
		} else
			UtilityClass._ReStart_Application(getActivity());
	}

	@Override
	public void onResume() {
		super.onResume();
		if (UtilityClass.IsAppReady(getActivity())) {
			// Tags the location in analytics on each resume while a location is set, so coming
			// back to this screen tags it again.
			if (!(location == null) && !location.equals("")) {
				AnalyticsHelper._TagPoi(getActivity(), location.getmName());
			}
		} else
			UtilityClass._ReStart_Application(getActivity());
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated detached; the root is a ScrollView so a long description can scroll.
		root = (ScrollView) inflater.inflate(R.layout.location_details_fragment, container, false);
		StyleUtilityClass.setBackgroundColor(getActivity(), root);
		setContentView();
		return root;
	}

	/**
	 * create new instance of the fragment
	 * 
	 * @param loc
	 *            location to display
	 * @return LocationDescription_Fragment
	 */
	public static Fragment newInstance(Location loc) {
		LocationDescription_Fragment f = new LocationDescription_Fragment();
		f.location = loc;

		return f;
	}

	/**
	 * set views
	 */
	private void setContentView() {
		// Only binds views; nothing is filled here because the location is written into them later
		// from onActivityCreated. Each cast assumes the layout id has that widget type, otherwise
		// a ClassCastException is thrown.
		location_image = (ImageView) root.findViewById(R.id.location_image);
		location_name = (TextView) root.findViewById(R.id.location_name);
		location_desc = (TextView) root.findViewById(R.id.location_desc);

		location_country_title = (TextView) root.findViewById(R.id.location_country_title);
		location_country = (TextView) root.findViewById(R.id.location_country);

		location_city_title = (TextView) root.findViewById(R.id.location_city_title);
		location_city = (TextView) root.findViewById(R.id.location_city);

		location_zipcode_title = (TextView) root.findViewById(R.id.location_zipcode_title);
		location_zipcode = (TextView) root.findViewById(R.id.location_zipcode);

		location_address = (TextView) root.findViewById(R.id.location_address);
		buttons_layout = (LinearLayout) root.findViewById(R.id.buttons);
		location_phone = (StyledButton) root.findViewById(R.id.location_phone);
		location_mphone = (StyledButton) root.findViewById(R.id.location_mphone);
		location_fax = (StyledButton) root.findViewById(R.id.location_fax);
		location_email = (StyledButton) root.findViewById(R.id.location_email);
		location_link = (StyledButton) root.findViewById(R.id.location_site);
		location_map = (StyledButton) root.findViewById(R.id.map);
	}

	/**
	 * Set location details to text views
	 */
	private void setLocations_Details() {
		// set image icon
		if (!UtilityClass.IsNullOrEmpty(location.getmMarker_Id())) {
			// The icon view is made visible only when a bitmap comes back; otherwise it keeps the
			// visibility set in the layout.
			Bitmap Locicon = UtilityClass.getLocationIcon(getActivity(), location.getmMarker_Id());

			if (Locicon != null) {
				location_image.setImageBitmap(Locicon);
				location_image.setVisibility(View.VISIBLE);
			}
		}

		// set name
		if (!UtilityClass.IsNullOrEmpty(location.getmName())) {
			// An empty name leaves the name view untouched rather than hiding it.
			StyleUtilityClass.setLocationTitle(getActivity(), location_name, location.getmName());
		}

		// set description
		if (UtilityClass.IsNullOrEmpty(location.getmDescription()))
			location_desc.setVisibility(View.GONE);
		else {
			StyleUtilityClass.setLocationDesc(getActivity(), location_desc, location.getmDescription());
			location_desc.setVisibility(View.VISIBLE);
		}

		// set address
		if (UtilityClass.IsNullOrEmpty(location.getmAdress()))
			location_address.setVisibility(View.GONE);
		else {
			StyleUtilityClass.setLocationAddress(getActivity(), location_address, location.getmAdress());
			location_address.setVisibility(View.VISIBLE);
		}

		// set country
		setLocationDetail(location_country_title, location_country, "L_Country_Text", location.getmCountry());

		// set city
		setLocationDetail(location_city_title, location_city, "L_City_Text", location.getmCity());

		// set zip code
		setLocationDetail(location_zipcode_title, location_zipcode, "L_ZipCode_Text", location.getmZipCode());

		// set phone
		setLocationPhone(location_phone, location.getmPhone(), "PhoneNumber");

		// set mphone
		setLocationPhone(location_mphone, location.getmMobilePhone(), "MobileNumber");

		// set fax
		location_fax.setVisibility(View.GONE);

		// set email
		setLocationEmail();

		// set website link
		setLocationWebSite();

		// set button map
		setLocationMap();

		// Padding is set here once for the current orientation; onConfigurationChanged reapplies
		// it afterwards.
		setButtonWidth(getResources().getConfiguration().orientation);
	}

	/**
	 * Set details text views
	 * 
	 * @param titleView
	 * @param descView
	 * @param title
	 * @param desc
	 */
	private void setLocationDetail(TextView titleView, TextView descView, String title, String desc) {
		// Only the value view is hidden when empty; the title view keeps its layout state. When a
		// value exists, the title shows the localized label for the key plus " : ".
		if (UtilityClass.IsNullOrEmpty(desc))
			descView.setVisibility(View.GONE);
		else {
			StyleUtilityClass.setLocationDescTitle(getActivity(), titleView, UtilityClass.getLabelByUserLanguageName(getActivity(), title) + " : ");

			StyleUtilityClass.setDefaultTextStyle(getActivity(), descView, desc);
			descView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Set phone number
	 * 
	 * @param phoneView
	 * @param phone
	 */
	private void setLocationPhone(TextView phoneView, final String phone, final String tag) {
		// The same method serves the landline and mobile buttons; tag tells analytics which one
		// was pressed, and phone is final so the click listener can capture it.
		if (UtilityClass.IsNullOrEmpty(phone))
			phoneView.setVisibility(View.GONE);
		else {
			phoneView.setText(phone);
			phoneView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					UtilityClass.MAKE_PHONECALL(getActivity(), phone);
					// The location name is read at click time, not when the listener is set.
					AnalyticsHelper._TagPoiButton(getActivity(), location.getmName(), tag);
				}
			});
			phoneView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * set email
	 */
	private void setLocationEmail() {
		// Hidden when there is no email object, no recipient array, or an empty one. Otherwise the
		// first recipient becomes the button text, while a click passes the whole email object to
		// _StartEmail.
		if (location.getmEmail() == null || location.getmEmail().getmTo() == null || location.getmEmail().getmTo().length <= 0)
			location_email.setVisibility(View.GONE);
		else {
			location_email.setText(location.getmEmail().getmTo()[0]);
			location_email.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					UtilityClass._StartEmail(getActivity(), null, location.getmEmail());
					AnalyticsHelper._TagPoiButton(getActivity(), location.getmName(), "Email");
				}
			});
			location_email.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * set Web Site
	 */
	private void setLocationWebSite() {
		if (UtilityClass.IsNullOrEmpty(location.getmURL_Site()))
			location_link.setVisibility(View.GONE);
		else {
			String WebSite = UtilityClass.getLabelByUserLanguageName(getActivity(), "L_Site_Text");
			// Falls back to the literal "Web Site" when the localized label comes back empty.
			location_link.setText(WebSite.equals("") ? "Web Site" : WebSite);
			location_link.setTextSize(StyleUtilityClass.PxToDp(18, getActivity()));
			location_link.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Opens the site inside the app: an HTML_Fragment gets "externe" true, the
					// site URL, the location name as title and a text/html type. It is pushed only
					// when the activity implements IFragmentActivity; otherwise nothing opens, but
					// the analytics tag is still sent.
					Fragment htmlFg = new HTML_Fragment();
					Bundle args = new Bundle();
					args.putBoolean("externe", true);
					args.putString("Item_URL", location.getmURL_Site());
					args.putString("title", location.getmName());

					args.putString("type", "text/html");
					htmlFg.setArguments(args);
					if (getActivity() instanceof IFragmentActivity)
						((IFragmentActivity) getActivity()).pushContent(htmlFg);
					AnalyticsHelper._TagPoiButton(getActivity(), location.getmName(), "Website");
				}
			});
			location_link.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * set map link
	 */
	private void setLocationMap() {
		// The map button is always shown whatever the location holds; its click goes through
		// finish, which asks the host to pop this content.
		location_map.setText(UtilityClass.getLabelByUserLanguageName(getActivity(), "L_Map_Text"));
		location_map.setTextSize(StyleUtilityClass.PxToDp(18, getActivity()));
		location_map.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		location_map.setVisibility(View.VISIBLE);
	}

	/**
	 * set correct button layouts
	 */
	private void setButtonWidth(int Orient) {
		// Portrait keeps zero padding; landscape pads both sides by a quarter of
		// getScreenMinWidth, e.g. 720 gives 180 on the left and right. Any other orientation value
		// also leaves zero.
		int bt_pading = 0;
		switch (Orient) {
		case Configuration.ORIENTATION_PORTRAIT:
			break;
		case Configuration.ORIENTATION_LANDSCAPE:
			bt_pading = UtilityClass.getScreenMinWidth(getActivity()) / 4;
			break;

		}
		buttons_layout.setPadding(bt_pading, 0, bt_pading, 0);
	}

	public void onConfigurationChanged(Configuration newConfig) {
		// Reapplies the side padding for the new orientation while this view is alive.
		super.onConfigurationChanged(newConfig);
		setButtonWidth(newConfig.orientation);
	}

	private void finish() {
		// Does nothing when the host activity does not implement IFragmentActivity.
		if (getActivity() instanceof IFragmentActivity) {
			IFragmentActivity act = (IFragmentActivity) getActivity();
			act.popContent(true);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Only logs the destruction.
		UtilityClass.Log("[Location Desc Page]", "Destroyed", Log.DEBUG);
	}
}
