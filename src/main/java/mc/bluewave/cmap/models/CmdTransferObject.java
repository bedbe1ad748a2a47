/*
 * Bundles everything a command needs: context, fragment, WebView, URL, navigation flag and
 * document fields. The constructor normalises the context through UtilityClass._SetMainContext and
 * decodes the URL as UTF-8 before storing it. cmdParameters then cuts the parameters out of that
 * decoded URL. An optional MethodsWrapper can be attached afterwards to receive onFinish.
 */
package mc.bluewave.cmap.models;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.webkit.WebView;

import mc.bluewave.cmap.tools.UtilityClass;

public class CmdTransferObject {
    private Context context;
    private Fragment fragment;
    private WebView web;
    private String url;
    private boolean nav;
    /**
     * The "" default for documentTag is always overwritten by the constructor argument, which may
     * be null.
     */
    public String documentUrl,documentTag="",documentVersion;
    public boolean shouldRefreshCache = false;
    public CmdTransferObject(Context context, Fragment fragment, WebView web, String url, boolean nav, String documentUrl, String documentVersion,String documentTag, boolean shouldRefreshCache) {
        this.context = UtilityClass._SetMainContext(context);
        this.fragment = fragment;
        this.web = web;
        this.url = UtilityClass._DecodeURL(url,"UTF-8");
        this.documentUrl = documentUrl;
        this.documentTag = documentTag;
        this.documentVersion = documentVersion;
        this.shouldRefreshCache = shouldRefreshCache;

        this.nav = nav;
    }

    public String url() {
    	
        return url;
    }

    public String cmdParameters(){
        String params = "";
        try{
        // Takes everything from the first "{" on, so "run{\"a\":1}" gives "{\"a\":1}". With no
        // "{", substring(-1) throws, and a null url also throws; either exception is caught and
        // leaves "".
        params =  url.substring(url.indexOf("{"));
        }catch(Exception mE){}
        return params;
    }

    public String documentTag(){
        return this.documentTag;
    }

    
    public WebView web() {
        return web;
    }

    public Context cxt() {
        return context;
    }

    public boolean isNav() {
        return nav;
    }

    public Fragment fragment() {
        return fragment;
    }

    /**
     * Stays null until setMethodsWrapper is called, so callers must check before invoking
     * onFinish.
     */
    public MethodsWrapper methodWrp;
    public void setMethodsWrapper(MethodsWrapper methodsWrapper) {
        this.methodWrp = methodsWrapper;
    }

    public interface MethodsWrapper {
        public void onFinish();
    }
}
