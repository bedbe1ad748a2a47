/*
 * Fills an offline web cache by walking a list of items one at a time: each item's page is fetched
 * over HTTP, written under a per-app "WebCache" directory and, for text pages, rendered in an
 * offscreen WebView whose WebClient receives this instance. LoadCacheItems starts a run, Load
 * picks the next item and advances the index, and each asynchronous step (the report handler for
 * "SQLv" items, then CookiesManager chained to WebContent) may call Load again. When the list is
 * exhausted or a step fails, Terminate stores the outcome, frees the list, report thread and
 * WebView, and sends "Download_OK" to the caller's handler. Static helpers configure WebView
 * settings and the user agent, build cache file names and absolute URLs, handle WebView downloads
 * and show error pages.
 */
package mc.bluewave.cmap.tools;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import mc.bluewave.cmap.R;
import mc.bluewave.cmap.activities.CMAP_Application;
import mc.bluewave.cmap.dal.Items_Helper;
import mc.bluewave.cmap.dal.Preferences;
import mc.bluewave.cmap.models.Item;
import mc.bluewave.cmap.models.NameValuePair;
import mc.bluewave.cmap.tools.browser.ChromeSecondaryClient;
import mc.bluewave.cmap.tools.browser.WebClient;
import mc.bluewave.cmap.tools.http.DownloadStatusListener;
import mc.bluewave.cmap.tools.http.ThinDownloadManager;
import mc.bluewave.cmap.ui.dialog.LoadingDialog;

@SuppressLint("UseSparseArrays")
public class NavigationsUtilityClass
{
    public static final String NULL_FOLDER_ST = "file:///android_asset/webkit/";
    public static final String REDIRECT_PREFIX = "CMAP-CMD-REDIRECT:";
    public static final String BASE_URL_SUFFIX = "_CMAP-BASE-URL_";
    /**
     * Only reset to false here, in Terminate; Load and LoadCacheItems check the separate flag on
     * CMAP_Application instead.
     */
    public static boolean should_intercept_thread = false;
    private WebView mWebView;
    /**
     * Makes Terminate run at most once per run; LoadCacheItems and InitLoading set it back to
     * false.
     */
    private boolean DOWNLOAD_END = false;
    /**
     * Set false on an exception in Load, on lost connectivity or on a "CONN_KO" report reply;
     * Terminate stores it through Preferences.setWebCache.
     */
    private boolean DOWNLOAD_OK = true;
    /**
     * Filled on first use by mWebCachedir(); read through that method and not directly.
     */
    private String mWebCacheDir;
    private ArrayList<Item> mOffLineList;
    /**
     * Fallback progress text, replaced by the localized label when one exists.
     */
    private String CreateCacheMsg = "Creating Cache ...";
    private Context mContext;
    /**
     * Caller's handler, set by LoadCacheItems; Terminate sends it "Download_OK" at the end of
     * every run, whatever DOWNLOAD_OK holds.
     */
    private Handler handler;
    /**
     * Item being processed; WebContent.onPostExecute and the report parameters read its flags and
     * version.
     */
    private Item item = null;
    private TextView loading_text;
    /**
     * URL of the current request; WebContent fetches it and _Render uses it as the default base
     * URL.
     */
    private String path = "";
    private String docVersion = "";
    /**
     * Index of the next item to load. It is incremented before the item loads, so for three items
     * the progress shown is 33%, 66% and then 100%.
     */
    private int cacheListCount = 0;
    /**
     * Maps a MIME type to a file extension. Double-brace initialisation creates an anonymous
     * HashMap subclass, which is why it declares serialVersionUID, and the wrapper makes the map
     * read-only.
     */
    public static final Map<String, String> mExtensionList = Collections.unmodifiableMap(new HashMap<String, String>()
    {
        private static final long serialVersionUID = 1L;
        {
            put("text/html", ".html");
            put("application/pdf", ".pdf");
            put("image/bmp", ".bmp");
            put("image/gif", ".gif");
            put("image/png", ".png");
            put("image/jpeg", ".jpg");
            put("application/ogg", ".ogg");
            put("audio/mpeg", ".mpg");
            put("video/avi", ".avi");
            put("video/mp4", ".mp4");
            put("text/plain", ".txt");
            put("application/vnd.ms-powerpoint", ".ppt");
            put("application/x-binary", ".bin");
            put("application/msword", ".doc");
            put("application/x-msdos-program", ".msdoc");
            put("text/xml", ".xml");
            put("application/excel", ".xls");
            put("application/javascript", ".js");
            put("text/css", ".css");
            put("application/rtf", ".rtf");
        }
    });
    /**
     * Kept so ClearResources can interrupt a report request that is still running.
     */
    private Thread mExecuteReportThread = null;

