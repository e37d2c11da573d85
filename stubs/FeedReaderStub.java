/*
 * FeedReaderStub: a small working stand-in for the feed-reader service that
 * net.soldavio.addtogr.util.FeedlyReaderUtil calls, which can't be reached here.
 * It serves only the four endpoints the app uses, on 127.0.0.1:
 *   GET  /v3/auth/auth      the sign-in stand-in: no login page; issues a code and redirects to redirect_uri
 *   POST /v3/auth/token     exchanges an issued code (once) or a refresh token for an access token
 *   GET  /v3/search/feeds   looks q up in stubs/catalogue.tsv by website or feed URL
 *   POST /v3/subscriptions  stores {id, title} for the user of the access token in Authorization
 * Start it on its own from the project's root: java stubs/FeedReaderStub.java <port>
 * and point the app at it with -Daddtogr.service.url=http://127.0.0.1:<port>
 */
package stubs;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FeedReaderStub {

	/** website, feedId, title */
	private final List<String[]> catalogue = new ArrayList<>();
	/** code -> client_id, redirect_uri, user */
	private final Map<String, String[]> codes = new HashMap<>();
	/** refresh token -> user */
	private final Map<String, String> refreshTokens = new HashMap<>();
	/** access token -> user */
	private final Map<String, String> accessTokens = new HashMap<>();
	/** user -> feedId -> title */
	private final Map<String, Map<String, String>> subscriptions = new HashMap<>();
	private int users = 0;

	public FeedReaderStub(int port, Path catalogueFile) throws IOException {
		for (String line : Files.readAllLines(catalogueFile, UTF_8)) {
			if (!line.isEmpty() && !line.startsWith("#")) {
				catalogue.add(line.split("\t"));
			}
		}
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public static void main(String[] args) throws IOException {
		new FeedReaderStub(Integer.parseInt(args[0]), Paths.get("stubs", "catalogue.tsv"));
		System.out.println("FeedReaderStub listening on 127.0.0.1:" + args[0]);
	}

	/** Whether some user is subscribed to feedId under title. */
	public synchronized boolean holds(String feedId, String title) {
		for (Map<String, String> feeds : subscriptions.values()) {
			if (title.equals(feeds.get(feedId))) {
				return true;
			}
		}
		return false;
	}

	private synchronized void handle(HttpExchange ex) throws IOException {
		String route = ex.getRequestMethod() + " " + ex.getRequestURI().getPath();
		try {
			switch (route) {
				case "GET /v3/auth/auth": auth(ex); break;
				case "POST /v3/auth/token": token(ex); break;
				case "GET /v3/search/feeds": search(ex); break;
				case "POST /v3/subscriptions": subscribe(ex); break;
				default: reply(ex, 404, error(404, "not found: " + route));
			}
		} finally {
			ex.close();
		}
	}

	private void auth(HttpExchange ex) throws IOException {
		Map<String, String> q = params(ex.getRequestURI().getRawQuery());
		String redirect = q.get("redirect_uri");
		if (redirect == null || q.get("client_id") == null) {
			reply(ex, 400, error(400, "client_id and redirect_uri are required"));
			return;
		}
		String code = newToken();
		codes.put(code, new String[] {q.get("client_id"), redirect, "user" + (++users)});
		String state = URLEncoder.encode(q.getOrDefault("state", ""), UTF_8);
		ex.getResponseHeaders().set("Location", redirect + "?code=" + code + "&state=" + state);
		ex.sendResponseHeaders(302, -1);
	}

	private void token(HttpExchange ex) throws IOException {
		Map<String, String> form = params(new String(ex.getRequestBody().readAllBytes(), UTF_8));
		String grant = form.getOrDefault("grant_type", "");
		String user = null;
		String refresh = form.get("refresh_token");
		if ("authorization_code".equals(grant)) {
			String[] issued = codes.get(form.get("code"));
			if (issued != null && issued[0].equals(form.get("client_id")) && issued[1].equals(form.get("redirect_uri"))) {
				codes.remove(form.get("code"));
				user = issued[2];
				refresh = newToken();
				refreshTokens.put(refresh, user);
			}
		} else if ("refresh_token".equals(grant)) {
			user = refreshTokens.get(refresh);
		}
		if (user == null) {
			reply(ex, 400, error(400, "invalid grant: " + grant));
			return;
		}
		// Access tokens issued here stay valid as long as the process runs, unlike the service's,
		// which expire.
		String access = newToken();
		accessTokens.put(access, user);
		reply(ex, 200, "{\"access_token\":" + quote(access) + ",\"refresh_token\":" + quote(refresh) + "}");
	}

	private void search(HttpExchange ex) throws IOException {
		Map<String, String> q = params(ex.getRequestURI().getRawQuery());
		String query = q.getOrDefault("q", "");
		int n = Integer.parseInt(q.getOrDefault("n", "20"));
		StringBuilder results = new StringBuilder();
		for (String[] feed : catalogue) {
			// Only exact, case-insensitive matches on a catalogue site or feed URL count. The
			// service's search also matches titles and keywords.
			if (0 < n && (query.equalsIgnoreCase(feed[0]) || query.equalsIgnoreCase(feed[1].substring("feed/".length())))) {
				results.append(0 < results.length() ? "," : "")
						.append("{\"website\":").append(quote(feed[0]))
						.append(",\"feedId\":").append(quote(feed[1]))
						.append(",\"title\":").append(quote(feed[2])).append("}");
				n--;
			}
		}
		reply(ex, 200, "{\"results\":[" + results + "]}");
	}

	private void subscribe(HttpExchange ex) throws IOException {
		String user = accessTokens.get(ex.getRequestHeaders().getFirst("Authorization"));
		if (user == null) {
			reply(ex, 401, error(401, "unauthorized"));
			return;
		}
		String body = new String(ex.getRequestBody().readAllBytes(), UTF_8);
		String id = field(body, "id");
		String title = field(body, "title");
		if (id.isEmpty()) {
			reply(ex, 400, error(400, "id is required"));
			return;
		}
		subscriptions.computeIfAbsent(user, k -> new LinkedHashMap<>()).put(id, title);
		System.out.println("subscribed " + user + ": " + id + " (" + title + ")");
		reply(ex, 200, "[{\"id\":" + quote(id) + ",\"title\":" + quote(title) + "}]");
	}

	/** The string value of a field in a JSON object, with its escapes undone; "" when absent. */
	private static String field(String json, String name) {
		Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
		if (!m.find()) {
			return "";
		}
		Matcher esc = Pattern.compile("\\\\(?:u([0-9a-fA-F]{4})|(.))").matcher(m.group(1));
		StringBuilder sb = new StringBuilder();
		while (esc.find()) {
			char c = null != esc.group(1) ? (char) Integer.parseInt(esc.group(1), 16) : esc.group(2).charAt(0);
			int simple = "bfnrt".indexOf(c);
			if (null == esc.group(1) && 0 <= simple) {
				c = "\b\f\n\r\t".charAt(simple);
			}
			esc.appendReplacement(sb, Matcher.quoteReplacement(String.valueOf(c)));
		}
		esc.appendTail(sb);
		return sb.toString();
	}

	private static Map<String, String> params(String raw) {
		Map<String, String> map = new HashMap<>();
		for (String pair : null == raw ? new String[0] : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (0 < eq) {
				map.put(URLDecoder.decode(pair.substring(0, eq), UTF_8), URLDecoder.decode(pair.substring(eq + 1), UTF_8));
			}
		}
		return map;
	}

	private static void reply(HttpExchange ex, int status, String json) throws IOException {
		byte[] bytes = json.getBytes(UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		ex.sendResponseHeaders(status, bytes.length);
		ex.getResponseBody().write(bytes);
	}

	private static String error(int code, String message) {
		return "{\"errorCode\":" + code + ",\"errorMessage\":" + quote(message) + "}";
	}

	private static String quote(String value) {
		return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	private static String newToken() {
		return UUID.randomUUID().toString().replace("-", "");
	}
}
