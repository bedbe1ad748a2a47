/*
 * The portal server's stand-in: a small working replacement of the mobile portal the app talks to,
 * on the JDK's built-in HTTP server, listening on 127.0.0.1. It serves the environment list, the
 * configuration, labels, users, catalogue, notifications, reports, places and pages from the files
 * in stubs/server/data (read at start; the system property stub.data names the folder),
 * and a plain stand-in of Google's directions URL. Sessions, stored settings, changed passwords,
 * push tokens and read notifications live in memory per instance.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class PortalServer {

	/** The path of the flavour's environment list URL (BuildConfig.ENVIRONMENT). */
	public static final String LIST_PATH = "/Mobile/RU/AvailableCountries.prod.xml";
	/** The path of Google's plain-http directions URL (S_Itinerary). */
	public static final String DIRECTIONS_PATH = "/maps/api/directions/json";
	/** The session cookie; web mode keeps only this cookie, whose value must contain "token". */
	public static final String COOKIE = "APAL";

	private static final String XML = "text/xml; charset=utf-8", HTML = "text/html; charset=utf-8",
			TEXT = "text/plain; charset=utf-8";
	/** Posted setting (MobilitySetting.asp) → element of the user context it changes. */
	private static final Map<String, String> SETTINGS = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
	static {
		String[] s = { "DataLanguage", "userDataLang", "Currency", "UserCurrency", "DateFormat", "UserTransfertDateFormat",
				"VolumeUnit", "UserVolumeUnit", "DistanceUnit", "UserDistantUnit", "DataSeparator", "UserTransfertDataSeparator",
				"DecimalSeparator", "UserTransfertDecimalSeparator", "GroupingSeparator", "UserTransfertGroupingSeparator" };
		for (int i = 0; i < s.length; i += 2)
			SETTINGS.put(s[i], s[i + 1]);
	}

	/** A request as the server received it: form holds its form fields, files the size of each uploaded file by name. */
	public static final class Request {
		public final String method, path, query, user;
		public final Map<String, String> form;
		public final Map<String, Integer> files;

		Request(String method, String path, String query, String user, Map<String, String> form, Map<String, Integer> files) {
			this.method = method;
			this.path = path;
			this.query = query;
			this.user = user;
			TreeMap<String, String> f = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
			f.putAll(form);
			this.form = Collections.unmodifiableMap(f);
			this.files = Collections.unmodifiableMap(new LinkedHashMap<>(files));
		}
	}

	/** One exchange being answered. */
	private final class Call {
		final HttpExchange ex;
		final String method, path, env, name;
		final Map<String, List<String>> query = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
		final Map<String, String> form = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
		final Map<String, Integer> files = new LinkedHashMap<>();
		String sid, user, cookie;

		Call(HttpExchange ex) throws IOException {
			this.ex = ex;
			method = ex.getRequestMethod();
			path = ex.getRequestURI().getPath();
			String e = null;
			for (String p : envPaths)
				if (path.startsWith(p))
					e = p;
			env = e;
			name = e == null ? path : path.substring(e.length());
			decode(ex.getRequestURI().getRawQuery(), query);
			byte[] body = ex.getRequestBody().readAllBytes();
			String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
			if (type.startsWith("multipart/form-data"))
				multipart(type, body);
			else if (body.length > 0) {
				Map<String, List<String>> f = new LinkedHashMap<>();
				decode(new String(body, StandardCharsets.UTF_8), f);
				f.forEach((k, v) -> form.put(k, v.get(0)));
			}
			for (String h : ex.getRequestHeaders().getOrDefault("Cookie", List.of()))
				for (String c : h.split(";"))
					if (c.trim().startsWith(COOKIE + "="))
						sid = c.trim().substring(COOKIE.length() + 1);
		}

		String q(String k) {
			List<String> v = query.get(k);
			return v == null ? "" : v.get(0);
		}

		String f(String k) {
			return form.getOrDefault(k, "");
		}

		private void multipart(String type, byte[] body) {
			String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
			for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote(boundary))) {
				int h = part.indexOf("\r\n\r\n");
				if (h < 0)
					continue;
				String head = part.substring(0, h), content = part.substring(h + 4);
				if (content.endsWith("\r\n"))
					content = content.substring(0, content.length() - 2);
				String n = attr(head, "name"), file = attr(head, "filename");
				if (file != null)
					files.put(file, content.length());
				else if (n != null)
					form.put(n, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
			}
		}
	}

	private final Path data;
	private final HttpServer http;
	private final ExecutorService pool = Executors.newCachedThreadPool();
	private final List<String> envPaths = new ArrayList<>();
	private final Map<String, Element> users = new LinkedHashMap<>();
	private final Document catalog, reports, places, notifications, languages;
	private final Map<String, String> sessions = new HashMap<>();
	private final Map<String, Map<String, String>> settings = new HashMap<>();
	private final Map<String, String> pushTokens = new HashMap<>();
	private final Map<String, Request> last = new HashMap<>();
	private final Set<String> read = new HashSet<>();
	private final Map<String, Map<String, List<String>>> answers = new HashMap<>();
	private final Map<String, Map<String, String>> config = new HashMap<>();
	private final SecureRandom random = new SecureRandom();

	private PortalServer(Path data, int port) throws IOException {
		this.data = data;
		NodeList envs = load("AvailableCountries.prod.xml").getElementsByTagName("Environment");
		for (int i = 0; i < envs.getLength(); i++)
			envPaths.add(((Element) envs.item(i)).getAttribute("Url").replace("{BASE}", ""));
		for (Element u : elements(load("users.xml").getDocumentElement(), "User"))
			users.put(u.getAttribute("Login").toLowerCase(Locale.ROOT), u);
		catalog = load("catalog.xml");
		reports = load("reports.xml");
		places = load("places.xml");
		notifications = load("notifications.xml");
		languages = load("languages.xml");
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::handle);
		http.setExecutor(pool);
		http.start();
	}

	/** Starts a server on 127.0.0.1 at the given port (0 = a free port). */
	public static PortalServer start(int port) throws IOException {
		return new PortalServer(Paths.get(System.getProperty("stub.data", "stubs/server/data")), port);
	}

	public static void main(String[] args) throws IOException {
		PortalServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println(s.baseUrl() + "  (environment list: " + s.listUrl() + ")");
	}

	public int port() {
		return http.getAddress().getPort();
	}

	/** http://127.0.0.1:PORT (no trailing slash). */
	public String baseUrl() {
		return "http://127.0.0.1:" + port();
	}

	/** The environment list URL, to be given to the app as its DOMAIN_URL. */
	public String listUrl() {
		return baseUrl() + LIST_PATH;
	}

	/** The base URL (ending in /) of the environment whose path ends with the given name, e.g. "Prod". */
	public String envUrl(String name) {
		for (String p : envPaths)
			if (p.endsWith("/" + name + "/"))
				return baseUrl() + p;
		return null;
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	/** The settings the user posted to MobilitySetting.asp (key → value). */
	public synchronized Map<String, String> settings(String user) {
		return new TreeMap<>(settings.getOrDefault(user.toLowerCase(Locale.ROOT), Map.of()));
	}

	/** The last push token (mobilitypushtoken) received for the user, or null. */
	public synchronized String pushToken(String user) {
		return pushTokens.get(user.toLowerCase(Locale.ROOT));
	}

	/** The user's current password (a changed one is kept). */
	public synchronized String password(String user) {
		Element u = users.get(user.toLowerCase(Locale.ROOT));
		return u == null ? null : u.getAttribute("Password");
	}

	/** The last request of a page, named relative to its environment (e.g. "MobilityPostData.asp") or by its path elsewhere. */
	public synchronized Request lastRequest(String name) {
		return last.get(name);
	}

	/** Ends every session, as a portal does when sessions time out. */
	public synchronized void expireSessions() {
		sessions.clear();
	}

	/** Changes a key of an environment's configuration (e.g. "Prod", "Version", "9.0"), as a portal administrator does; null restores the file's value. */
	public synchronized void setConfig(String env, String key, String value) {
		if (value == null)
			config.getOrDefault(env, new HashMap<>()).remove(key);
		else
			config.computeIfAbsent(env, k -> new LinkedHashMap<>()).put(key, value);
	}

	/** Gives the user a tag or takes it away, as a portal administrator does. */
	public synchronized void setTag(String user, String code, boolean on) {
		Element u = users.get(user.toLowerCase(Locale.ROOT));
		for (Element t : elements(u, "Tag"))
			if (t.getAttribute("Code").equalsIgnoreCase(code))
				u.removeChild(t);
		if (on) {
			Element t = u.getOwnerDocument().createElement("Tag");
			t.setAttribute("Code", code);
			t.setAttribute("Value", "True");
			u.appendChild(t);
		}
	}

	/* ---------------------------------------------------------------- dispatch */

	private void handle(HttpExchange ex) throws IOException {
		try {
			Call c = new Call(ex);
			synchronized (this) {
				c.user = c.sid == null ? null : sessions.get(c.sid);
				last.put(c.name, new Request(c.method, c.path, c.ex.getRequestURI().getRawQuery(), c.user, c.form, c.files));
				dispatch(c);
			}
		} catch (Throwable e) {
			e.printStackTrace();
			try {
				ex.sendResponseHeaders(500, -1);
			} catch (IOException ignored) {
			}
		} finally {
			ex.close();
		}
	}

	private void dispatch(Call c) throws Exception {
		String n = c.name.toLowerCase(Locale.ROOT), cmd = c.q("cmd");
		if (c.path.matches("/Mobile/[^/]+/AvailableCountries\\.prod\\.xml"))
			licences(c);
		else if (c.path.equals(DIRECTIONS_PATH))
			directions(c);
		else if (c.env == null)
			notFound(c);
		else if (n.endsWith(".png"))
			send(c, 200, "image/png", Files.isRegularFile(file(c, c.name)) ? Files.readAllBytes(file(c, c.name)) : png(c.name));
		else if (n.equals("mobilityconfig.asp"))
			configuration(c);
		else if (n.equals("activportalmessage.asp")) { // a language without labels has none
			String name = "messages-" + c.q("Language").toUpperCase(Locale.ROOT) + ".xml";
			send(c, 200, XML, Files.isRegularFile(file(c, name)) ? text(c, name) : "<Messages/>");
		} else if (n.equals("mobilityauthentication.asp") || n.equals("mobilityauthenticationexternal.asp"))
			authenticate(c);
		else if (n.equals("login.asp") || n.isEmpty() && !c.q("PageRedirect").isEmpty())
			webLogin(c);
		else if (n.equals("lostpassword.asp"))
			lostPassword(c);
		else if (n.equals("mobilityprovider.asp") && cmd.equalsIgnoreCase("getpolicies"))
			send(c, 200, TEXT, text(c, "policy.txt").replaceAll("(?m)^#.*\\R", ""));
		else if (n.equals("mobilityprovider.asp") && c.f("cmd").toLowerCase(Locale.ROOT).endsWith("changepassword"))
			changePassword(c);
		else if (n.equals("geolocationprovider.asp") && cmd.equalsIgnoreCase("getimage"))
			send(c, 200, "image/png", png("marker" + c.q("IMAG_ID")));
		else if (c.user == null)
			expired(c);
		else if (n.equals("mobilitysetting.asp"))
			setting(c);
		else if (n.equals("catalogitemmobile.asp"))
			send(c, 200, XML, text(c, "catalog.xml"));
		else if (n.equals("mobilityprovider.asp") && cmd.equalsIgnoreCase("getNotificationCount"))
			send(c, 200, XML, "<Response><Result>" + mine(c.user, true).size() + "</Result></Response>");
		else if (n.equals("mobilityprovider.asp") && c.f("cmd").equalsIgnoreCase("refreshtaguser")) {
			StringBuilder s = new StringBuilder("<Tags>");
			for (Element t : elements(users.get(key(c.user)), "Tag"))
				s.append(xml(t));
			send(c, 200, XML, s.append("</Tags>").toString());
		} else if (n.equals("mobilitycatalognotif.asp"))
			catalogNotifications(c);
		else if (n.equals("mobilitynotificationpush.asp"))
			notificationsPage(c);
		else if (n.equals("executemobilityreport.asp"))
			report(c);
		else if (n.equals("geolocationprovider.asp"))
			geolocation(c, cmd);
		else if (n.equals("dashboard.asp") || n.equals("dcview.asp")) {
			document(c, c.q(n.equals("dashboard.asp") ? "dashboardid" : "documentid"));
			if (n.equals("dashboard.asp") && c.q("flushcache").equals("2")) // the app's log-out
				sessions.remove(c.sid);
		} else if (n.equals("updateprofile.asp"))
			profile(c);
		else if (n.equals("mobilitypostdata.asp") || n.equals("mobilitymediaupload.asp"))
			send(c, 200, TEXT, "OK");
		else
			notFound(c);
	}

	/* ---------------------------------------------------------------- environments */

	/** The environment list of a country (/Mobile/RU/...): the licences with an environment in that country. */
	private void licences(Call c) throws Exception {
		Document d = load("AvailableCountries.prod.xml");
		String country = "{BASE}" + c.path.substring(0, c.path.lastIndexOf('/') + 1);
		for (Element l : elements(d.getDocumentElement(), "License"))
			if (elements(l, "Environment").stream().noneMatch(e -> e.getAttribute("Url").startsWith(country)))
				l.getParentNode().removeChild(l);
		send(c, 200, XML, xml(d));
	}

	/** The environment's configuration with the keys its administrator changed. */
	private void configuration(Call c) throws Exception {
		String[] segments = c.env.split("/");
		Document d = parse(text(c, "MobilityConfig.xml"));
		for (Map.Entry<String, String> e : config.getOrDefault(segments[segments.length - 1], Map.of()).entrySet()) {
			Element add = elements(d.getDocumentElement(), "add").stream().filter(a -> a.getAttribute("key").equalsIgnoreCase(e.getKey())).findFirst()
					.orElseGet(() -> (Element) d.getDocumentElement().appendChild(d.createElement("add")));
			add.setAttribute("key", e.getKey());
			add.setAttribute("value", e.getValue());
		}
		send(c, 200, XML, xml(d));
	}

	/* ---------------------------------------------------------------- users and sessions */

	private void authenticate(Call c) throws Exception {
		String login = c.f("userName"), user = c.user;
		if (!login.isEmpty()) {
			Element u = users.get(key(login));
			if (u == null || !u.getAttribute("Password").equals(c.f("passWord"))) {
				error(c, "401", "MobilityAuthentication", "Invalid user name or password", "Login");
				return;
			}
			user = u.getAttribute("Login");
		}
		if (user == null)
			expired(c);
		else if (users.get(key(user)).hasAttribute("MustChangePassword"))
			error(c, "MustChangePassword", "MobilityAuthentication", "Your password has expired and must be changed", "Password");
		else {
			if (!user.equals(c.user))
				newSession(c, user);
			if (!c.f("mobilitypushtoken").isEmpty())
				pushTokens.put(key(user), c.f("mobilitypushtoken"));
			StringBuilder s = new StringBuilder("<User><userName>").append(esc(user)).append("</userName>");
			for (Node k = users.get(key(user)).getFirstChild(); k != null; k = k.getNextSibling())
				if (k instanceof Element)
					s.append(xml(k));
			send(c, 200, XML, s.append("</User>").toString());
		}
	}

	private void newSession(Call c, String user) {
		byte[] b = new byte[16];
		random.nextBytes(b);
		StringBuilder sid = new StringBuilder("token");
		for (byte x : b)
			sid.append(String.format("%02x", x));
		c.sid = sid.toString();
		c.user = user;
		sessions.put(c.sid, user);
		c.cookie = COOKIE + "=" + c.sid + "; Path=/";
	}

	private void webLogin(Call c) throws Exception {
		String message = "";
		if (c.method.equals("POST")) {
			Element u = users.get(key(c.f("userName")));
			if (u != null && u.getAttribute("Password").equals(c.f("passWord"))) {
				newSession(c, u.getAttribute("Login"));
				boolean must = u.hasAttribute("MustChangePassword");
				send(c, 200, HTML, page(c, "command", "CMD", must ? "cmd:mustchangepassword" : "cmd:externalauthenticationvalidated",
						"TEXT", must ? "Your password has expired and must be changed" : "Signed in"));
				return;
			}
			message = "Invalid user name or password";
		}
		send(c, 200, HTML, page(c, "login", "MESSAGE", message, "ACTION", "{ENV}" + c.name + "?PageRedirect=MobilityAuthenticationExternal.asp"));
	}

	private void lostPassword(Call c) throws Exception {
		String message = "", login = c.f("userName");
		if (c.method.equals("POST"))
			message = users.containsKey(key(login)) ? "The instructions to reset the password of " + esc(login) + " have been sent by email."
					: "Unknown user name";
		send(c, 200, HTML, page(c, "lostpassword", "MESSAGE", message));
	}

	private void changePassword(Call c) throws Exception {
		String login = c.f("Login");
		Element u = users.get(key(login.isEmpty() ? String.valueOf(c.user) : login));
		if (u == null) {
			if (login.isEmpty())
				expired(c);
			else
				error(c, "404", "MobilityProvider", "Unknown user name", "Password");
			return;
		}
		String old = c.f("OldPassword"), nw = c.f("NewPassword");
		String problem = !u.getAttribute("Password").equals(old) ? "The current password is wrong"
				: !nw.equals(c.f("ConfirmPassword")) ? "The new passwords differ"
				: nw.length() < 6 || nw.equals(old) ? "The new password does not follow the password policy" : null;
		if (problem != null)
			error(c, "PasswordRejected", "MobilityProvider", problem, "Password");
		else {
			u.setAttribute("Password", nw);
			u.removeAttribute("MustChangePassword");
			send(c, 200, TEXT, "OK");
		}
	}

	private void setting(Call c) throws Exception {
		if (c.q("cmd").equalsIgnoreCase("languagelist"))
			send(c, 200, XML, text(c, "languages.xml"));
		else if (!c.method.equals("POST"))
			send(c, 200, XML, text(c, "settings.xml"));
		else {
			Element u = users.get(key(c.user));
			for (Map.Entry<String, String> e : c.form.entrySet())
				if (SETTINGS.containsKey(e.getKey()) && !e.getValue().isEmpty()) {
					settings.computeIfAbsent(key(c.user), k -> new TreeMap<>()).put(e.getKey(), e.getValue());
					set(u, SETTINGS.get(e.getKey()), e.getValue());
					for (Element l : elements(languages.getDocumentElement(), "CultureCode"))
						if (e.getKey().equalsIgnoreCase("DataLanguage") && l.getAttribute("CCO_ID").equalsIgnoreCase(e.getValue()))
							set(u, "userProductLang", l.getAttribute("LAN_ID"));
				}
			send(c, 200, TEXT, "OK");
		}
	}

	private void profile(Call c) throws Exception {
		Element u = users.get(key(c.user));
		if (c.method.equals("POST") && !c.f("userFullName").trim().isEmpty()) {
			set(u, "userFullName", c.f("userFullName").trim());
			send(c, 200, HTML, page(c, "command", "CMD", "cmd:refreshprofile", "TEXT", "Profile saved"));
		} else
			send(c, 200, HTML, page(c, "updateprofile", "FULLNAME", esc(child(u, "userFullName"))));
	}

	private void expired(Call c) throws Exception {
		send(c, 200, HTML, page(c, "command", "CMD", "cmd:authenticate", "TEXT", "Your session has expired"));
	}

	private void error(Call c, String code, String source, String description, String title) throws Exception {
		send(c, 200, XML, "<Error><Code>" + code + "</Code><Source>" + source + "</Source><Description>" + esc(description)
				+ "</Description><Title>" + title + "</Title></Error>");
	}

	/* ---------------------------------------------------------------- notifications */

	/** The user's notifications (only the unread ones if asked). */
	private List<Element> mine(String user, boolean unread) {
		List<Element> l = new ArrayList<>();
		for (Element e : elements(notifications.getDocumentElement(), "Notification"))
			if ((e.getAttribute("User").equals("*") || e.getAttribute("User").equalsIgnoreCase(user))
					&& !(unread && read.contains(key(user) + "#" + e.getAttribute("Id"))))
				l.add(e);
		return l;
	}

	private void catalogNotifications(Call c) throws Exception {
		Map<String, Integer> counts = new LinkedHashMap<>();
		for (Element e : mine(c.user, false))
			counts.merge(e.getAttribute("URLSuffix"), read.contains(key(c.user) + "#" + e.getAttribute("Id")) ? 0 : 1, Integer::sum);
		StringBuilder s = new StringBuilder("<Notifications>");
		counts.forEach((k, v) -> s.append("<Notification URLSuffix=\"").append(esc(k)).append("\" Count=\"").append(v).append("\"/>"));
		send(c, 200, XML, s.append("</Notifications>").toString());
	}

	private void notificationsPage(Call c) throws Exception {
		if (!c.f("mobilitypushtoken").isEmpty())
			pushTokens.put(key(c.user), c.f("mobilitypushtoken"));
		StringBuilder s = new StringBuilder();
		List<Element> l = mine(c.user, false);
		l.sort((a, b) -> b.getAttribute("Date").compareTo(a.getAttribute("Date")));
		for (Element e : l) {
			boolean unread = read.add(key(c.user) + "#" + e.getAttribute("Id"));
			s.append("<li class=\"").append(unread ? "unread" : "read").append("\"><b>").append(esc(e.getAttribute("Title")))
					.append("</b> ").append(e.getAttribute("Date")).append("<br>").append(esc(e.getTextContent()))
					.append(" <a href='cmd:launchCatalogItem{\"url\":\"").append(esc(e.getAttribute("URLSuffix"))).append("\"}'>Open</a></li>\n");
		}
		send(c, 200, HTML, page(c, "notifications", "LIST", s.toString()));
	}

	/* ---------------------------------------------------------------- documents */

	private void document(Call c, String id) throws Exception {
		Element item = null;
		for (Element e : elements(catalog.getDocumentElement(), "URL"))
			if (e.getAttribute("URLSuffix").equalsIgnoreCase(id) && e.hasAttribute("type") && item == null)
				item = e;
		String type = item == null ? "" : item.getAttribute("type").toLowerCase(Locale.ROOT);
		for (Element e : mine(c.user, false))
			if (e.getAttribute("URLSuffix").equalsIgnoreCase(id))
				read.add(key(c.user) + "#" + e.getAttribute("Id"));
		Path docs = data.resolve("docs").normalize(), html = docs.resolve(id + ".html").normalize(), file = docs.resolve(id).normalize();
		if (type.equals("sqlv") && !c.q("DocQualifier").isEmpty())
			reportPage(c, id);
		else if (html.startsWith(docs) && Files.isRegularFile(html)) {
			StringBuilder links = new StringBuilder();
			for (Element e : elements((Element) catalog.getElementsByTagName("content").item(0), "URL"))
				links.append("<li><a href='cmd:launchCatalogItem{\"url\":\"").append(esc(e.getAttribute("URLSuffix"))).append("\"}'>")
						.append(esc(e.getAttribute("title"))).append(" (").append(esc(e.getAttribute("type"))).append(")</a></li>\n");
			send(c, 200, HTML, Files.readString(html).replace("{USER}", esc(child(users.get(key(c.user)), "userFullName")))
					.replace("{CATALOG_LINKS}", links));
		} else if (file.startsWith(docs) && Files.isRegularFile(file))
			send(c, 200, id.endsWith(".pdf") ? "application/pdf" : "application/octet-stream", Files.readAllBytes(file));
		else if (type.startsWith("image"))
			send(c, 200, "image/png", png(id));
		else if (type.startsWith("video")) // an MP4 file type box, the start of every MP4 file
			send(c, 200, "video/mp4", new byte[] { 0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm', 'm', 'p', '4', '1' });
		else
			notFound(c);
	}

	/* ---------------------------------------------------------------- SQLv reports */

	private Element report(String suffix) {
		for (Element r : elements(reports.getDocumentElement(), "Report"))
			if (r.getAttribute("URLSuffix").equalsIgnoreCase(suffix))
				return r;
		return null;
	}

	/** One step: Cmd 3 starts again, 0 stores the answers (xmlProps) and goes on, 1 goes back, 2 repeats the step. */
	private void report(Call c) throws Exception {
		Element r = report(c.f("URLSuffix"));
		List<Element> steps = r == null ? List.of() : elements(r, "Criterion");
		Map<String, List<String>> a = answers.computeIfAbsent(c.sid + "|" + c.f("URLSuffix").toLowerCase(Locale.ROOT), k -> new HashMap<>());
		int cmd = c.f("Cmd").isEmpty() ? 3 : Integer.parseInt(c.f("Cmd"));
		String id = c.f("IdCriteria");
		if (!c.f("xmlProps").isEmpty()) {
			Element k = elements(parse(c.f("xmlProps")).getDocumentElement(), "Criterion").get(0);
			id = k.getAttribute("IDCriterion");
			List<String> values = new ArrayList<>();
			for (Element v : elements(k, "Value"))
				if (!v.getTextContent().trim().isEmpty())
					values.add(v.getTextContent().trim());
			if (k.getAttribute("Ignore").equals("1") || values.isEmpty())
				a.remove(id);
			else
				a.put(id, values);
		}
		int i = -1;
		for (int j = 0; j < steps.size(); j++)
			if (steps.get(j).getAttribute("IDCriterion").equals(id))
				i = j;
		if (cmd == 3)
			a.clear();
		int next = cmd == 3 ? 0 : cmd == 0 ? i + 1 : cmd == 1 ? Math.max(i - 1, 0) : Math.max(i, 0);
		if (next >= steps.size()) {
			send(c, 200, XML, "<CriterionList/>");
			return;
		}
		Element k = steps.get(next);
		StringBuilder s = new StringBuilder("<CriterionList Count=\"" + steps.size() + "\"><Criterion");
		for (String at : new String[] { "IDCriterion", "Label", "Comments", "Operator" })
			s.append(' ').append(at).append("=\"").append(esc(k.getAttribute(at))).append('"');
		s.append(" Order=\"").append(next).append("\"><Presentation Type=\"").append(k.getAttribute("Presentation"))
				.append("\"/><Object IDObject=\"").append(k.getAttribute("IDObject")).append("\" Type=\"").append(k.getAttribute("ObjectType")).append("\"/>");
		if (!k.getAttribute("Presentation").equals("1")) {
			Set<String> values = new LinkedHashSet<>();
			for (Element row : elements(r, "Row"))
				values.add(row.getAttribute(k.getAttribute("Field")));
			for (String v : values)
				s.append("<row O").append(k.getAttribute("IDObject")).append("=\"").append(esc(v)).append("\"/>");
		}
		send(c, 200, XML, s.append("</Criterion></CriterionList>").toString());
	}

	/** The report's rows that match the answers given in this session. */
	private void reportPage(Call c, String suffix) throws Exception {
		Element r = report(suffix);
		if (r == null) {
			notFound(c);
			return;
		}
		Map<String, List<String>> a = answers.getOrDefault(c.sid + "|" + suffix.toLowerCase(Locale.ROOT), Map.of());
		List<String> columns = Arrays.asList(r.getAttribute("Columns").split(" "));
		StringBuilder criteria = new StringBuilder(), rows = new StringBuilder("<tr>");
		for (Element k : elements(r, "Criterion"))
			criteria.append("<li>").append(esc(k.getAttribute("Label"))).append(' ').append(esc(k.getAttribute("Operator"))).append(' ')
					.append(esc(a.containsKey(k.getAttribute("IDCriterion")) ? String.join(", ", a.get(k.getAttribute("IDCriterion"))) : "(all)")).append("</li>\n");
		for (String col : columns)
			rows.append("<th>").append(esc(col)).append("</th>");
		rows.append("</tr>\n");
		int count = 0;
		for (Element row : elements(r, "Row")) {
			boolean keep = true;
			for (Element k : elements(r, "Criterion"))
				if (a.containsKey(k.getAttribute("IDCriterion")))
					keep &= matches(row.getAttribute(k.getAttribute("Field")), k.getAttribute("Operator"), a.get(k.getAttribute("IDCriterion")));
			if (!keep)
				continue;
			count++;
			rows.append("<tr>");
			for (String col : columns)
				rows.append("<td>").append(esc(row.getAttribute(col))).append("</td>");
			rows.append("</tr>\n");
		}
		send(c, 200, HTML, page(c, "report", "TITLE", esc(r.getAttribute("Title")), "CRITERIA", criteria.toString(), "ROWS", rows.toString(), "COUNT", "" + count));
	}

	private static boolean matches(String value, String operator, List<String> answer) {
		try {
			if (operator.equals(">=") || operator.equals("<=")) {
				double d = Double.parseDouble(value) - Double.parseDouble(answer.get(0).replace(',', '.'));
				return operator.equals(">=") ? d >= 0 : d <= 0;
			}
		} catch (NumberFormatException e) {
			return true;
		}
		if (operator.equalsIgnoreCase("IN") || operator.equals("="))
			return answer.stream().anyMatch(value::equalsIgnoreCase);
		return value.toLowerCase(Locale.ROOT).contains(answer.get(0).toLowerCase(Locale.ROOT));
	}

	/* ---------------------------------------------------------------- places and directions */

	private void geolocation(Call c, String cmd) throws Exception {
		if (cmd.equalsIgnoreCase("getcategories")) {
			send(c, 200, XML, text(c, "categories.xml"));
			return;
		}
		if (!cmd.equalsIgnoreCase("getinterestplaces")) {
			notFound(c);
			return;
		}
		List<String> ids = c.query.getOrDefault("ID", List.of());
		StringBuilder s = new StringBuilder("<InterestPlaces>");
		for (Element p : elements(places.getDocumentElement(), "Place")) {
			if (!ids.isEmpty() && !ids.contains("-1") && Collections.disjoint(ids, Arrays.asList(p.getAttribute("Categories").split(" "))))
				continue;
			if (!c.q("Latitude").isEmpty() && !c.q("Longitude").isEmpty() && !c.q("Distance").isEmpty()
					&& km(Double.parseDouble(c.q("Latitude")), Double.parseDouble(c.q("Longitude")), Double.parseDouble(p.getAttribute("Latitude")),
							Double.parseDouble(p.getAttribute("Longitude"))) > Double.parseDouble(c.q("Distance")))
				continue;
			Element e = (Element) p.cloneNode(true);
			e.removeAttribute("Categories");
			s.append(xml(e));
		}
		send(c, 200, XML, s.append("</InterestPlaces>").toString());
	}

	/** Great-circle distance in km (haversine). */
	private static double km(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
		return 2 * 6371.0 * Math.asin(Math.sqrt(h));
	}

	/** A plain route: one straight step from origin to destination, timed at the travel mode's average speed. */
	private void directions(Call c) throws Exception {
		// Origin and destination are read only as "lat,lng" pairs, while Google's Directions API
		// also accepts addresses and place IDs. A value such as "Paris" splits into one part and
		// gets INVALID_REQUEST. "Paris, France" splits into two parts that parseDouble rejects, so
		// handle answers 500. The key, waypoints, alternatives and avoid parameters are ignored.
		String[] o = c.q("origin").split(","), d = c.q("destination").split(",");
		if (o.length != 2 || d.length != 2) {
			send(c, 200, "application/json; charset=utf-8", "{\"status\":\"INVALID_REQUEST\",\"routes\":[]}");
			return;
		}
		// The length is the straight great-circle distance from km(), not a road distance as
		// Google measures it. For example, two points one degree of latitude apart give about
		// 111.2 km, shown as "111.2 km", with value 111195.
		double lat1 = Double.parseDouble(o[0].trim()), lng1 = Double.parseDouble(o[1].trim()), lat2 = Double.parseDouble(d[0].trim()),
				lng2 = Double.parseDouble(d[1].trim()), km = km(lat1, lng1, lat2, lng2);
		String mode = c.q("mode").isEmpty() ? "driving" : c.q("mode").toLowerCase(Locale.ROOT);
		// Google times a route from its road and transit data. Here the time is the straight
		// distance at a fixed speed in km/h: 5 walking, 15 bicycling, 30 transit, and 50 for
		// driving or any other mode value. For example, 10 km driving gives 10 / 50 * 3600 = 720
		// seconds, shown as "12 mins".
		double speed = mode.equals("walking") ? 5 : mode.equals("bicycling") ? 15 : mode.equals("transit") ? 30 : 50;
		long seconds = Math.round(km / speed * 3600), minutes = Math.max(1, Math.round(seconds / 60.0));
		String distance = "{\"text\":\"" + (km >= 1 ? String.format(Locale.ROOT, "%.1f km", km) : Math.round(km * 1000) + " m") + "\",\"value\":"
				+ Math.round(km * 1000) + "}";
		String duration = "{\"text\":\"" + (minutes >= 60 ? minutes / 60 + (minutes >= 120 ? " hours " : " hour ") + minutes % 60 + " mins" : minutes + " mins")
				+ "\",\"value\":" + seconds + "}";
		String start = "{\"lat\":" + lat1 + ",\"lng\":" + lng1 + "}", end = "{\"lat\":" + lat2 + ",\"lng\":" + lng2 + "}";
		// The encoded line joins only the two end points, a straight segment, where Google's
		// follows the roads or transit lines.
		String line = "{\"points\":\"" + polyline(lat1, lng1, lat2, lng2).replace("\\", "\\\\") + "\"}";
		// Google gives one step per manoeuvre with turn instructions. This route always has
		// exactly one step, "Head to" the destination's coordinates, and a transit step carries no
		// transit_details.
		String step = "{\"html_instructions\":\"Head to <b>" + lat2 + "," + lng2 + "</b>\",\"distance\":" + distance + ",\"duration\":" + duration
				+ ",\"start_location\":" + start + ",\"end_location\":" + end + ",\"polyline\":" + line + ",\"travel_mode\":\""
				+ mode.toUpperCase(Locale.ROOT) + "\"}";
		// Nothing is geocoded, so the start and end addresses are the raw coordinates rather than
		// Google's formatted street addresses.
		String leg = "{\"start_address\":\"" + lat1 + "," + lng1 + "\",\"end_address\":\"" + lat2 + "," + lng2 + "\",\"distance\":" + distance
				+ ",\"duration\":" + duration + ",\"start_location\":" + start + ",\"end_location\":" + end + ",\"steps\":[" + step + "]}";
		send(c, 200, "application/json; charset=utf-8",
				"{\"status\":\"OK\",\"routes\":[{\"summary\":\"Direct\",\"legs\":[" + leg + "],\"overview_polyline\":" + line + "}]}");
	}

	/** Google's encoded polyline of the given points (lat, lng pairs). */
	private static String polyline(double... points) {
		StringBuilder s = new StringBuilder();
		long previous[] = new long[2];
		for (int i = 0; i < points.length; i++) {
			long v = Math.round(points[i] * 1e5), delta = v - previous[i % 2];
			previous[i % 2] = v;
			delta = delta < 0 ? ~(delta << 1) : delta << 1;
			for (; delta >= 0x20; delta >>= 5)
				s.append((char) ((0x20 | (delta & 0x1f)) + 63));
			s.append((char) (delta + 63));
		}
		return s.toString();
	}

	/* ---------------------------------------------------------------- helpers */

	private void notFound(Call c) throws Exception {
		send(c, 404, HTML, page(c, "notfound", "PATH", esc(c.path)));
	}

	private void send(Call c, int status, String type, String body) throws IOException {
		if (c.env != null)
			body = body.replace("{ENV}", baseUrl() + c.env);
		send(c, status, type, body.replace("{BASE}", baseUrl()).getBytes(StandardCharsets.UTF_8));
	}

	private void send(Call c, int status, String type, byte[] body) throws IOException {
		c.ex.getResponseHeaders().set("Content-Type", type);
		if (c.cookie != null)
			c.ex.getResponseHeaders().add("Set-Cookie", c.cookie);
		c.ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		c.ex.getResponseBody().write(body);
	}

	/** A page of data/pages with its {KEY} placeholders filled from the pairs given. */
	private String page(Call c, String name, String... pairs) throws IOException {
		String s = text(c, "pages/" + name + ".html");
		for (int i = 0; i < pairs.length; i += 2)
			s = s.replace("{" + pairs[i] + "}", pairs[i + 1]);
		return s;
	}

	/** A data file, taken from the environment's own folder (e.g. data/Prod) when it has one. */
	private Path file(Call c, String name) {
		if (c.env != null) {
			String[] segments = c.env.split("/");
			Path p = data.resolve(segments[segments.length - 1]).resolve(name);
			if (Files.isRegularFile(p))
				return p;
		}
		return data.resolve(name);
	}

	private String text(Call c, String name) throws IOException {
		return Files.readString(file(c, name));
	}

	private String text(String name) throws IOException {
		return Files.readString(data.resolve(name));
	}

	private Document load(String name) throws IOException {
		return parse(text(name));
	}

	private static Document parse(String xml) {
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new org.xml.sax.InputSource(new java.io.StringReader(xml)));
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
	}

	private static String xml(Node n) {
		try {
			Transformer t = TransformerFactory.newInstance().newTransformer();
			t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			StringWriter w = new StringWriter();
			t.transform(new DOMSource(n), new StreamResult(w));
			return w.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The element children of e (at any depth) with the given name. */
	private static List<Element> elements(Element e, String name) {
		List<Element> l = new ArrayList<>();
		NodeList n = e.getElementsByTagName(name);
		for (int i = 0; i < n.getLength(); i++)
			l.add((Element) n.item(i));
		return l;
	}

	private static String child(Element e, String name) {
		List<Element> l = elements(e, name);
		return l.isEmpty() ? "" : l.get(0).getTextContent();
	}

	/** Sets the text of the named child of the user, adding it when missing. */
	private static void set(Element u, String name, String value) {
		List<Element> l = elements(u, name);
		Element e = l.isEmpty() ? (Element) u.appendChild(u.getOwnerDocument().createElement(name)) : l.get(0);
		e.setTextContent(value);
	}

	private static String key(String user) {
		return user.toLowerCase(Locale.ROOT);
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
	}

	private static String attr(String head, String name) {
		Matcher m = Pattern.compile("[; ]" + name + "=\"([^\"]*)\"").matcher(head);
		return m.find() ? m.group(1) : null;
	}

	private static void decode(String raw, Map<String, List<String>> into) {
		if (raw == null || raw.isEmpty())
			return;
		for (String pair : raw.split("&")) {
			int i = pair.indexOf('=');
			String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), StandardCharsets.UTF_8);
			into.computeIfAbsent(k, x -> new ArrayList<>()).add(i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
		}
	}

	/** A 48×48 tile whose colour comes from the name, for icons, images and map markers. */
	private static byte[] png(String name) throws IOException {
		BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
		int rgb = name.hashCode() & 0xFFFFFF;
		for (int x = 0; x < 48; x++)
			for (int y = 0; y < 48; y++)
				img.setRGB(x, y, x < 3 || y < 3 || x > 44 || y > 44 ? 0x333333 : rgb);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}
}