    /**
     * The instance methods cast this context to Activity to post work on the UI thread, so a cache
     * run needs an Activity here.
     */
    public NavigationsUtilityClass(Context cxt)
    {
        mContext = cxt;
    }

    //====================================================================================================================

    private String mWebCachedir()
    {
        // Creates the directory only while the cached path is null or empty; later calls reuse the
        // stored path.
        if (UtilityClass.IsNullOrEmpty(mWebCacheDir))
            mWebCacheDir = UtilityClass.createDir(mContext, "WebCache");
        return mWebCacheDir;
    }

    /**
     * Ends the run as failed: an error toast is shown, DOWNLOAD_OK is cleared and Terminate is
     * called.
     */
    private void noConnection()
    {
        UtilityClass._ShowErrorToast(mContext);
        DOWNLOAD_OK = false;
        Terminate();
    }

    //====================================================================================================================

    @SuppressLint("SetJavaScriptEnabled")
    public static void configurePageWeb(final Context cxt, final WebView wv, boolean draw)
    {

        // Either argument null, or null settings, leaves the view unchanged.
        if (cxt != null && wv != null)
        {
            WebSettings ws = wv.getSettings();
            if (ws != null)
            {
                setUA(cxt, ws);
                ws.setDefaultTextEncodingName("utf-8");
                ws.setPluginState(WebSettings.PluginState.ON_DEMAND);
                ws.setJavaScriptEnabled(true);

                // draw is false for the offscreen cache WebView, which then skips drawing; true
                // enables zoom, scrollbars, DOM storage and pop-up windows for a visible page.
                if (!draw)
                {
                    wv.setWillNotDraw(true);
                }
                else
                {
                    ws.setSupportZoom(true);
                    ws.setLoadWithOverviewMode(true);
                    wv.setVerticalScrollBarEnabled(true);
                    wv.setSaveEnabled(true);
                    ws.setDomStorageEnabled(true);
                    ws.setJavaScriptCanOpenWindowsAutomatically(true);
                }
                // Online the WebView loads normally; offline it is limited to LOAD_CACHE_ONLY, so
                // only content cached earlier can show.
                enableCache(RemoteUtilityClass.isInternetOn(cxt) ? WebSettings.LOAD_DEFAULT : WebSettings.LOAD_CACHE_ONLY, ws);
            }
        }
    }

    /**
     * Builds the user agent from the view's current one, keeps it in
     * CMAP_Application.UserAgentString and applies it to the settings.
     */
    public static void setUA(Context cxt, WebSettings ws)
    {
        if (ws != null)
        {
            CMAP_Application.UserAgentString = getUserAgentString(cxt, ws.getUserAgentString());
            ws.setUserAgentString(CMAP_Application.UserAgentString);
        }
    }

    /**
     * The WebClient receives the path and docVersion values as they stand at this moment, plus
     * this instance; it runs once, when the WebView is created.
     */
    private void setWebClients()
    {
        mWebView.setWebViewClient(new WebClient(mContext, path, docVersion, null, this, true, true, "", false));
        mWebView.setWebChromeClient(new ChromeSecondaryClient());
    }

