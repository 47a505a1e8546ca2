package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the product's own servers, which can't be had: one HTTP server on 127.0.0.1. It
 * serves the service map, whose entries point back at itself, answers INFO from the settings file
 * that it reads on each request (a URL there that starts with "/" is made absolute on this
 * server), serves the theme zips of its themes folder by id and version, lists and searches them
 * with paging, keeps each posted usage report as a file in usage/, answers autocomplete from a
 * word list by prefix and serves the files of its files folder (logic packages). Its data folder
 * holds settings.json, themes/, words.txt and files/. Answers are JSON in the
 * {"success","result","error"} envelope, with an ETag and Cache-Control max-age.
 */
public class StandInServer {

	public final File data;
	/** Seconds that an answer may be cached, and the service map's reload interval. */
	public volatile int maxAge = 3600;
	/** Whether a posted usage report is taken; one that is not is answered with a false result and not kept. */
	public volatile boolean accept = true;
	/** Each request as "METHOD path?query", in arrival order. */
	public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	private final HttpServer http;
	private int reportCount;

	/** Starts the server on the given port of 127.0.0.1, or on a free one for port 0. */
	public StandInServer(File data, int port) throws IOException {
		this.data = data;
		String[] kept = new File(data, "usage").list();
		reportCount = kept == null ? 0 : kept.length;
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", exchange -> {
			try {
				answer(exchange);
			} catch (Exception e) {
				send(exchange, 500, e.toString().getBytes("UTF-8"), "text/plain");
			} finally {
				exchange.close();
			}
		});
		http.start();
	}

	public String base() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	public String serviceMapUrl() {
		return base() + "/servicemap";
	}

	public void stop() {
		http.stop(0);
	}

	/** The posted usage reports, oldest first. */
	public List<JSONObject> reports() throws IOException, JSONException {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (int i = 1; new File(data, "usage/" + i + ".json").exists(); i++)
			list.add(new JSONObject(read(new File(data, "usage/" + i + ".json"))));
		return list;
	}

	private void answer(HttpExchange exchange) throws Exception {
		String path = exchange.getRequestURI().getPath();
		String query = exchange.getRequestURI().getRawQuery();
		requests.add(exchange.getRequestMethod() + " " + path + (query == null ? "" : "?" + query));
		Map<String, String> args = args(query);
		String[] parts = path.substring(1).split("/");
		if (path.equals("/servicemap"))
			json(exchange, serviceMap());
		else if (path.equals("/info"))
			info(exchange);
		else if (parts[0].equals("theme") && parts.length == 3)
			file(exchange, findTheme(parts[1], parts[2]), "application/zip");
		else if (parts[0].equals("screenshot") && parts.length == 3)
			screenshot(exchange, findTheme(parts[1], parts[2]));
		else if (path.equals("/themes"))
			json(exchange, themes(args));
		else if (path.equals("/usage") && "POST".equals(exchange.getRequestMethod()))
			usage(exchange);
		else if (path.equals("/complete"))
			json(exchange, complete(args.get("q"), args.containsKey("max") ? Integer.parseInt(args.get("max")) : 10));
		else if (parts[0].equals("files") && parts.length == 2)
			file(exchange, new File(data, "files/" + parts[1]), "application/vnd.android.package-archive");
		else
			send(exchange, 404, new byte[0], "text/plain");
	}

	private JSONObject serviceMap() throws JSONException {
		String[][] services = {
				{ "INFO", "/info?theme={GLOBAL_THEME,}", "GET" },
				{ "THEME", "/theme/{id,}/{version,}", "GET" },
				{ "THEME_LIBRARY", "/themes?take={take,10}", "GET" },
				{ "THEME_LIBRARY_SEARCH", "/themes?take={take,10}&query={query,}", "GET" },
				{ "USAGE", "/usage", "POST" },
				{ "AUTO_COMPLETE", "/complete?q={term,}", "GET" } };
		JSONArray list = new JSONArray();
		for (String[] service : services)
			list.put(new JSONObject().put("name", service[0]).put("url", base() + service[1])
					.put("method", service[2]).put("reload_interval_sec", maxAge));
		return new JSONObject().put("services", list);
	}

	private void info(HttpExchange exchange) throws IOException, JSONException {
		JSONObject settings;
		try {
			settings = new JSONObject(read(new File(data, "settings.json")));
		} catch (IOException | JSONException e) {
			send(exchange, 200, new JSONObject().put("success", false).put("error", "settings: " + e.getMessage()).toString().getBytes("UTF-8"), "application/json");
			return;
		}
		json(exchange, absolute(settings));
	}

	/** Puts this server's address before each string of the settings that starts with "/". */
	private Object absolute(Object value) throws JSONException {
		if (value instanceof String && ((String) value).startsWith("/"))
			return base() + value;
		if (value instanceof JSONObject)
			for (Iterator<String> keys = ((JSONObject) value).keys(); keys.hasNext();) {
				String key = keys.next();
				((JSONObject) value).put(key, absolute(((JSONObject) value).get(key)));
			}
		if (value instanceof JSONArray)
			for (int i = 0; i < ((JSONArray) value).length(); i++)
				((JSONArray) value).put(i, absolute(((JSONArray) value).get(i)));
		return value;
	}

	/** The zips of the themes folder with their manifest, in file name order. */
	private List<Object[]> themes() throws IOException, JSONException {
		List<Object[]> themes = new ArrayList<Object[]>();
		File[] files = new File(data, "themes").listFiles();
		if (files == null)
			return themes;
		Arrays.sort(files);
		for (File file : files) {
			if (!file.getName().endsWith(".zip"))
				continue;
			try (ZipFile zip = new ZipFile(file)) {
				ZipEntry manifest = zip.getEntry("manifest.json");
				if (manifest != null)
					themes.add(new Object[] { file, new JSONObject(new String(zip.getInputStream(manifest).readAllBytes(), "UTF-8")) });
			}
		}
		return themes;
	}

	private File findTheme(String id, String version) throws IOException, JSONException {
		for (Object[] theme : themes()) {
			JSONObject manifest = (JSONObject) theme[1];
			if (manifest.optString("id").equals(id) && manifest.optDouble("version") == Double.parseDouble(version))
				return (File) theme[0];
		}
		return null;
	}

	private static ZipEntry screenshotEntry(ZipFile zip) {
		ZipEntry entry = zip.getEntry("screenshot.png");
		return entry != null ? entry : zip.getEntry("screenshot.jpg");
	}

	/** One page of the themes whose name, description or categories hold the query. */
	private JSONObject themes(Map<String, String> args) throws IOException, JSONException {
		String query = args.containsKey("query") ? args.get("query").toLowerCase() : "";
		int take = args.containsKey("take") ? Integer.parseInt(args.get("take")) : 10;
		int skip = args.containsKey("skip") ? Integer.parseInt(args.get("skip")) : 0;
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (Object[] theme : themes()) {
			JSONObject manifest = (JSONObject) theme[1];
			String text = manifest.optString("name") + " " + manifest.optString("description") + " " + manifest.optJSONArray("categories");
			if (!text.toLowerCase().contains(query))
				continue;
			JSONObject item = new JSONObject().put("id", manifest.optString("id")).put("version", manifest.optDouble("version"))
					.put("name", manifest.optString("name")).put("description", manifest.optString("description"))
					.put("categories", manifest.has("categories") ? manifest.get("categories") : new JSONArray());
			try (ZipFile zip = new ZipFile((File) theme[0])) {
				ZipEntry shot = screenshotEntry(zip);
				if (shot != null) {
					java.awt.image.BufferedImage image = ImageIO.read(zip.getInputStream(shot));
					item.put("screenshots", new JSONArray().put(new JSONObject()
							.put("url", base() + "/screenshot/" + item.get("id") + "/" + item.get("version"))
							.put("width", image.getWidth()).put("height", image.getHeight())));
				}
			}
			found.add(item);
		}
		JSONObject page = new JSONObject().put("total", found.size());
		page.put("items", new JSONArray(found.subList(Math.min(skip, found.size()), Math.min(skip + take, found.size()))));
		if (skip + take < found.size())
			page.put("paging", new JSONObject().put("next", base() + "/themes?take=" + take + "&skip=" + (skip + take)
					+ (query.isEmpty() ? "" : "&query=" + URLEncoder.encode(query, "UTF-8"))));
		return page;
	}

	private void screenshot(HttpExchange exchange, File theme) throws IOException {
		if (theme == null) {
			send(exchange, 404, new byte[0], "text/plain");
			return;
		}
		try (ZipFile zip = new ZipFile(theme)) {
			ZipEntry shot = screenshotEntry(zip);
			if (shot == null)
				send(exchange, 404, new byte[0], "text/plain");
			else
				send(exchange, 200, zip.getInputStream(shot).readAllBytes(), shot.getName().endsWith(".png") ? "image/png" : "image/jpeg");
		}
	}

	private void usage(HttpExchange exchange) throws IOException, JSONException {
		JSONObject report;
		try {
			report = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), "UTF-8"));
		} catch (JSONException e) {
			send(exchange, 400, new JSONObject().put("success", false).put("error", "report: " + e.getMessage()).toString().getBytes("UTF-8"), "application/json");
			return;
		}
		if (!accept) {
			json(exchange, false);
			return;
		}
		File dir = new File(data, "usage");
		dir.mkdirs();
		synchronized (this) {
			Files.write(new File(dir, ++reportCount + ".json").toPath(), report.toString(2).getBytes("UTF-8"));
		}
		json(exchange, true);
	}

	/** ["prefix",[the words of the word list that start with the prefix]], as many as asked for. */
	private JSONArray complete(String prefix, int max) throws IOException {
		prefix = prefix == null ? "" : prefix.toLowerCase();
		JSONArray words = new JSONArray();
		File list = new File(data, "words.txt");
		if (list.exists())
			for (String word : read(list).split("\\r?\\n"))
				if (word.length() > 0 && word.toLowerCase().startsWith(prefix) && words.length() < max)
					words.put(word);
		return new JSONArray().put(prefix).put(words);
	}

	private void json(HttpExchange exchange, Object result) throws IOException, JSONException {
		byte[] body = new JSONObject().put("success", true).put("result", result).toString().getBytes("UTF-8");
		String etag = "\"" + Integer.toHexString(Arrays.hashCode(body)) + "\"";
		exchange.getResponseHeaders().set("ETag", etag);
		exchange.getResponseHeaders().set("Cache-Control", "max-age=" + maxAge);
		if (etag.equals(exchange.getRequestHeaders().getFirst("If-None-Match")))
			send(exchange, 304, null, null);
		else
			send(exchange, 200, body, "application/json");
	}

	private void file(HttpExchange exchange, File file, String type) throws IOException {
		if (file == null || !file.isFile())
			send(exchange, 404, new byte[0], "text/plain");
		else
			send(exchange, 200, Files.readAllBytes(file.toPath()), type);
	}

	private static void send(HttpExchange exchange, int code, byte[] body, String type) throws IOException {
		if (type != null)
			exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, body == null || body.length == 0 ? -1 : body.length);
		if (body != null && body.length > 0) {
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		}
	}

	private static Map<String, String> args(String query) throws IOException {
		Map<String, String> args = new HashMap<String, String>();
		if (query != null)
			for (String pair : query.split("&")) {
				int at = pair.indexOf('=');
				if (at > 0)
					args.put(URLDecoder.decode(pair.substring(0, at), "UTF-8"), URLDecoder.decode(pair.substring(at + 1), "UTF-8"));
			}
		return args;
	}

	private static String read(File file) throws IOException {
		if (!file.exists())
			throw new FileNotFoundException(file.getPath());
		return new String(Files.readAllBytes(file.toPath()), "UTF-8");
	}
}
