/*
 * Static helpers that read JSON command text into Command objects or into the shared
 * CMAP_Application.geoCommand. Each get_*_Cmd_Params method parses the text, fills cmd and returns
 * it, or returns null after a crash report if anything throws. getJsonParams builds the query
 * string and, through _VerifyDeviceParameters, flags placeholder tokens; setDevicePostParams then
 * uses those flags, so it must run after getJsonParams. JSONArrayDTO and JSONArrayDTOComplex let
 * one JSON key hold either an array or a single value. _QueryToNameValuePair and
 * _QueryToJsonObject split a query string back into decoded pairs.
 */
package mc.bluewave.cmap.parsers;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;

import mc.bluewave.cmap.activities.CMAP_Application;
import mc.bluewave.cmap.contentloaders.TelephoneSettings;
import mc.bluewave.cmap.contracts.ICommandStrategy;
import mc.bluewave.cmap.dal.Items_Helper;
import mc.bluewave.cmap.models.Command;
import mc.bluewave.cmap.models.CrashReport;
import mc.bluewave.cmap.models.Email;
import mc.bluewave.cmap.models.Item;
import mc.bluewave.cmap.models.NameValuePair;
import mc.bluewave.cmap.tools.NavigationsUtilityClass;
import mc.bluewave.cmap.tools.UtilityClass;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebCommands_Parser {
	/**
	 * Placeholder tokens that a params value may contain. _VerifyDeviceParameters looks for them
	 * by substring to decide which device data the command needs.
	 */
	public static final String lat = "$MOBILE_LATITUDE";
	public static final String longit = "$MOBILE_LONGITUDE";
	public static final String accuracy = "$MOBILE_ACCURACY";
	public static final String altitude = "$MOBILE_ALTITUDE";
	public static final String phNum = "$MOBILE_NUMBER";
	public static final String mID = "$MOBILE_ID";
	public static final String mLocal = "$MOBILE_LANGUAGE";

	/**
	 * getInt throws when "max" or "defaultView" is missing, which makes the method return null.
	 * The caller's cmd has already been changed by then, because it is the same object.
	 */
	public static Command get_Cam_Cmd_Params(Context context, Fragment fragment, Command cmd, String cmd_txt, ICommandStrategy strategy) {
		try {

			JSONObject json = new JSONObject(cmd_txt);
			String url = json.optString("url");

			// With no url, cmd is returned unchanged.
			if (!UtilityClass.IsNullOrEmpty(url)) {
				cmd.setUrl(NavigationsUtilityClass._Url_Abs(context, url));
				cmd.Max = json.getInt("max");
				getJsonParams(cmd, json);
				setDevicePostParams(context, fragment, cmd, strategy);
				cmd.setDefault_View(json.getInt("defaultView"));
			}
		} catch (Throwable e) {
			CMAP_Application.__SendCrashReport(e, CrashReport.Priority.NORMAL);
			UtilityClass.LogE("[cmd:getCamera Parser]", "Error -->" + e.getMessage());
			cmd = null;
		}
		return cmd;
	}

	/**
	 * This follows the same url, params and device-data path as the camera command, without the
	 * extra integer fields.
	 */
	public static Command get_PostData_Cmd_Params(Context context, Fragment fragment, Command cmd, String cmd_txt, ICommandStrategy strategy) {
		try {

			JSONObject json = new JSONObject(cmd_txt);

			String url = json.optString("url");

			if (!UtilityClass.IsNullOrEmpty(url)) {
				cmd.setUrl(NavigationsUtilityClass._Url_Abs(context, url));
				getJsonParams(cmd, json);
				setDevicePostParams(context, fragment, cmd, strategy);
			}
		} catch (Throwable e) {
			CMAP_Application.__SendCrashReport(e, CrashReport.Priority.NORMAL);
			UtilityClass.LogE("[cmd:postData Parser]", "Error -->" + e.getMessage());
			cmd = null;
		}
		return cmd;
	}

	/**
	 * Reads only the flags set during getJsonParams. With no placeholder in any params value, no
	 * TelephoneSettings is created.
	 */
	private static void setDevicePostParams(Context context, Fragment fragment, Command cmd, ICommandStrategy strategy) {
		if (cmd.hasDeviceSettingsParameter || cmd.hasLocationParameter || cmd.hasPhoneNumberParameter)
			new TelephoneSettings(context, fragment, cmd, strategy);
	}

	/**
	 * Keys are matched ignoring case and unknown keys are ignored. hasParameters(true) is set only
	 * after every key has been handled. An empty object makes names() return null, so the loop
	 * throws, the error is reported, and hasParameters is never set.
	 */
	public static void setGeoCommand(Context context, String cmd_txt) {
		try {
			JSONObject json = new JSONObject(cmd_txt);
			JSONArray names = json.names();
			for (int i = 0; i < names.length(); i++) {
				String key = names.getString(i);
				String value = json.optString(key);
				if (key.equalsIgnoreCase("destination"))
					CMAP_Application.geoCommand.setDestination(value);
				else if (key.equalsIgnoreCase("id"))
					new JSONArrayDTO() {
						public void execute(String data) {
							CMAP_Application.geoCommand._AddSelectedId(data);
						}
					}.retrieveDataString(json, key);
				else if (key.equalsIgnoreCase("multiple"))
					CMAP_Application.geoCommand.setMultiple(UtilityClass._StringToBoolean(value, false));
				else if (key.equalsIgnoreCase("latitude"))
					CMAP_Application.geoCommand.setLatitude(value);
				else if (key.equalsIgnoreCase("longitude"))
					CMAP_Application.geoCommand.setLongitude(value);
				else if (key.equalsIgnoreCase("viewmode"))
					CMAP_Application.geoCommand.setViewMode(value);
				else if (key.equalsIgnoreCase("roadmode"))
					CMAP_Application.geoCommand.setRoadMode(value);
				else if (key.equalsIgnoreCase("pointoroad"))
					CMAP_Application.geoCommand.setPoiToRoad(value);
				else if (key.equalsIgnoreCase("zoom")) {
					// Only results of 0 or more are applied; anything lower leaves the current
					// zoom unchanged.
					int int_value = UtilityClass._StringToInteger(value);
					if (int_value > -1)
						CMAP_Application.geoCommand.setZoom(int_value);
				} else if (key.equalsIgnoreCase("distance")) {
					int int_value = UtilityClass._StringToInteger(value);
					if (int_value > -1)
						CMAP_Application.geoCommand.setDistance(int_value);
				} else if (key.equalsIgnoreCase("restricted"))
					CMAP_Application.geoCommand.setDataRestricted(UtilityClass._StringToBoolean(value, false));
			}
			CMAP_Application.geoCommand.hasParameters(true);
		} catch (Throwable e) {
			CMAP_Application.__SendCrashReport(e, CrashReport.Priority.NORMAL);
			UtilityClass.LogE("[cmd:geolocation Parser]", "Error -->" + e.getMessage());
		}

	}

	/**
	 * Here "url" is a catalog URL suffix, not an address to open. It is stored on cmd, and the
	 * matching item is attached only when it is non-empty and visible. Params and device data are
	 * read only for the types "text/html" and "SQLv", ignoring case.
	 */
	public static Command get_launchCatalogItem_Cmd_Params(Context context, Fragment fragment, Command cmd, String cmd_txt, ICommandStrategy strategy) {
		try {

			JSONObject json = new JSONObject(cmd_txt);
			String URLSuffix = json.optString("url");
			if (!UtilityClass.IsNullOrEmpty(URLSuffix)) {
				cmd.setURLSuffix(URLSuffix);
				Items_Helper helper = new Items_Helper(context);
				Item item = helper.getItemByURLSuffix(URLSuffix);
				if (!UtilityClass.IsCatalogItemNullOrEmpty(item) && helper._IsVisibile(item)) {
					UtilityClass.LogD("[Launch Item]", item.getItemCaption() + item.getItemType());
					item.setFromSearch(true);
					cmd.setItem(item);
					String type = item.getItemType();
					if (type.equalsIgnoreCase("text/html") || type.equalsIgnoreCase("SQLv")) {
						getJsonParams(cmd, json);
						setDevicePostParams(context, fragment, cmd, strategy);
					}
				}
			}

		}

		catch (Throwable e) {
			CMAP_Application.__SendCrashReport(e, CrashReport.Priority.NORMAL);
			UtilityClass.LogE("[cmd:launchCatalogItem Parser]", "Error -->" + e.getMessage());
			cmd = null;
		}
		return cmd;
	}

	/**
	 * Only the url is read. It is made absolute, and cmd is left unchanged when the url is absent.
	 */
	public static Command get_openURL_Cmd_Params(Context context, Command cmd, String cmd_txt) {
		try {

			JSONObject json = new JSONObject(cmd_txt);
			String url = json.optString("url");

			if (!UtilityClass.IsNullOrEmpty(url))
				cmd.setUrl(NavigationsUtilityClass._Url_Abs(context, url));
		} catch (Throwable e) {
			CMAP_Application.__SendCrashReport(e, CrashReport.Priority.NORMAL);
			UtilityClass.LogE("[cmd:openUrl Parser]", "Error -->" + e.getMessage());
			cmd = null;
		}
		return cmd;
	}

	/**
	 * A new Email is set before parsing, so a returned cmd always carries one. For example,
	 * "to":"a@x" gives ["a@x"] and "to":["a@x","b@x"] gives both addresses. Keys that are absent
	 * leave those fields unset.
	 */
	public static Command get_Email_Cmd_Params(Context context, Command cmd, String cmd_txt) {
		try {
			cmd.setmEmail(new Email());
			JSONObject json = new JSONObject(cmd_txt);
			if (json.has("to"))
				cmd.getmEmail().setmTo(new JSONArrayDTOComplex().retrieveDataString(json, "to").dataArray());
			if (json.has("cc"))
				cmd.getmEmail().setmCc(new JSONArrayDTOComplex().retrieveDataString(json, "cc").dataArray());
			if (json.has("bcc"))
				cmd.getmEmail().setmBcc(new JSONArrayDTOComplex().retrieveDataString(json, "bcc").dataArray());
			if (json.has("subject")) {
				String subject = json.getString("subject");
				cmd.getmEmail().setmSubject(subject);
			}
			if (json.has("body")) {
				String body = json.getString("body");
				cmd.getmEmail().setmBody(body);
			}
			if (json.has("attachedFiles"))
				getAttachments(context, cmd, json);

		} catch (Throwable e) {
			CMAP_Application.__SendCrashReport(e, CrashReport.Priority.NORMAL);
			UtilityClass.LogE("[cmd:sendEmail Parser]", "Error -->" + e.getMessage());
			cmd = null;
		}
		return cmd;
	}

	/**
	 * Maps each absolute url to a file name, taken from "name" or else from the url. Entries
	 * without "url" are skipped, and a repeated url keeps the last name.
	 */
	private static void getAttachments(final Context context, final Command cmd, JSONObject json) {
		cmd.getmEmail().setmFileList(new HashMap<String, String>());
		JSONArrayDTO dto = new JSONArrayDTO() {
			public void execute(JSONObject file) {
				if (file.has("url")) {
					String url = file.optString("url");
					cmd.getmEmail().getmFileList().put(NavigationsUtilityClass._Url_Abs(context, url), file.has("name") ? file.optString("name") : UtilityClass.getResourceNameFromUrl(url, null));
				}
			}
		};
		dto.retrieveDataObject(json, "attachedFiles");
		// success is false only when "attachedFiles" cannot be read as an array of objects or as a
		// single object. An array with a non-object element also ends false, keeping the entries
		// added before it.
		cmd.setHasEmailAttachement(dto.success);
	}

	/**
	 * Collects the strings handed over by JSONArrayDTO so they can be returned as an array.
	 */
	static class JSONArrayDTOComplex {
		private ArrayList<String> dataList = new ArrayList<String>();

		public String[] dataArray() {
			return dataList.toArray(new String[dataList.size()]);
		}

		public JSONArrayDTOComplex retrieveDataString(JSONObject json, String key) {
			new JSONArrayDTO() {
				@Override
				public void execute(String data) {
					dataList.add(data);
				}
			}.retrieveDataString(json, key);
			return this;
		}
	}

	/**
	 * Callers override the execute overload that matches the retrieve method they call. success is
	 * changed only by retrieveDataObject.
	 */
	static class JSONArrayDTO {
		public boolean success = true;

		public void execute(JSONObject object) {
		}

		public void execute(String data) {
		}

		/**
		 * An array passes each element to execute(String). Any other value fails getJSONArray and
		 * is passed once as a string. For example, "id":7 gives execute("7").
		 */
		public void retrieveDataString(JSONObject json, String key) {
			try {
				JSONArray array = json.getJSONArray(key);
				for (int j = 0; j < array.length(); j++) {
					String data = array.optString(j);
					execute(data);
				}
			} catch (JSONException e) {
				// A missing key sends the text "null" to execute, which is why the email fields
				// check has() first.
				String data = json.optString(key, "null");
				execute(data);
			}
		}

		public void retrieveDataObject(JSONObject json, String key) {
			try {
				JSONArray array = json.getJSONArray(key);
				for (int i = 0; i < array.length(); i++) {
					JSONObject object = array.getJSONObject(i);
					execute(object);
				}
			} catch (JSONException e) {
				try {
					JSONObject object = json.getJSONObject(key);
					execute(object);
				} catch (JSONException e1) {
					success = false;
				}
			}
		}
	}

	/**
	 * Starts from "querystring" and appends key=value for each entry in "params", with values not
	 * URL-encoded. For example, "a=1" with {"b":"2"} gives "a=1&b=2". The phone fields are copied
	 * only when present.
	 */
	private static void getJsonParams(Command cmd, JSONObject json) {
		String params = json.optString("querystring");
		JSONObject cmd_params = json.optJSONObject("params");
		// An empty params object has no names at all.
		if (cmd_params != null && cmd_params.length() > 0) {
			JSONArray cmd_params_names = cmd_params.names();
			for (int i = 0; i < cmd_params_names.length(); i++) {
				String key = cmd_params_names.optString(i);
				String value = cmd_params.optString(key);
				_VerifyDeviceParameters(cmd, value);
				params = new StringBuilder().append(params).append(addqrSeparator(params, i) ? "&" : "").append(key).append("=").append(value).toString();
			}
		}
		cmd.setQueryString(params.trim());
		if (json.has("phonenumber"))
			cmd.mPhoneNumber = json.optString("phonenumber");
		if (json.has("confirmphonenumber"))
			cmd.confirmPhoneNumber = UtilityClass._StringToBoolean(json.optString("confirmphonenumber"), false);
		if (json.has("phonetocall"))
			cmd.mPhoneToCall = json.optString("phonetocall");
	}

	/**
	 * From i=1 on, a separator is always added. At i=0 it is added only when the existing string
	 * is non-empty and does not already end in "&". For example, "" plus b=2 gives "b=2", and
	 * "a=1&" plus b=2 gives "a=1&b=2".
	 */
	private static boolean addqrSeparator(String qr, int i) {
		return i > 0 ? true : i == 0 ? !(UtilityClass.IsNullOrEmpty(qr) || qr.endsWith("&")) : false;
	}

	/**
	 * Flags are only ever set to true here, never reset, so a token in any one value marks the
	 * command.
	 */
	private static void _VerifyDeviceParameters(Command cmd, String value) {
		if (value.contains(WebCommands_Parser.lat) || value.contains(WebCommands_Parser.longit) || value.contains(WebCommands_Parser.accuracy) || value.contains(WebCommands_Parser.altitude))
			cmd.hasLocationParameter = true;
		if (value.contains(WebCommands_Parser.phNum))
			cmd.hasPhoneNumberParameter = true;
		if (value.contains(WebCommands_Parser.mID) || value.contains(WebCommands_Parser.mLocal))
			cmd.hasDeviceSettingsParameter = true;
	}

	/**
	 * Splits on "&", cuts each pair at its first "=", and URL-decodes both sides as UTF-8. For
	 * example, "a=1&b=x%20y" gives (a,"1") and (b,"x y"). Empty input gives an empty list.
	 */
	public static ArrayList<NameValuePair> _QueryToNameValuePair(String q) {
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		try {
			if (!UtilityClass.IsNullOrEmpty(q)) {
				String[] pairs = q.split("&");
				for (String pair : pairs) {
					int idx = pair.indexOf("=");
					params.add(new NameValuePair(URLDecoder.decode(pair.substring(0, idx), "UTF-8"), URLDecoder.decode(pair.substring(idx + 1), "UTF-8")));
				}
			}
		} catch (UnsupportedEncodingException e) {
			Log.e(e.getMessage(), "Cammande JSON Parser");
		}
		return params;
	}

	/**
	 * Uses the same splitting and decoding as _QueryToNameValuePair, but returns null for empty
	 * input or when a checked exception is caught. A repeated name keeps its last value, because
	 * put overwrites.
	 */
	public static JSONObject _QueryToJsonObject(String q) {
		try {
			if (!UtilityClass.IsNullOrEmpty(q)) {
				JSONObject object = new JSONObject();
				String[] pairs = q.split("&");
				for (String pair : pairs) {
					int idx = pair.indexOf("=");
					object.put(URLDecoder.decode(pair.substring(0, idx), "UTF-8"), URLDecoder.decode(pair.substring(idx + 1), "UTF-8"));
				}
				return object;
			}

		} catch (UnsupportedEncodingException e) {
			Log.e(e.getMessage(), "Cammande JSON Parser");
		} catch (JSONException e) {
			Log.e(e.getMessage(), "Cammande JSON Parser");
		}
		return null;
	}
}