    /**
     * Turns on file access, app cache, DOM storage, form data and databases; the app cache is
     * capped at 1024 * 1024 * 8 = 8,388,608 bytes.
     */
    private static void enableCache(int load_mode, WebSettings ws)
    {
        ws.setCacheMode(load_mode);
        ws.setAllowFileAccess(true);
        ws.setAppCacheEnabled(true);
        ws.setDomStorageEnabled(true);
        ws.setSaveFormData(true);
        ws.setDatabaseEnabled(true);
        ws.setAppCacheMaxSize(1024 * 1024 * 8);
    }

    //==============================================================Read_Write_Stream===============================================================

    public File _GetLocalFile(String url, String version)
    {
        // Uses the same naming rule as SaveWebPage, so a page saved for a given URL and version is
        // found again here; returns null when no such file exists.
        String save_name = setItemSaveName(url, version);
        File file = new File(mWebCachedir() + "/" + save_name);
        if (file.exists()) UtilityClass.LogV("[WebFile:Saved]", " " + file.getPath());
        else
        {
            UtilityClass.LogV("[WebFile:Saved]", "error");
            file = null;
        }
        return file;
    }

    /**
     * Returns "" when there is no cached file or when reading or decoding it throws. A page saved
     * with a redirect URL still carries the URL and BASE_URL_SUFFIX in front of its HTML.
     */
    public String getLocalData(String path, String version)
    {
        String data = "";
        try
        {
            File local = _GetLocalFile(path, version);
            if (local != null) data = new String(UtilityClass.readFileToByteArray(local), "UTF-8");
        }
        catch (Exception e)
        {

        }
        return data;
    }

    //===================================================================================================================

