/*
 * Wraps one shared OkHttpClient for the app's HTTP calls. The client is built on first use with
 * fixed timeouts, a CookieManager that accepts all cookies, and a network interceptor that appends
 * stored web session cookies to each request. Requests carry the caller's headers plus the app's
 * user-agent headers, are posted when a body is given, and run synchronously; failures come back
 * as null, except a cmd-protocol failure that becomes a bodyless 200 response. clearHttpClient
 * empties the cookie store and drops the client so the next call builds a new one.
 */
package mc.bluewave.cmap.tools.http;

import android.util.Log;

import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Protocol;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.internal.Util;

import java.io.IOException;
import java.io.InputStream;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import mc.bluewave.cmap.activities.CMAP_Application;
import mc.bluewave.cmap.models.NameValuePair;
import mc.bluewave.cmap.tools.LoginUtilityClass;
import mc.bluewave.cmap.tools.UtilityClass;

import okio.BufferedSink;
import okio.Okio;
import okio.Source;

public class CmapHttpClient {

	private static OkHttpClient client;
	/**
	 * Timeouts are in seconds and applied by setConnectionTimeout.
	 */
	private static final int ConnectTimeout = 60;
	private static final int WriteTimeout = 60;
	private static final int ReadTimeout = 120;

	/**
	 * Created with the client, or by addCookie if still null; getCookieStore returns null until
	 * then.
	 */
	public static CookieManager cookieManager;


	private CmapHttpClient(){

	}

	/**
	 * The setup steps call getInstance() again; that returns the new client because it is already
	 * assigned and the lock is reentrant for the same thread.
	 */
	public static synchronized OkHttpClient getInstance(){
		if(client==null){
			client=new OkHttpClient();
			setConnectionTimeout();
			setCookieManager();
			setRequestInterceptor();
		}
		return client;
	}

	private static Request getRequest(String url, ArrayList<NameValuePair> headers, RequestBody formBody){
		Request.Builder builder= new Request.Builder();
		builder.url(url);
		if (!UtilityClass.IsNullOrEmpty(headers))
			for (NameValuePair nvp : headers) {
				builder.header(nvp.name, nvp.value);
			}
		// Set after the caller's headers; header() replaces values, so these two win over
		// caller-supplied ones of the same name.
		builder.header("User-Agent", CMAP_Application.UserAgentString);
		builder.header("CMAP.UserAgent", "bws_apmobility");
		// Without a body the builder keeps its default GET.
		if (formBody!=null)
		    builder.post(formBody);
		return builder.build();
	}

	/**
	 * Form must be non-null; pairs are URL-form encoded in list order.
	 */
	public static RequestBody formRequstBody(ArrayList<NameValuePair> Form){
		FormEncodingBuilder builder = new FormEncodingBuilder();
		for (NameValuePair nvp : Form){
			UtilityClass.LogE("[Form]", nvp.name);
			builder.add(nvp.name, nvp.value);

		}
		return builder.build();
	}

	private static Response PerformRequest(String url, ArrayList<NameValuePair> headers, RequestBody formBody) {
		UtilityClass.LogE("[Request]",""+url);
		Request request = getRequest(url, headers, formBody);
		Response response = null;
		try {
			response =  getInstance().newCall(request).execute();
			UtilityClass.LogE("[Request]",""+response.toString());
		} catch (IOException e) {
			UtilityClass.LogE("[Request]",e.getMessage());
			// When the failure message names the cmd protocol, a synthetic 200 response with
			// "cmd:authenticate" as its message is returned; any other failure leaves the response
			// null.
			if (e.getMessage() != null && e.getMessage().contains("Unknown protocol: cmd")) {
				response = MessageResponse(request, "cmd:authenticate");
			}
		} catch (Exception e){
			Log.e("[Request]", "", e);
		}
		return response;
	}

	public static String RedirectUrl(Response res){
		String redirectUrl="";
		try {
			// Non-empty only when the final response followed a redirect, and then it is the last
			// request's URL; a null res is caught and gives "".
			if(res.priorResponse()!=null && res.priorResponse().isRedirect()){
				redirectUrl=res.request().urlString();
				UtilityClass.LogD("[Request]","redirect : "+redirectUrl);
			}
		}catch (Exception e){

		}
		return redirectUrl;
	}

	private  static Response MessageResponse(Request request, String message) {
		return new Response.Builder().protocol(Protocol.HTTP_1_1)
				.request(request)
				.code(200)
				.message(message) 
				.build();
	}

	public static Response getResponse(String url, ArrayList<NameValuePair> headers, RequestBody formBody) {
		return PerformRequest(url, headers, formBody);
	}

