/*
 * Runs the app's HTTP requests on background threads, turns each server reply into a short status
 * string such as "XML_OK", "CONN_KO" or "SESSION", and posts it to an Android Handler. It also
 * copies cookies between the WebView CookieManager and the HTTP client's cookie store.
 * performOnBackgroundThread stores the context in the shared static mContext and then calls either
 * the catalog path or openConnection; openConnection picks GET or POST by whether a body is given.
 * HttpGet_Res and HttpPost_Res dispatch on the Module name to parser-backed handlers, and some of
 * these chain further requests (Connection → Settings → Languages → Language). A reply containing
 * "cmd:authenticate" sends control to _ManageSession, which restarts StartManager only while a
 * shared flag allows it.
 */
package mc.bluewave.cmap.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.TextView;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpCookie;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import mc.bluewave.cmap.R;
import mc.bluewave.cmap.activities.CMAP_Application;
import mc.bluewave.cmap.activities.StartManager;
import mc.bluewave.cmap.dal.Items_Helper;
import mc.bluewave.cmap.dal.Preferences;
import mc.bluewave.cmap.models.Command;
import mc.bluewave.cmap.models.Item;
import mc.bluewave.cmap.models.MultipartFileEntity;
import mc.bluewave.cmap.models.NameValuePair;
import mc.bluewave.cmap.parsers.Account_Parser;
import mc.bluewave.cmap.parsers.CatalogItems_Parser;
import mc.bluewave.cmap.parsers.Configuration_Parser;
import mc.bluewave.cmap.parsers.DocumentNotifications_Parser;
import mc.bluewave.cmap.parsers.Languages_Parser;
import mc.bluewave.cmap.parsers.Licenses_Parser;
import mc.bluewave.cmap.parsers.LocationPoints_Parser;
import mc.bluewave.cmap.parsers.Messages_Parser;
import mc.bluewave.cmap.parsers.Preferences_Parser;
import mc.bluewave.cmap.parsers.PushCount_Parser;
import mc.bluewave.cmap.parsers.SQLVCriterion_Parser;
import mc.bluewave.cmap.parsers.ServerError_Parser;
import mc.bluewave.cmap.parsers.TagRules_Parser;
import mc.bluewave.cmap.parsers.WebCommands_Parser;
import mc.bluewave.cmap.tools.gcm.GCMRegistrar;
import mc.bluewave.cmap.tools.http.CmapHttpClient;
import mc.bluewave.cmap.tools.http.DefaultRetryPolicy;
import mc.bluewave.cmap.tools.http.DownloadRequest;
import mc.bluewave.cmap.tools.http.DownloadStatusListener;
import mc.bluewave.cmap.ui.dialog.LoadingDialog;
import mc.bluewave.cmap.ui.pulltorefreshview.PullToRefreshScrollView;

/**
 * Every member is static, so all callers share mContext, mProgress and mScroll.
 */
public class RemoteUtilityClass {

    /**
     * Set by performOnBackgroundThread, SaveFile and getDocumentsNotifsCounts, and read on worker
     * threads by the parsers, Preferences and session code. A later call replaces the value that
     * requests already running will see.
     */
    private static Context mContext;

    /**
     * Held between getDocumentsNotifsCounts and mHandlerDocumentsNotifications, which dismisses or
     * completes them and then clears the references.
     */
    private static LoadingDialog mProgress;
    private static PullToRefreshScrollView mScroll;

    /**
     * Shared by the requests whose result is not acted on (password policy, logout, notification
     * count); it only logs the status. It is built with the no-argument Handler constructor, so it
     * is bound to the looper of whichever thread first initializes this class.
     */
    private static final Handler mRequestHandler = new Handler() {
        public void handleMessage(Message msg) {
            String response = msg.getData().getString("RESPONSE");
            UtilityClass.Log("[response]", "" + response, Log.DEBUG);
        }
    };

    private static final Handler mHandlerDocumentsNotifications = new Handler() {

        public void handleMessage(Message msg) {
            String res = msg.getData().getString("RESPONSE");
            UtilityClass.Log("[Documents Notifications Response]", "" + res, Log.VERBOSE);

            // The references are nulled after use, so a second reply for the same screen finds
            // nothing left to dismiss.
            if (mProgress != null && mProgress.isShowing()) {
                mProgress.dismiss();
                mProgress = null;
            }
            if (mScroll != null && mScroll.isRefreshing()) {
                mScroll.onRefreshComplete();
                mScroll = null;
            }
        }
    };

    /**
     * Clears both the HTTP client's state and the WebView cookies. Only the cookie reset uses the
     * context.
     */
    public static void ResetRequestManagers(Context cxt) {
        ResetHttpClient(cxt);
        ResetCookiesManager(cxt);
    }

    public static void ResetHttpClient(Context cxt) {
        CmapHttpClient.clearHttpClient();
        UtilityClass.Log("[HttpClient]", "CLEAR ALL", Log.ERROR);
    }

    public static void ResetCookiesManager(Context cxt) {
        // The CookieSyncManager must be created before getInstance is called; sync then flushes
        // the removal to storage.
        CookieSyncManager.createInstance(cxt);
        CookieManager.getInstance().removeAllCookie();
        CookieSyncManager.getInstance().sync();
        UtilityClass.Log("[Cookies Manager]", "CLEAR ALL", Log.ERROR);
    }