    private void UpdateProgress(final String progress)
    {
        ((Activity) mContext).runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // getPrgress gives "100%" only once the last item has started, and the label then
                // switches to the dashboard text.
                if (progress.contains("100"))
                {
                    loading_text.setText(UtilityClass.getLabelByUserLanguageName(mContext, "L_CreatingDashboard_Text"));
                }
                else loading_text.setText(CreateCacheMsg + " " + progress);
            }
        });
    }

    private void setCacheLoadingTxt()
    {
        String tmp = UtilityClass.getLabelByUserLanguageName(mContext, "L_CreatingCache_Text");
        // An empty label keeps the default "Creating Cache ..." text.
        if (!UtilityClass.IsNullOrEmpty(tmp)) CreateCacheMsg = tmp;
    }

    public void InitLoading()
    {
        // Reopens Terminate for a new run and sets the global flag that marks a cache load in
        // progress.
        DOWNLOAD_END = false;
        CMAP_Application.OnLoadCacheDocuments = true;
        ((Activity) mContext).runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // The activity's layout must contain R.id.splashtext. This runnable is posted
                // before Load posts its first progress update, so loading_text is assigned before
                // UpdateProgress uses it.
                loading_text = (TextView) ((Activity) mContext).findViewById(R.id.splashtext);
                setCacheLoadingTxt();
            }
        });
    }

    //===================================================================================================================

    private void initWebView()
    {
        ((Activity) mContext).runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // A WebView has to be created on the UI thread, which is why this runs inside
                // runOnUiThread.
                mWebView = new WebView(mContext);

                if (mWebView != null)
                {
                    NavigationsUtilityClass.configurePageWeb(mContext, mWebView, false);
                    setWebClients();
                }
                UtilityClass.LogV("[WebCache:Init]", "Done");
            }
        });
    }

    /**
     * Loads the next item, or ends the run once the index reaches the list size. With two items:
     * index 0 loads item 0 and shows 50%, index 1 loads item 1 and shows 100%, and the third call
     * calls Terminate. While the global intercept flag is set the call does nothing and the run
     * stays open.
     */
    public void Load()
    {
        if (!CMAP_Application.should_intercept_thread)
        {
            UtilityClass.LogE("[WebCache:Count]", "" + cacheListCount);
            try
            {
                if (cacheListCount >= 0 && cacheListCount < mOffLineList.size())
                {
                    item = mOffLineList.get(cacheListCount);
                    cacheListCount++;
                    UpdateProgress(getPrgress());

                    if (mWebView == null) initWebView();

                    String Document_Id = item.getURLSuffix();
                    // "SQLv" items first ask the server to run a report and load the page only
                    // after the reply; other items load at once from HOME_URL or HTML_URL plus the
                    // suffix.
                    if (item.getItemType().equalsIgnoreCase("SQLv"))
                    {
                        path = CMAP_Application.FILES_URL + Document_Id + "&DocQualifier=DOCQ1_MOBILITY";
                        ExecuteMobilityReport();
                    }
                    else
                    {
                        path = (item.isHomeItem() ? CMAP_Application.HOME_URL : CMAP_Application.HTML_URL) + item.getURLSuffix();
                        loadOnUIThread();
                    }
                    docVersion = item.getItemVersion();
                }
                else Terminate();
            }
            catch (Exception ex)
            {
                DOWNLOAD_OK = false;
                Terminate();
            }
        }
    }

    /**
     * The Handler is created inside the UI-thread runnable, so its replies are handled on the main
     * looper, where loadOnUIThread and Load can touch the views.
     */
    private void ExecuteMobilityReport()
    {
        ((Activity) mContext).runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                Handler mSQLvHandler = new Handler()
                {
                    @Override
                    public void handleMessage(Message msg)
                    {
                        String result = msg.getData().getString("RESPONSE");
                        boolean loadReport = false;
                        if (!UtilityClass.IsNullOrEmpty(result))
                        {
                            UtilityClass.LogE("[Report's Response]", "" + result);
                            // Only "END_REPORT" leads on to loading the page. "CONN_KO" marks the
                            // run failed but still moves to the next item, and an empty or other
                            // reply skips the item.
                            if (result.equalsIgnoreCase("END_REPORT"))
                            {
                                loadReport = true;
                                loadOnUIThread();
                            }
                            else if (result.equalsIgnoreCase("CONN_KO"))
                                DOWNLOAD_OK = false;
                        }
                        if (!loadReport) Load();
                    }
                };

                mExecuteReportThread = RemoteUtilityClass.performOnBackgroundThread(mContext, mSQLvHandler, "Report", CMAP_Application.RAPPORT_URL, RemoteUtilityClass.FormBody("Report", ExecuteMobilityReportParameters(item)), null, null);
            }
        });
    }

    /**
     * Builds the form body for the report request: command "3", the item's URL suffix and the
     * mobility document qualifier. String concatenation turns a null suffix into "null".
     */
    private ArrayList<NameValuePair> ExecuteMobilityReportParameters(Item item)
    {
        ArrayList<NameValuePair> parameters = new ArrayList<NameValuePair>();
        parameters.add(new NameValuePair("Cmd", "3"));
        parameters.add(new NameValuePair("URLSuffix", "" + item.getURLSuffix()));
        parameters.add(new NameValuePair("DocumentQualifier", "DOCQ1_MOBILITY"));
        return parameters;
    }

    private void loadOnUIThread()
    {
        // Offline, the run ends through noConnection instead of fetching. Online, the task is
        // started on the UI thread because CookiesManager's onPreExecute uses the WebView.
        if (RemoteUtilityClass.isInternetOn(mContext)) ((Activity) mContext).runOnUiThread(new Runnable()
        {
            public void run()
            {
                new CookiesManager().execute();
            }
        });
        else noConnection();
    }

    //===================================================================================================================

    private void Terminate()
    {
        // Order matters: store the outcome, register cached files for deletion, clear both
        // intercept flags, free resources, and only then notify the caller's handler.
        if (!DOWNLOAD_END)
        {
            new Preferences(mContext).setWebCache(DOWNLOAD_OK);
            new Items_Helper(mContext).saveCacheFilesToDelete();
            DOWNLOAD_END = true;
            should_intercept_thread = false;
            CMAP_Application.OnLoadCacheDocuments = false;
            CMAP_Application.should_intercept_thread = false;

            ClearResources();

            RemoteUtilityClass.sendResult(handler, "Download_OK");
            UtilityClass.LogI("[Resources Res]", "Download_OK");
        }
    }

    private void ClearResources()
    {
        // This is the list object passed to LoadCacheItems, so clearing it also empties the
        // caller's list.
        if (mOffLineList != null)
        {
            mOffLineList.clear();
            mOffLineList = null;
        }

        if (mExecuteReportThread != null)
        {
            mExecuteReportThread.interrupt();
            mExecuteReportThread = null;
        }

        ClearWebView();
    }

    /**
     * The WebView is destroyed on the UI thread; any exception while posting is swallowed.
     */
    private void ClearWebView()
    {
        try
        {
            if (mWebView != null)
            {
                ((Activity) mContext).runOnUiThread(new Runnable()
                {
                    public void run()
                    {
                        mWebView.destroy();
                        mWebView = null;
                    }
                });
            }
        }
        catch (Exception e1)
        {

        }
    }

    //===================================================================================================================

    private class CookiesManager extends AsyncTask<Void, Void, Boolean>
    {
        @Override
        protected void onPreExecute()
        {
            RemoteUtilityClass._SyncCookieManager(mWebView.getContext());
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... param)
        {
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result)
        {
            new WebContent().execute();
        }
    }

    private class WebContent extends AsyncTask<Void, Void, Boolean>
    {

        /**
         * Stays "text/html" when the response gives no content type or reading it throws.
         */
        String type = "text/html";
        InputStream is = null;
        String data = "";

        @Override
        protected Boolean doInBackground(Void... params)
        {
            UtilityClass.LogE("[text/html]", "" + path);

            try
            {
                Response res = RemoteUtilityClass.getHttpResponse(mContext, path);
                if (res != null && res.body() != null)
                {
                    is = res.body().byteStream();
                    if (is != null)
                    {
                        try
                        {
                            // contentType() may be null; the exception that follows is caught and
                            // the default type is kept.
                            type = res.body().contentType().toString();
                        }
                        catch (Exception e)
                        {

                        }
                        // Text bodies are read fully into a string. For any other type the stream
                        // is left open for onPostExecute to save.
                        if (type.startsWith("text"))
                        {
                            data = UtilityClass.InputStreamtoString(is);
                            String url = RemoteUtilityClass.RedirectUrl(mContext, res);
                            // A redirect target is put in front of the page text with the marker,
                            // so _Render can use it as the base URL.
                            if (!UtilityClass.IsNullOrEmpty(url)) data = url + BASE_URL_SUFFIX + data;
                        }
                    }
                }
            }
            catch (IOException e)
            {
                Log.e("[WebFile:Error]", "Save", e);
            }
            catch (Exception e)
            {
                Log.e("[WebFile:Error]", "Save", e);
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result)
        {
            // Outcomes: offline ends the run; no stream or empty text goes to the next item;
            // non-text is saved and the next item starts at once; text is saved (unless the item
            // is offline-resource-only) and rendered.
            if (RemoteUtilityClass.isInternetOn(mContext))
            {
                if (is != null)
                {
                    if (type.startsWith("text"))
                    {
                        if (UtilityClass.IsNullOrEmpty(data))
                        {
                            Load();
                        }
                        else
                        {

                            if (!item.isOffLineResourceOnly())
                            {
                                try
                                {
                                    // What is saved includes any redirect prefix. Last-cached and
                                    // home items are passed true, so the saved file is registered
                                    // with CMAP_Application for later deletion.
                                    SaveWebPage(UtilityClass.StringToInputStream_UTF8(data), item.isOffLineLastCached() || item.isHomeItem() ? true : false, path, item.getItemVersion());
                                }
                                catch (UnsupportedEncodingException e)
                                {

                                }
                            }

                            // No Load call follows a successful render in this class.
                            _Render();
                        }
                    }
                    else
                    {
                        SaveWebPage(is, false, path, item.getItemVersion());
                        Load();
                    }
                }
                else
                {
                    Load();
                }
            }
            else
            {
                noConnection();
            }
        }

        /**
         * Splits off a redirect prefix and renders the rest; if nothing is left, it moves to the
         * next item.
         */
        private void _Render()
        {
            String baseUrl = path;
            if (data.contains(BASE_URL_SUFFIX))
            {
                try
                {
                    baseUrl = data.substring(0, data.indexOf(BASE_URL_SUFFIX));
                    data = data.substring(data.indexOf(BASE_URL_SUFFIX) + BASE_URL_SUFFIX.length());
                }
                catch (IndexOutOfBoundsException e)
                {
                    data = "";
                }
            }
            if (UtilityClass.IsNullOrEmpty(data)) Load();
            else mWebView.loadDataWithBaseURL(baseUrl, data, "text/html", "UTF-8", null);
        }
    }

    //===========================================================================================================

    private String getPrgress()
    {
        // Stays "100" when the list is null or empty, because the division or the size() call
        // throws. With integer division, 2 of 3 gives 200 / 3 = 66, shown as "66%".
        String prg = "100";
        try
        {
            prg = "" + (cacheListCount * 100 / mOffLineList.size());
        }
        catch (Exception e)
        {

        }

        return prg + "%";
    }

    //===============================================CACHING RESSOURCES=====================================================================

    public static String getResourcePath(String resource)
    {
        String s = noProtocolURL(resource);
        int q = s.indexOf("?");
        return q > -1 ? s.substring(0, q) : s;
    }

    public static String noProtocolURL(String resource)
    {
        // Skips two characters past the first "/", which is the "//" of a scheme. A string with no
        // "/" (indexOf is -1) loses only its first character.
        return resource.substring(resource.indexOf("/") + 2);
    }

    private String SavePath(String url, String version)
    {
        return setItemSaveName(url, version);
    }

    /**
     * Writes on a new thread and returns at once, so the file may not exist yet when the caller
     * goes on. Failures are only logged.
     */
    public void SaveWebPage(final InputStream is, final boolean _ShouldDelete, final String url, final String version)
    {
        Thread t = new Thread()
        {
            @Override
            public void run()
            {

                try
                {
                    String localPath = mWebCachedir() + "/" + SavePath(url, version);
                    File file = new File(localPath);
                    UtilityClass.saveFile(file, is);
                    if (_ShouldDelete) CMAP_Application.mAddCacheFileToDelete(localPath);
                    UtilityClass.LogD("[WebFile:Saved]", " " + file.getPath());
                }
                catch (Exception e)
                {
                    Log.e("[WebFile:Error]", "Save", e);
                }


            }
        };
        t.start();
    }

    public boolean _FileExist(Item item)
    {
        // Builds the URL the same way Load does for items that are not "SQLv".
        return _GetLocalFile((item.isHomeItem() ? CMAP_Application.HOME_URL : CMAP_Application.HTML_URL) + item.getURLSuffix(), item.getItemVersion()) != null;
    }

    /**
     * URLs containing "dcview" (checked first) or "dashboard" get a built name. Any other URL
     * keeps its host and path without the query, so the name can contain slashes.
     */
    public static String setItemSaveName(String url, String version)
    {
        String res_path = getResourcePath(url);

        if (url.contains("dcview")) res_path = (getSavename(url, "_dcview.asp_", version));
        else if (url.contains("dashboard"))
        {
            res_path = (getSavename(url, "_dashboard.asp_", version));
        }

        return res_path;
    }

    public static String getSavename(String url, String prefix, String version)
    {
        // Name is the resource name, then the prefix, the version when it is not null, and "_"
        // plus the LN id when LN is set. For version "3" and id 7 it ends in "_dcview.asp_3_7".
        String saveName = UtilityClass.getResourceName(url);
        saveName += prefix;
        if (version != null) saveName += version;
        if (CMAP_Application.LN != null) saveName += "_" + CMAP_Application.LN.getID();
        return saveName;
    }

    //================================================================================================================

    public void LoadCacheItems(Handler mHandler, ArrayList<Item> mOffLineList, String STATE)
    {
        // A new run starts as a fresh instance would: it ends once more, and a failure of an
        // earlier run does not mark it as failed.
        DOWNLOAD_END = false;
        DOWNLOAD_OK = true;
        // While the global intercept flag is set, the run ends at once and the handler is not
        // replaced.
        if (!CMAP_Application.should_intercept_thread)
        {
            handler = mHandler;
            // Items are cached only after a successful catalogue step ("Download_OK") with a
            // non-empty list; otherwise the run ends straight away.
            if (STATE.equals("Download_OK") && !UtilityClass.IsNullOrEmpty(mOffLineList))
            {
                // The caller's list is kept by reference, and ClearResources empties it when the
                // run ends.
                this.mOffLineList = mOffLineList;
                cacheListCount = 0;
                InitLoading();
                Load();
            }
            else Terminate();
        }
        else Terminate();
    }

    /**
     * Requests the item catalogue in the background when online. Offline, or if starting the
     * request throws, it sends "Download_OK" directly so the caller still moves on. While the
     * intercept flag is set it sends nothing.
     */
    public static void getCacheThread(Handler mHandlerOffLine, Context cxt)
    {
        if (!CMAP_Application.should_intercept_thread)
        {
            try
            {
                if (RemoteUtilityClass.isInternetOn(cxt))
                    RemoteUtilityClass.performOnBackgroundThread(cxt, mHandlerOffLine, "CatalogItems", null, null, null, null);
                else RemoteUtilityClass.sendResult(mHandlerOffLine, "Download_OK");
            }
            catch (Exception e)
            {
                RemoteUtilityClass.sendResult(mHandlerOffLine, "Download_OK");
            }
        }
    }

    //=================================================================================================================

    public static String _Url_Abs(Context cxt, String url)
    {
        if (!url.startsWith("http"))
        {
            if (UtilityClass.IsNullOrEmpty(CMAP_Application.EnvBaseUrl))
                new Preferences(cxt).getDomain();

            if (url.startsWith("/")) url = CMAP_Application.EnvBaseUrl + url.substring(1);
            else url = CMAP_Application.EnvBaseUrl + url;
        }
        UtilityClass.LogE("[URL]", "" + url);
        return url;
    }

    public static String _Url_Protocol(String url)
    {
        if (!UtilityClass.IsNullOrEmpty(url) && !url.startsWith("http://") && !url.startsWith("https://")) url = "http://" + url;
        return url;
    }

    /**
     * Used when the device cannot show a PDF itself; the document URL is appended as it is.
     */
    public static final String _GoogleDoc_Prefix = "https://docs.google.com/gview?embedded=true&url=";

    public static DownloadListener downloadListener(final Context cxt, final WebView view)
    {
        return new DownloadListener()
        {

            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long size)
            {
                // A PDF the device cannot display opens in the online viewer. Any other file is
                // looked up by name in the external storage root and opened if present, downloaded
                // and then opened if online, or else a no-connection toast is shown.
                if (mimeType.equals("application/pdf") && !UtilityClass.canDisplayPdf(cxt))
                {
                    if (RemoteUtilityClass.isInternetOn(cxt)) view.loadUrl(_GoogleDoc_Prefix + url);
                    else UtilityClass.show_Toast(cxt, UtilityClass.getLabelByUserLanguageName(cxt, "L_No_Conn_Text"));
                }
                else
                {
                    String filename = UtilityClass.getResourceNameFromUrl(url, mimeType);
                    File file = new File(Environment.getExternalStorageDirectory(), filename);
                    
                    if(file.exists()) UtilityClass._LaunchActionViewIntent(cxt, Uri.fromFile(file), mimeType);
                    else if (RemoteUtilityClass.isInternetOn(cxt)) _OpenFile(url, file, mimeType);
                    else UtilityClass.show_Toast(cxt, UtilityClass.getLabelByUserLanguageName(cxt, "L_No_Conn_Text"));
                }
            }

            private void _OpenFile(final String url, final File file, final String mimetype)
            {
                // The progress dialog is shown before the download starts and is dismissed in both
                // the complete and the failed callback.
                final LoadingDialog dialog = new LoadingDialog(cxt);
                dialog.show();

                new ThinDownloadManager(1).add(RemoteUtilityClass.getDownloadRequest(cxt, url, Uri.fromFile(file), RemoteUtilityClass.gethttpCookies(cxt, url), new DownloadStatusListener()
                {
                    public void onDownloadComplete(int id, Uri destinationUri)
                    {
                        UtilityClass._LaunchActionViewIntent(cxt, destinationUri, mimetype);
                        dialog.dismiss();
                    }

                    public void onDownloadFailed(int id, int errorCode, String errorMessage)
                    {
                        dialog.dismiss();

                        // An error message containing "cmd:authenticate" passes control to session
                        // handling instead of showing the error toast.
                        if (errorMessage.contains("cmd:authenticate")) RemoteUtilityClass._ManageSession(null);
                        else Toast.makeText(cxt, UtilityClass.getLabelByUserLanguageName(cxt, "L_Error_Text"), Toast.LENGTH_SHORT).show();
                    }

                    public void onProgress(int id, long totalBytes, long downloadedBytes, int progress)
                    {
                        dialog.setProgress(progress);
                    }
                }));
            }
        };
    }

    /**
     * Stops the current load and shows the given HTML, or the default document error text when it
     * is empty; any exception is swallowed.
     */
    public static void _LoadError(final Context cxt, final WebView view, final String htmlError)
    {
        try
        {
            view.stopLoading();
            view.loadData(UtilityClass.IsNullOrEmpty(htmlError) ? UtilityClass._DocumentErrorText(cxt) : htmlError, "text/html; charset=utf-8", "UTF-8");
        }
        catch (Exception e)
        {

        }
    }

    public static void _LoadError(final Context cxt, final WebView view)
    {
        _LoadError(cxt, view, UtilityClass._DocumentErrorText(cxt));
    }

    //=============================================================================================

    public static String UserAgent;

    /**
     * A non-empty ua wins. Otherwise a WebSettings object is built through its hidden (Context,
     * WebView) constructor. If that fails, a WebView is created on the UI thread, but that result
     * only arrives later, so this call may fall back to "android".
     */
    public static String getUserAgentString(final Context cxt, String ua)
    {
        if (!UtilityClass.IsNullOrEmpty(ua)) UserAgent = ua;
        if (UtilityClass.IsNullOrEmpty(UserAgent))
        {
            try
            {
                Constructor<WebSettings> constructor = WebSettings.class.getDeclaredConstructor(Context.class, WebView.class);
                constructor.setAccessible(true);
                try
                {
                    WebSettings settings = constructor.newInstance(cxt, null);
                    UserAgent = settings.getUserAgentString();
                }
                finally
                {
                    constructor.setAccessible(false);
                }
            }
            catch (Exception e)
            {
                if (cxt instanceof Activity) ((Activity) cxt).runOnUiThread(new Runnable()
                {

                    @Override
                    public void run()
                    {
                        UserAgent = new WebView(cxt).getSettings().getUserAgentString();
                    }
                });
            }
        }

        if (UtilityClass.IsNullOrEmpty(UserAgent)) UserAgent = "android";

        // Removes every "bws_apmobility" and appends one at the end, so the token ends up exactly
        // once: "Mozilla/5.0 X" becomes "Mozilla/5.0 X bws_apmobility".
        UserAgent = UserAgent.replaceAll("bws_apmobility", "") + " bws_apmobility";

        UtilityClass.LogE("[User Agent]", UserAgent);

        return UserAgent;
    }

    //=============================================================================================

}