	public static Response getResponse(String url, RequestBody formBody) {
		return getResponse(url, null, formBody);
	}

	public static Response getResponse(String url) {
		return getResponse(url, null, null);
	}

	public static String getStringResponse(String url, RequestBody formBody) throws IOException {
		Response res = PerformRequest(url, null, formBody);
		// A null response gives ""; a bodyless response with a message, such as the
		// cmd:authenticate one, returns that message; otherwise the whole body is read as text.
		return  res!=null ? (res.body()==null && !UtilityClass.IsNullOrEmpty(res.message()) ? res.message() : res.body().string()) : "";
	}

	public static InputStream getResponseInputStream(String url, RequestBody formBody) throws IOException {
		Response res = PerformRequest(url, null, formBody);
		// Null on failure; the caller owns the returned stream and closes it to release the
		// connection.
		return  res!=null && res.body()!=null ? res.body().byteStream() : null;

	}


	public static RequestBody RequestBody(final MediaType mediaType, final InputStream inputStream) {

		return new RequestBody() {
			@Override public MediaType contentType() {
				return mediaType;
			}

			// Reports whatever available() returns at that moment, or 0 if it throws.
			@Override public long contentLength() {
				long l = 0;
				try {
					l =inputStream.available();
				} catch (IOException e){
				}
				return l;
			}

			@Override
			public void writeTo(BufferedSink sink) throws IOException {
				// Copies the stream to its end and then closes it, so this body can be written
				// only once.
				Source source = null;
				try {
					source = Okio.source(inputStream);
					sink.writeAll(source);
				} finally {
					Util.closeQuietly(source);
				}
			}
		};
	}

	private static void setRequestInterceptor(){
		getInstance().networkInterceptors().add(new Interceptor() {
			@Override
			public Response intercept(Chain chain) throws IOException {
				Request request = chain.request();
				// As a network interceptor this sees the Cookie header that the CookieManager has
				// already added.
				String cookie = request.header("Cookie");
				if (UtilityClass.IsNullOrEmpty(cookie))
					cookie = "";
				// For Cookie "a=1" and session cookies "a=9; b=2", only b is missing, so
				// webCookies is "b=2;" and the header becomes "a=1;b=2;".
				String webCookies = getWebSessionCookies(cookie);
				if (!UtilityClass.IsNullOrEmpty(webCookies)){
					if (!cookie.endsWith(";"))
						cookie+=";";
					cookie = cookie+webCookies;
					request = request.newBuilder().removeHeader("Cookie").addHeader("Cookie", cookie).build();
				}

				UtilityClass.LogE("[Cookie]","length "+cookie.length());

				return chain.proceed(request);
			}
		});
	}

	private static String getWebSessionCookies(String originalCookie){
		String webCookies = "";
		try {
			if (LoginUtilityClass.isWebCookies()) {
				// Each pair splits at its first =, so values may contain =; keys and values are
				// trimmed and stripped of non-breaking spaces, a pair without = gets an empty
				// value, and keys already in the header are skipped.
				for (String set : CMAP_Application.PrivateSessionWebCookie.split(";")) {
					String[] setArr = set.split("=", 2);
					String key = setArr[0].trim().replaceAll("[\\u00A0]", "");
					if (!originalCookie.contains(key)) {
						String value = "";
						if (setArr.length > 1)
							value = setArr[1].trim().replaceAll("[\\u00A0]", "");

						webCookies = webCookies + key + "=" + value + ";";
					}
				}
			}

		} catch (Exception e){
			Log.e("Cookie", "Error", e);

		}
		return webCookies;
	}

	private static void setConnectionTimeout(){
		getInstance().setConnectTimeout(ConnectTimeout, TimeUnit.SECONDS);
		getInstance().setWriteTimeout(WriteTimeout, TimeUnit.SECONDS);
		getInstance().setReadTimeout(ReadTimeout, TimeUnit.SECONDS);

	}

	private static void setCookieManager(){
		cookieManager = new CookieManager();
		cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);
		getInstance().setCookieHandler(cookieManager);
	}

	public static CookieStore getCookieStore() {
		return cookieManager!=null ? cookieManager.getCookieStore() : null;
	}

	/**
	 * Makes a cookie manager if none exists yet, then stores the cookie under that URI.
	 */
	public static void addCookie(HttpCookie cookie, URI uri) {
		if (cookieManager==null)
			setCookieManager();
		cookieManager.getCookieStore().add(uri, cookie);
	}

	public static void clearHttpClient() {
		try {
			// Dropping the client makes the next getInstance() build a new one with a fresh cookie
			// manager.
			cookieManager.getCookieStore().removeAll();
			client = null;
		} catch (Exception e){

		}
	}


}