    /**
     * Returns true only when there is an active network that reports both available and connected.
     * A null active network gives false.
     */
    public static boolean isInternetOn(Context cxt) {
        boolean isConnectedAtAll = false;
        ConnectivityManager conMgr = (ConnectivityManager) cxt.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = conMgr.getActiveNetworkInfo();
        if (info != null) {
            boolean isAvailable = info.isAvailable();
            isConnectedAtAll = info.isConnected();
            isConnectedAtAll = isConnectedAtAll && isAvailable;
        }
        return isConnectedAtAll;
    }

    /**
     * Every handler in this class reads the value under "RESPONSE". A null handler throws inside
     * the try, the exception is only logged, and nothing is delivered.
     */
    public static void sendResult(Handler handler, String result) {
        try {
            Message message = handler.obtainMessage();
            Bundle bundle = new Bundle();
            bundle.putString("RESPONSE", result);
            message.setData(bundle);
            handler.sendMessage(message);
        } catch (NullPointerException e) {
            Log.v("[Error]", "", e);
        } catch (Exception e) {
            Log.v("[Error]", "", e);
        }
    }

    /**
     * Copies every cookie in CmapHttpClient's store into the WebView CookieManager under that
     * cookie's domain, and returns them joined. For example, cookies A=1 and B=2 give "A=1;B=2;".
     * An empty store returns "" and skips the sync. An exception ends the loop and returns what
     * was joined so far.
     */
    public static String _SyncCookieManager(Context cxt) {
        String Cookies = "";
        try {
            CookieSyncManager.createInstance(cxt);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);

            List<HttpCookie> cookies = CmapHttpClient.getCookieStore().getCookies();
            if (cookies != null && !cookies.isEmpty()) {
                for (HttpCookie cookie : cookies) {
                    String cookieString = cookie.getName() + "=" + cookie.getValue() + ";";
                    UtilityClass.Log("[COOKIE]", cookie.getName(), Log.ERROR);
                    Cookies += cookieString;
                    cookieManager.setCookie(cookie.getDomain(), cookieString);
                }
                CookieSyncManager.getInstance().sync();
            }

        } catch (Exception e) {
            Log.e("Cookie", "Error", e);
        }
        return Cookies;
    }

    public static void saveWebCookie(Context cxt, Preferences prefs) {
        String Cookies = _SyncCookieManager(cxt);
        if (!UtilityClass.IsNullOrEmpty(Cookies)) {
            // The cookies were just copied into the WebView and are now removed from it again, so
            // the preference holds the only lasting copy.
            RemoteUtilityClass.ResetCookiesManager(cxt);
            if (prefs == null)
                prefs = new Preferences(cxt);
            prefs.setSessionCookie(Cookies);
        }
    }

    /**
     * Moves cookies the other way: it parses either the given "name=value;…" string or the
     * WebView's cookies for EnvBaseUrl, adds each to the HTTP client's store under EnvBaseUrl, and
     * returns them re-joined. For example, " SID=a=b; lang=en" gives "SID=a=b;lang=en;", because
     * the split limit of 2 keeps later '=' signs in the value.
     */
    public static String _SyncHttpClientCookies(Context cxt, String original_cookie) {

        String Cookies = original_cookie;
        String SetCookies[], keyValue[];
        try {
            // The return value is discarded, so only side effects of getDomain count here.
            if (UtilityClass.IsNullOrEmpty(CMAP_Application.EnvBaseUrl)) {
                Preferences prefs = new Preferences(cxt);
                prefs.getDomain();
            }

            if (!UtilityClass.IsNullOrEmpty(original_cookie))
                SetCookies = original_cookie.split(";");
            else {
                CookieSyncManager.createInstance(cxt);
                CookieManager cookieManager = CookieManager.getInstance();
                final String url = CMAP_Application.EnvBaseUrl;
                // CookieManager.getCookie returns null when the URL has no cookies. The split then
                // throws, and the method returns original_cookie unchanged.
                SetCookies = cookieManager.getCookie(url).split(";");
            }

            Cookies = "";
            for (String SetCookie : SetCookies) {
                keyValue = SetCookie.split("=", 2);
                // trim removes only characters up to U+0020, so non-breaking spaces (U+00A0) are
                // stripped separately.
                String propKey = keyValue[0].trim().replaceAll("[\\u00A0]", "");
                String propValue = (keyValue.length > 1) ? keyValue[1].trim().replaceAll("[\\u00A0]", "") : "";
                UtilityClass.Log("[COOKIE]", propKey, Log.ERROR);
                // An empty or invalid name makes this constructor throw. This ends the loop:
                // cookies already added stay in the store, and the partial string is returned.
                HttpCookie cookie = new HttpCookie(propKey, propValue);
                cookie.setDomain(CMAP_Application.EnvBaseUrl);
                CmapHttpClient.addCookie(cookie, new URI(CMAP_Application.EnvBaseUrl));
                Cookies += cookie.getName() + "=" + cookie.getValue() + ";";
            }
        } catch (Exception e) {
        }
        return Cookies;
    }

    public static String getDomainName(String url) throws URISyntaxException {
        URI uri = new URI(url);
        String domain = uri.getHost();
        return domain.startsWith("www.") ? domain.substring(4) : domain;
    }

    /**
     * Reads the WebView cookies for the URL's domain, or for EnvBaseUrl when url is empty, and
     * returns them in the same "name=value;" form. Unlike _SyncHttpClientCookies, it leaves the
     * HTTP client's store untouched. If anything fails, including when there are no cookies, it
     * returns what was built so far, possibly "".
     */
    public static String gethttpCookies(Context cxt, String url) {
        String Cookies = "";

        String SetCookies[], keyValue[];
        try {
            if (UtilityClass.IsNullOrEmpty(CMAP_Application.EnvBaseUrl)) {
                Preferences prefs = new Preferences(cxt);
                prefs.getDomain();
            }
            String domain = (UtilityClass.IsNullOrEmpty(url)) ? CMAP_Application.EnvBaseUrl : getDomainName(url);
            CookieSyncManager.createInstance(cxt);
            CookieManager cookieManager = CookieManager.getInstance();
            SetCookies = cookieManager.getCookie(domain).split(";");
            for (String SetCookie : SetCookies) {
                keyValue = SetCookie.split("=", 2);
                String propKey = keyValue[0].trim().replaceAll("[\\u00A0]", "");
                String propValue = (keyValue.length > 1) ? keyValue[1].trim().replaceAll("[\\u00A0]", "") : "";
                HttpCookie cookie = new HttpCookie(propKey, propValue);
                cookie.setDomain(domain);
                Cookies += cookie.getName() + "=" + cookie.getValue() + ";";
            }
        } catch (Exception e) {
        }
        return Cookies;
    }

    public static RequestBody FormBody(String Module, ArrayList<NameValuePair> Form) {
        return CmapHttpClient.formRequstBody(addExtraFormValues(Module, Form));
    }

    /**
     * Appends entries to the caller's list in place. When mContext is null, the list is returned
     * unchanged, even if it is null. Connection and PushToken get the user language, only
     * non-public Connection gets the push token, and every module gets the form token. A null
     * Module throws before the token is added; the exception is swallowed, and the list goes out
     * without extras.
     */
    private static ArrayList<NameValuePair> addExtraFormValues(final String Module, ArrayList<NameValuePair> Form) {
        try {
            if (mContext == null) return Form;
            if (Form == null) Form = new ArrayList<NameValuePair>();

            Preferences prefs = new Preferences(mContext);
            // The return values are discarded; addUserLanguage and addFormTokens then read
            // CMAP_Application.LN and config.
            prefs.getAdminConfig();
            prefs.getLanguage();

            if (Module.equalsIgnoreCase("Connection") || Module.equalsIgnoreCase("PushToken")) {

                addUserLanguage(Form);

                if (!LoginUtilityClass.IsUserPublic() && Module.equalsIgnoreCase("Connection"))
                    addUserPushToken(Form);
            }

            addFormTokens(Form);

        } catch (ExceptionInInitializerError e) {
        } catch (Exception exc) {
        }

        return Form;
    }

    /**
     * Adds the token only when the device is registered on the server and a registration id
     * exists.
     */
    private static void addUserPushToken(ArrayList<NameValuePair> parameters) {
        try {
            if (GCMRegistrar.isRegisteredOnServer(mContext) && !UtilityClass.IsNullOrEmpty(CMAP_Application.REGISTRATION_ID))
                parameters.add(new NameValuePair("mobilitypushtoken", CMAP_Application.REGISTRATION_ID));
        } catch (Exception e) {

        }
    }

    /**
     * If config is null, the exception is swallowed and no token pair is added.
     */
    private static void addFormTokens(ArrayList<NameValuePair> parameters) {
        try {
            String formKey = CMAP_Application.config.getFormTokenName();
            String formValue = CMAP_Application.config.getFormTokenValue();
            parameters.add(new NameValuePair(formKey, formValue));
        } catch (Exception e) {
        }
    }

    private static void addUserLanguage(ArrayList<NameValuePair> parameters) {
        try {
            String CCO_ID = CMAP_Application.LN.getCCO_ID();
            if (!UtilityClass.IsNullOrEmpty(CCO_ID))
                parameters.add(new NameValuePair("userLanguage", CCO_ID));
        } catch (Exception e) {
        }
    }

    /**
     * The context must be an Activity whose layout has R.id.splashtext, otherwise the cast or
     * findViewById fails. Each call appends again, so two calls show "… 2% 2%". The parameter
     * shadows the static field.
     */
    private static void setLoadingText(Context mContext) {

        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TextView loading_text = (TextView) ((Activity) mContext).findViewById(R.id.splashtext);
                loading_text.setText(loading_text.getText() + " 2%");
            }
        });

    }

    /**
     * Runs on the worker thread started by performOnBackgroundThread. When offline it reports
     * "CONN_KO". With a URL, it fetches the catalog. With a null URL, it replays cached offline
     * items, or reports "Download_OK" at once when there are none.
     */
    private static void setCatalogItemRequest(final String url, final Handler mHandler) {
        if (isInternetOn(mContext)) {
            setLoadingText(mContext);
            NavigationsUtilityClass mWT = new NavigationsUtilityClass(mContext);
            if (url != null) {
                // This starts a separate thread through performOnBackgroundThread with
                // mRequestHandler. That thread runs alongside the catalog fetch, and its result is
                // only logged.
                getPassWordPolicy(mContext);
                GetCatalogItems(url, mHandler, mWT);
            } else {
                ArrayList<Item> mOffLineList = new Items_Helper(mContext).getOffLineItems(null);
                if (mOffLineList == null)
                    sendResult(mHandler, "Download_OK");
                else
                    mWT.LoadCacheItems(mHandler, mOffLineList, "Download_OK");
            }
        } else
            sendResult(mHandler, "CONN_KO");
    }


    /**
     * Entry point for most requests. It records the context for the static helpers, then starts
     * and returns the worker thread, so callers can join or interrupt it.
     */
    public static Thread performOnBackgroundThread(
            Context cxt, final Handler mHandler, final String Module, final String Url, final RequestBody requestBody, final String FocusPostName, final String FocusPostValue) {
        mContext = cxt;
        // Drops messages still queued on this handler from an earlier request. A result that an
        // older, still-running thread sends after this line is still delivered.
        mHandler.removeCallbacksAndMessages(null);

        final Thread t = new Thread() {

            @Override
            public void run() {

                if (Module.equalsIgnoreCase("CatalogItems"))
                    setCatalogItemRequest(Url, mHandler);
                else
                    openConnection(mHandler, Module, Url, requestBody, FocusPostName, FocusPostValue);
            }
        };
        t.start();
        return t;
    }

    /**
     * Does nothing for a null handler. A non-null body means POST, otherwise GET. Note that
     * HttpGet_Res takes the URL before the module.
     */
    public static void openConnection(Handler Handler, String Module, String Url, RequestBody requestBody, String FocusPostName, String FocusPostValue) {
        if (Handler != null) {
            if (isInternetOn(mContext)) {
                if (requestBody != null)
                    sendResult(Handler, HttpPost_Res(Handler, Module, Url, requestBody, FocusPostName, FocusPostValue));
                else
                    sendResult(Handler, HttpGet_Res(Handler, Url, Module));
            } else
                sendResult(Handler, "CONN_KO");
        }
    }

    /**
     * Follows the same checks as HttpGet_Res, but a good body goes to CatalogItems_Parser, which
     * reports to the handler itself. Every other outcome, including any exception, sends a status
     * directly.
     */
    private static void GetCatalogItems(String url, Handler Handler, NavigationsUtilityClass web_tools) {
        ServerError_Parser err_post;
        try {
            String res = CmapHttpClient.getStringResponse(url, null);
            UtilityClass.Log("[HTTP_GET]", ": " + res, Log.DEBUG);
            if (!UtilityClass.IsNullOrEmpty(res)) {
                if (IS_CMD_AUTHENTICATE(res, Handler)) sendResult(Handler, "SESSION");
                else if (UtilityClass.isXmlError(res)) {
                    err_post = new ServerError_Parser(mContext, res);
                    sendResult(Handler, (UtilityClass.IsNullOrEmpty(err_post.getERROR_DESC())) ? "CONN_KO" : "Server-Error");
                } else
                    new CatalogItems_Parser(mContext, web_tools, Handler).parseItems(res);
            } else sendResult(Handler, "CONN_KO");

        } catch (Exception exc) {
            sendResult(Handler, "CONN_KO");
        }

    }


    /**
     * Matches the substring "cmd:authenticate" anywhere in the body. When it matches, it also
     * starts session handling through _ManageSession, so calling it is not a pure test.
     */
    private static boolean IS_CMD_AUTHENTICATE(String res, Handler handler) {
        boolean expired = false;
        if (res.contains("cmd:authenticate")) {
            UtilityClass.Log("", "Session expired", Log.ERROR);
            _ManageSession(handler);
            expired = true;
        }
        return expired;
    }

    /**
     * The parser is built only for its effect. The result is always "XML_OK", and the handler is
     * unused.
     */
    private static String setCountriesResponse(String get_res, Handler mHandler) {
        UtilityClass.Log("[Licenses]", "loading...", Log.DEBUG);
        new Licenses_Parser(get_res, mContext);
        UtilityClass.Log("[Licenses]", "finish", Log.DEBUG);
        return "XML_OK";
    }

    /**
     * The HTTP client's cookies are copied into the WebView before parsing. When the parser
     * returns "_LabelList", the labels are fetched and that fetch's status is returned instead; it
     * is "XML_OK" when the Language GET succeeds.
     */
    private static String setConfigResponse(String get_res, Handler mHandler) {
        //save session cookies
        _SyncCookieManager(mContext);

        UtilityClass.Log("[App Config]", "loading...", Log.DEBUG);
        String _parseResponse = new Configuration_Parser().run(get_res, mContext);
        UtilityClass.Log("[App Config]", "finish", Log.DEBUG);
        if (_parseResponse.equals("_LabelList"))
            _parseResponse = getMessagesRequest(mHandler);
        return _parseResponse;
    }

    private static String setLanguageResponse(String get_res, Handler mHandler) {
        UtilityClass.Log("[Language]", "loading...", Log.DEBUG);
        new Messages_Parser(get_res, mContext);
        UtilityClass.Log("[Language]", "finish", Log.DEBUG);
        return "XML_OK";
    }

    /**
     * Always returns "AUTH_OK"; the status of the label fetch is discarded. The fetch runs after
     * an upgrade, when a catalog refresh is flagged, or when labels were never loaded.
     */
    private static String setLanguageListResponse(String get_res, Handler mHandler) {
        UtilityClass.Log("[Language List]", "loading...", Log.DEBUG);
        new Languages_Parser(get_res, mContext);
        UtilityClass.Log("[Language List]", "finish", Log.DEBUG);
        Preferences prefs = new Preferences(mContext);
        if (CMAP_Application.AppisUpgrade || CMAP_Application.Refresh_xml_catalogItem || !prefs.isLN_Loaded())
            getMessagesRequest(mHandler);
        return "AUTH_OK";
    }

    /**
     * Chains into the Languages GET and returns its status, so a successful Settings reply ends as
     * "AUTH_OK".
     */
    private static String setSettingsResponse(String get_res, Handler mHandler) {
        UtilityClass.Log("[XML Preferences]", "looding...", Log.DEBUG);
        new Preferences_Parser(get_res, mContext);
        UtilityClass.Log("[XML Preferences]", "finish", Log.DEBUG);
        return HttpGet_Res(mHandler, CMAP_Application.LN_PARAM_URL, "Languages");
    }

    /**
     * When reached through HttpGet_Res, get_res is never empty, so the parser always runs there.
     */
    private static String setNotificationCountResponse(String get_res, Handler mHandler) {
        if (!UtilityClass.IsNullOrEmpty(get_res))
            new DocumentNotifications_Parser(mContext, get_res);
        return "Notif_Count_OK";
    }

    /**
     * Stores the normalized body in the shared application field before persisting it.
     */
    private static String setPWS_PolicyResponse(String get_res, Handler mHandler) {
        CMAP_Application.PASSWORD_SECURITY_POLICY = UtilityClass.normalizeString(get_res);
        new Preferences(mContext).setPassWordSecurityPolicy();
        return "PWS_Policy_OK";
    }

    private static String setUserTagsResponse(String get_res, Handler mHandler) {
        new TagRules_Parser(get_res, mContext);
        return "User_Tags_OK";
    }

    /**
     * Checks run in this order: empty body → "CONN_KO", session expiry → "SESSION", XML error →
     * "Server-Error" (or "CONN_KO" when the error has no description), then dispatch on Module
     * ignoring case. An unknown Module leaves "CONN_KO". Each branch assigns result last, so an
     * exception in a parser also leaves "CONN_KO".
     */
    public static String HttpGet_Res(final Handler mHandler, String url, final String Module) {

        String result = "CONN_KO";

        try {
            String res = CmapHttpClient.getStringResponse(url, null);
            UtilityClass.Log("[HTTP_GET]", ": " + res, Log.DEBUG);
            if (!UtilityClass.IsNullOrEmpty(res)) {

                if (IS_CMD_AUTHENTICATE(res, mHandler))
                    result = "SESSION";

                else if (UtilityClass.isXmlError(res)) {
                    ServerError_Parser err_post = new ServerError_Parser(mContext, res);
                    result = (UtilityClass.IsNullOrEmpty(err_post.getERROR_DESC())) ? "CONN_KO" : "Server-Error";
                } else if (Module.equalsIgnoreCase("Countries"))
                    result = setCountriesResponse(res, mHandler);

                else if (Module.equalsIgnoreCase("Config"))
                    result = setConfigResponse(res, mHandler);

                else if (Module.equalsIgnoreCase("Language"))
                    result = setLanguageResponse(res, mHandler);

                else if (Module.equalsIgnoreCase("Languages"))
                    result = setLanguageListResponse(res, mHandler);

                else if (Module.equalsIgnoreCase("Settings"))
                    result = setSettingsResponse(res, mHandler);

                else if (Module.equalsIgnoreCase("LogOut")) {
                    UtilityClass.LogD("[Log Out]", "OK");
                    result = "LogOut_OK";

                } else if (Module.equalsIgnoreCase("AllGeoData")) {
                    UtilityClass.LogD("[GeoLocations]", "OK");
                    result = new LocationPoints_Parser().parseAllGeoData(mContext, res);

                } else if (Module.equalsIgnoreCase("GeoLocations")) {
                    UtilityClass.LogD("[GeoLocations]", "OK");
                    result = new LocationPoints_Parser().parsePlaces(mContext, res);

                } else if (Module.equalsIgnoreCase("Notif_Count")) {
                    new PushCount_Parser(mContext, res);
                    result = "Notif_Count_OK";

                } else if (Module.equalsIgnoreCase("Docs_Notifs_Counts"))
                    result = setNotificationCountResponse(res, mHandler);

                else if (Module.equalsIgnoreCase("Pws_Policy"))
                    result = setPWS_PolicyResponse(res, mHandler);
            } else
                result = "CONN_KO";
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Rebuilds the shared label URL and fetches it as the Language module. Any old query is cut
     * off first, so repeated calls don't stack parameters. For example, "…/labels?Language=2" with
     * ID 5 becomes "…/labels?Language=5", and an empty ID leaves "…/labels".
     */
    private static String getMessagesRequest(Handler mHandler) {
        String result = "CONN_KO";
        try {
            int query_index = CMAP_Application.APPLI_LAUNGUAGE_URL.indexOf("?");
            if (query_index > -1)
                CMAP_Application.APPLI_LAUNGUAGE_URL = CMAP_Application.APPLI_LAUNGUAGE_URL.substring(0, query_index);

            // The return value is discarded; CMAP_Application.LN is read right after.
            new Preferences(mContext).getLanguage();
            String LAN_ID = CMAP_Application.LN.getID();
            if (LAN_ID != null && !LAN_ID.equals(""))
                CMAP_Application.APPLI_LAUNGUAGE_URL += "?Language=" + LAN_ID;

            UtilityClass.Log("[Messages Url]", "" + CMAP_Application.APPLI_LAUNGUAGE_URL, Log.VERBOSE);
            result = HttpGet_Res(mHandler, CMAP_Application.APPLI_LAUNGUAGE_URL, "Language");
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Checks run in this order: session marker, XML error (always "CONN_KO" while cached documents
     * load), ChangePass, then module dispatch. Cmd:Media, Cmd:PostData and Cmd:QR_Scanner all
     * yield "Post_OK". Other modules not listed, and any exception, leave "CONN_KO".
     */
    public static String HttpPost_Res(final Handler mHandler, final String Module, String url, RequestBody requestBody, String FocusPostName, String FocusPostValue) {

        String result = "CONN_KO";
        ServerError_Parser err_post;

        try {
            String res = CmapHttpClient.getStringResponse(url, requestBody);
            UtilityClass.Log("[HTTP_POST]", ": " + res, Log.DEBUG);
            if (!UtilityClass.IsNullOrEmpty(res)) {

                if (res.contains("cmd:authenticate"))
                    result = HandlePostCmdAuthenticate(Module, mHandler);

                else if (UtilityClass.isXmlError(res)) {

                    if (!CMAP_Application.OnLoadCacheDocuments) {
                        err_post = new ServerError_Parser(mContext, res);
                        result = (UtilityClass.IsNullOrEmpty(err_post.getERROR_DESC())) ? "CONN_KO" : "Server-Error";
                    } else
                        result = "CONN_KO";
                } else if (res.contains("OK") && Module.equalsIgnoreCase("ChangePass"))
                    result = "OK";

                else if (!Module.equalsIgnoreCase("Cmd:Media") && !Module.equalsIgnoreCase("Cmd:PostData") && !Module.equalsIgnoreCase("Cmd:QR_Scanner")) {

                    if (Module.equalsIgnoreCase("PushToken"))
                        result = "GCM_OK";

                    else if (Module.equalsIgnoreCase("Push_Notifs"))
                        result = "PUSH_OK";

                    else if (Module.equalsIgnoreCase("Report"))
                        result = (res.trim().equals("<CriterionList/>")) ? "END_REPORT" : (CMAP_Application.OnLoadCacheDocuments ? "DO-NOT-LOAD" : new SQLVCriterion_Parser().getCriterion(res));

                    else if (Module.equalsIgnoreCase("Connection"))
                        result = HandleAutheticationPost(res, mHandler);

                    else if (Module.equalsIgnoreCase("Settings"))
                        result = _CheckUpdateLN(mHandler, FocusPostName, FocusPostValue);

                    else if (Module.equalsIgnoreCase("User_Tag"))
                        result = setUserTagsResponse(res, mHandler);

                } else
                    result = "Post_OK";

            } else {
                // An empty body still runs TagRules_Parser for User_Tag; every other module stays
                // "CONN_KO".
                if (Module.equalsIgnoreCase("User_Tag"))
                    result = setUserTagsResponse(res, mHandler);
            }

        } catch (Exception e) {
        }
        return result;
    }

    /**
     * The success flag is set before parsing, so it stays true even if Account_Parser throws;
     * HttpPost_Res then returns "CONN_KO". When a refresh is due, public users get the Languages
     * GET, and others get the Settings GET, which chains to Languages.
     */
    private static String HandleAutheticationPost(String post_res, Handler mHandler) {

        CMAP_Application.authenticationSuccess = true;

        UtilityClass.Log("[XML USER Settings]", "looding...", Log.INFO);
        new Account_Parser(post_res, mContext);
        UtilityClass.Log("[XML USER Settings]", "finish", Log.INFO);

        return _ShouldRefreshUserSettings() ? (LoginUtilityClass.IsUserPublic() ? HttpGet_Res(mHandler, CMAP_Application.LN_PARAM_URL, "Languages") : HttpGet_Res(mHandler, CMAP_Application.PARAM_URL, "Settings")) : "AUTH_OK";

    }

    /**
     * While cached documents load, the result is always "CONN_KO". Otherwise PushToken gives
     * "CONN_KO", Connection reopens authentication and gives "LOGIN-WEB", and any other module
     * starts session restore and gives "SESSION".
     */
    private static String HandlePostCmdAuthenticate(String Module, Handler mHandler) {

        String result;
        UtilityClass.Log("[Session expired!]", "Redirect", Log.ERROR);
        if (!CMAP_Application.OnLoadCacheDocuments) {
            //ignore session expired for push token registration
            if (Module.equalsIgnoreCase("PushToken"))
                result = "CONN_KO";

            else if (Module.equalsIgnoreCase("Connection")) {
                UtilityClass.Authenticate(mContext, false);
                result = "LOGIN-WEB";
            } else {
                _ManageSession(mHandler);
                result = "SESSION";
            }
        } else
            result = "CONN_KO";
        return result;
    }

    /**
     * Returns false only when no catalog refresh is flagged, mContext is set, the cached language
     * list is non-empty, and either the user is public or cached settings exist.
     */
    private static boolean _ShouldRefreshUserSettings() {
        boolean shouldRefresh = true;
        if (!CMAP_Application.Refresh_xml_catalogItem && mContext != null) {
            Preferences prefs = new Preferences(mContext);
            if (!LoginUtilityClass.IsUserPublic()) {
                prefs.getSettingList();
                if (CMAP_Application.settings == null)
                    return shouldRefresh;
            }
            prefs.getLanguageList();
            if (CMAP_Application.languages != null && CMAP_Application.languages.size() > 0)
                shouldRefresh = false;
        }

        return shouldRefresh;
    }

    /**
     * Only a non-empty "DataLanguage" focus field changes anything. It updates the language and
     * fetches labels when they are not loaded yet; every other case gives "XML_OK".
     */
    private static String _CheckUpdateLN(final Handler mHandler, final String FocusPostName, final String FocusPostValue) {
        String result;
        if (!UtilityClass.IsNullOrEmpty(FocusPostName) && !UtilityClass.IsNullOrEmpty(FocusPostValue)) {
            if (FocusPostName.equalsIgnoreCase("DataLanguage")) {
                Preferences prefs = new Preferences(mContext);
                Languages_Parser._UpdateLN(mContext, prefs, FocusPostValue);
                result = (prefs.isLN_Loaded()) ? "XML_OK" : getMessagesRequest(mHandler);
            } else
                result = "XML_OK";
        } else
            result = "XML_OK";

        return result;
    }

    /**
     * Returns null when the request throws. The exception is only logged.
     */
    public static Response getHttpResponse(Context cxt, String url) {
        Response response = null;
        try {
            response = CmapHttpClient.getResponse(url, null);
        } catch (Exception e) {
            UtilityClass.Log("[HTTP]", " " + e, Log.ERROR);
        }

        return response;
    }

    /**
     * Returns null on any failure.
     */
    public static InputStream getHttpResponseStream(Context cxt, String url) {
        InputStream stream = null;
        try {
            stream = CmapHttpClient.getResponseInputStream(url, null);
        } catch (IOException ignored) {
        } catch (Exception ignored) {
        }
        return stream;
    }

    /**
     * The URL is made absolute first. When the response carries a redirect, the result is that URL
     * followed by the "_CMAP-BASE-URL_" marker instead of the page. An empty body gives "".
     */
    public static String getHTML(Context context, String url) {
        String html = "";
        try {
            url = NavigationsUtilityClass._Url_Abs(context, url);
            Response res = CmapHttpClient.getResponse(url);
            if (res != null) {

                if (res.body() != null) {
                    // OkHttp's string() consumes the body, so it can be read only once.
                    final String data = res.body().string();
                    UtilityClass.Log("[HTTP_GET]", ": " + data, Log.DEBUG);
                    if (!UtilityClass.IsNullOrEmpty(data)) {

                        String redirectUrl = RedirectUrl(context, res);
                        if (!UtilityClass.IsNullOrEmpty(redirectUrl))
                            html = redirectUrl + "_CMAP-BASE-URL_";
                        else
                            html = data;
                    }
                } else {
                    String message = res.message();
                    // html is still "" here, so the result is just the prefix.
                    if (!UtilityClass.IsNullOrEmpty(message) && message.contains("cmd:authenticate"))
                        html = "CMAP-CMD-REDIRECT:" + html;
                }
            }
        } catch (Exception e) {
        }

        return html;
    }

    public static String RedirectUrl(Context cxt, Response res) {
        return CmapHttpClient.RedirectUrl(res);
    }

    /**
     * sessionMutexFlag true means no restore is under way. The first caller clears it, keeps its
     * handler for later, and opens StartManager with session_expired=true. Callers arriving while
     * the flag is false only ask for a flip-view refresh. mContext must be set, because it
     * launches the activity.
     */
    public static void _ManageSession(Handler handler) {
        if (CMAP_Application.sessionMutexFlag) {
            CMAP_Application.sessionMutexFlag = false;
            CMAP_Application.sessionHandler = handler;
            Intent intent = new Intent(mContext, StartManager.class);
            Bundle bundle = new Bundle();
            bundle.putBoolean("session_expired", true);
            intent.putExtras(bundle);
            UtilityClass.StartActivity(mContext, intent);
        } else
            CMAP_Application.shouldRefreshFlipViewAfterSession = true;
    }

    public static void _SaveSession(Context cxt) {
        CMAP_Application.sessionFragment = cxt;
    }

    public static void _ClearSession() {
        CMAP_Application.sessionIntent = null;
        CMAP_Application.sessionFragment = null;
    }

    /**
     * Resets the private-session markers without touching the WebView or HTTP client cookies.
     */
    public static void _ClearSessionCookies() {
        CMAP_Application.SetSessionId = false;
        CMAP_Application.PrivateSessionWebCookie = null;
        CMAP_Application.PrivateSessionWebExtras = null;
    }

    /**
     * Text parts from the command's query string and the form token are added before the file
     * parts. A null or empty file list sends text parts only.
     */
    public static RequestBody setPostMultipartEntity(Context cxt, Command cmd) {

        MultipartBuilder multipartBuilder = new MultipartBuilder().type(MultipartBuilder.FORM);
        //add form parameters
        addStringPartBody(cxt, cmd, multipartBuilder);

        //add files
        if (!UtilityClass.IsNullOrEmpty(cmd.getPost_Files())) {
            for (MultipartFileEntity file : cmd.getPost_Files()) {
                addFileEntity(cxt, file, multipartBuilder);
            }
        }

        return multipartBuilder.build();
    }

    private static void addStringPartBody(Context cxt, Command cmd, final MultipartBuilder multipartBuilder) {
        try {
            // add tokens
            Preferences prefs = new Preferences(cxt);
            prefs.getAdminConfig();

            ArrayList<NameValuePair> pairs = WebCommands_Parser._QueryToNameValuePair(cmd.getQueryString());
            // Each pair is guarded separately, so one rejected pair is skipped without losing the
            // others.
            for (NameValuePair pair : pairs) {
                try {
                    multipartBuilder.addFormDataPart(pair.name, pair.value);
                } catch (Exception e) {
                }
            }

            // This runs after the pairs, so a failure before the loop (for example, in parsing)
            // also drops the token.
            multipartBuilder.addFormDataPart(CMAP_Application.config.getFormTokenName(), CMAP_Application.config.getFormTokenValue());

        } catch (Exception e) {
        }
    }

    /**
     * Streams the file from its content URI as binary/octet-stream. If the stream can't be opened,
     * the error is logged and the file is left out, but the request is still built.
     */
    private static void addFileEntity(Context cxt, MultipartFileEntity file, final MultipartBuilder multipartBuilder) {
        try {
            MediaType MEDIA_TYPE_BINARY = MediaType.parse("binary/octet-stream");

            UtilityClass.Log("[File Multipart]", " " + file.post_param, Log.ERROR);
            multipartBuilder.addFormDataPart(file.post_param, file.Name,
                    CmapHttpClient.RequestBody(MEDIA_TYPE_BINARY,
                            cxt.getContentResolver().openInputStream(file.uri)));

        } catch (Exception e) {
            Log.e("[File Upload] :", "", e);
        }
    }

    /**
     * Only builds the request; the caller must enqueue it. The cookie string is sent as a raw
     * Cookie header, for example from gethttpCookies.
     */
    public static DownloadRequest getDownloadRequest(Context cxt, String url, Uri destinationUri, String httpCookies, DownloadStatusListener downloadListener) {

        return new DownloadRequest(Uri.parse(url))
                .setDestinationURI(destinationUri)
                .setPriority(DownloadRequest.Priority.HIGH)
                .setRetryPolicy(new DefaultRetryPolicy())
                .addCustomHeader("Connection", "Keep-Alive")
                .addCustomHeader("User-Agent", CMAP_Application.UserAgentString)
                .addCustomHeader("CMAP.UserAgent", "bws_apmobility")
                .addCustomHeader("Cookie", httpCookies)
                .setDownloadListener(downloadListener);
    }

    /**
     * When a body arrives, returns UtilityClass.SaveFile's status directly. A bodiless response
     * whose message contains the session marker gives "SESSION" and starts session handling. An
     * empty URL, a null response or an exception returns "Download_OK".
     */
    public static String SaveFile(Context cxt, final Handler mHandler, final String url, final String saveName, final int saveMode) {
        String rspStatus = "Download_OK";
        if (!UtilityClass.IsNullOrEmpty(url)) {
            try {
                mContext = cxt;
                Response res = CmapHttpClient.getResponse(url);
                if (res != null) {
                    if (res.body() != null) {
                        return UtilityClass.SaveFile(mContext, res.body(), saveName, saveMode);
                    } else {
                        String message = res.message();
                        if (!UtilityClass.IsNullOrEmpty(message) && IS_CMD_AUTHENTICATE(res.message(), mHandler))
                            rspStatus = "SESSION";
                    }
                }
            } catch (Exception e) {
                Log.e("[FILE DOWNLOAD]", "" + e.getMessage());
            }
        }
        return rspStatus;

    }

    /**
     * Runs the request on a new thread; the result is only logged by mRequestHandler.
     */
    public static void getPassWordPolicy(final Context cxt) {

        performOnBackgroundThread(
                cxt, mRequestHandler, "Pws_Policy", CMAP_Application.SECURITY_POLICY, null, null, null);
    }

    public static void LogOut(final Context cxt) {

        performOnBackgroundThread(
                cxt, mRequestHandler, "LogOut", CMAP_Application.LOG_OUT, null, null, null);
    }

    public static void getNotifCount(Context cxt) {

        // Does nothing until config is loaded, or when offline, or when notifications are hidden.
        if (CMAP_Application.config != null) {

            if (isInternetOn(cxt) && !CMAP_Application.config.isNotificationHidden()) {
                performOnBackgroundThread(
                        cxt, mRequestHandler, "Notif_Count", CMAP_Application.PUSH_NOTIFS_COUNT, null, null, null);
            }
        }
    }


    /**
     * The dialog and scroll view are kept in shared fields so the handler can close them when the
     * reply arrives. With a null config, the exception path closes them without a toast. An
     * inactive side menu closes them, with a toast only when offline.
     */
    public static void getDocumentsNotifsCounts(final Context cxt, PullToRefreshScrollView ptrScroll, LoadingDialog progressDialog) {

        final boolean internet = isInternetOn(cxt);
        try {
            if (internet && CMAP_Application.config.isActivateSideMenu()) {
                mContext = cxt;
                mProgress = progressDialog;
                mScroll = ptrScroll;
                performOnBackgroundThread(
                        mContext, mHandlerDocumentsNotifications, "Docs_Notifs_Counts", CMAP_Application.DOCUMENTS_NOTIFS_COUNTS, null, null, null);
            } else
                cancelGetDocumentsNotifsCounts(cxt, ptrScroll, progressDialog, !internet);

        } catch (Exception e) {
            cancelGetDocumentsNotifsCounts(cxt, ptrScroll, progressDialog, false);
        }
    }

    /**
     * Dismisses the dialog only if it is showing. The toast appears only when offline is true.
     */
    private static void cancelGetDocumentsNotifsCounts(final Context cxt, PullToRefreshScrollView ptrScroll, LoadingDialog progressDialog, boolean offline) {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();

        if (ptrScroll != null)
            ptrScroll.onRefreshComplete();

        if (offline)
            UtilityClass.show_Toast(cxt, UtilityClass.getLabelByUserLanguageName(cxt, "L_No_Conn_Text"));

    }


}
