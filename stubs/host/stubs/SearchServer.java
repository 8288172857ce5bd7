// Stand-in for the search servers that can't be had (api.5min.com, vimeo.com, player.vimeo.com):
// one small HTTP server that answers their searches and the player configuration from a catalogue
// file, and serves the catalogue's video files (with Range) and thumbnails.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SearchServer {
	/** Bytes a second for served files, 0 for no limit: stands in for a slow network. */
	public static volatile int bytesPerSecond;
	static HttpServer server;
	final List<String[]> catalogue = new ArrayList<String[]>();
	final File media;

	/**
	 * Starts the server on port 80 once per process. Each catalogue line is: source ("5min" or
	 * "vimeo"), id, title, duration in seconds, video file, thumbnail file; files lie in media.
	 */
	public static synchronized void start(File catalogueFile, File media) throws IOException {
		if (server != null)
			return;
		final SearchServer handler = new SearchServer(catalogueFile, media);
		try {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
		} catch (BindException alreadyRunning) {
			return;
		}
		server.createContext("/", exchange -> {
			try {
				handler.handle(exchange);
			} catch (Exception e) {
				exchange.sendResponseHeaders(500, -1);
			} finally {
				exchange.close();
			}
		});
		server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
		server.start();
	}

	SearchServer(File catalogueFile, File media) throws IOException {
		this.media = media;
		for (String line : Files.readAllLines(catalogueFile.toPath(), StandardCharsets.UTF_8))
			if (!line.trim().isEmpty() && !line.startsWith("#"))
				catalogue.add(line.split("\t"));
	}

	void handle(HttpExchange exchange) throws Exception {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
		String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
		if (path.startsWith("/search/") && path.endsWith("/videos.Json")) {
			String words = path.substring("/search/".length(), path.length() - "/videos.Json".length());
			JSONArray items = new JSONArray();
			for (String[] video : page(find("5min", words), query, "num_of_videos")) {
				File file = new File(media, video[4]);
				items.put(new JSONObject().put("title", video[2]).put("image", base + "/files/" + video[5])
						.put("duration", video[3]).put("renditionDetails", new JSONArray().put(new JSONObject()
								.put("typeName", "LDBASELINE").put("url", base + "/files/" + video[4])
								.put("fileSize", String.valueOf(file.length())))));
			}
			json(exchange, new JSONObject().put("items", items));
		} else if (path.equals("/api/rest/v2") && "vimeo.videos.search".equals(query.get("method"))) {
			JSONArray videos = new JSONArray();
			for (String[] video : page(find("vimeo", query.get("query")), query, "per_page"))
				videos.put(new JSONObject().put("id", video[1]).put("title", video[2]).put("duration", video[3])
						.put("thumbnails", new JSONObject().put("thumbnail", new JSONArray()
								.put(new JSONObject().put("_content", base + "/files/" + video[5])))));
			json(exchange, new JSONObject().put("videos", new JSONObject().put("video", videos)));
		} else if (path.startsWith("/video/") && path.endsWith("/config")) {
			String id = path.substring("/video/".length(), path.length() - "/config".length());
			for (String[] video : catalogue)
				if (video[0].equals("vimeo") && video[1].equals(id)) {
					json(exchange, new JSONObject().put("request", new JSONObject().put("files", new JSONObject()
							.put("progressive", new JSONArray().put(new JSONObject().put("url", base + "/files/" + video[4]))))));
					return;
				}
			exchange.sendResponseHeaders(404, -1);
		} else if (path.startsWith("/files/") && new File(media, path.substring(7)).isFile()) {
			file(exchange, new File(media, path.substring(7)));
		} else {
			exchange.sendResponseHeaders(404, -1);
		}
	}

	/** The catalogue's videos of a source whose titles hold every word of the query. */
	List<String[]> find(String source, String words) {
		List<String[]> found = new ArrayList<String[]>();
		for (String[] video : catalogue) {
			boolean match = video[0].equals(source);
			for (String word : (words == null ? "" : words).toLowerCase(Locale.ROOT).split("\\s+"))
				match &= video[2].toLowerCase(Locale.ROOT).contains(word);
			if (match)
				found.add(video);
		}
		return found;
	}

	static List<String[]> page(List<String[]> found, Map<String, String> query, String countName) {
		int count = Integer.parseInt(query.getOrDefault(countName, "10"));
		int from = (Integer.parseInt(query.getOrDefault("page", "1")) - 1) * count;
		return found.subList(Math.min(from, found.size()), Math.min(from + count, found.size()));
	}

	static Map<String, String> query(String raw) throws IOException {
		Map<String, String> query = new HashMap<String, String>();
		if (raw != null)
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0)
					query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		return query;
	}

	static void json(HttpExchange exchange, JSONObject body) throws IOException {
		byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(200, bytes.length);
		exchange.getResponseBody().write(bytes);
	}

	/** Sends the file, or its tail from a "bytes=N-" Range, at bytesPerSecond when that is set. */
	static void file(HttpExchange exchange, File file) throws Exception {
		long length = file.length(), from = 0;
		String range = exchange.getRequestHeaders().getFirst("Range");
		// Only the open-ended "bytes=N-" form is read. A bounded range such as "bytes=0-99" is
		// ignored, and the whole file comes back with 200, where a server supporting HTTP ranges
		// would answer 206 with just those bytes.
		if (range != null && range.matches("bytes=\\d+-"))
			from = Long.parseLong(range.substring(6, range.length() - 1));
		if (from >= length && from > 0) {
			exchange.getResponseHeaders().set("Content-Range", "bytes */" + length);
			exchange.sendResponseHeaders(416, -1);
			return;
		}
		exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
		if (from > 0)
			exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (length - 1) + "/" + length);
		exchange.sendResponseHeaders(from > 0 ? 206 : 200, length - from);
		OutputStream out = exchange.getResponseBody();
		RandomAccessFile in = new RandomAccessFile(file, "r");
		try {
			in.seek(from);
			int rate = bytesPerSecond;
			byte[] buffer = new byte[rate > 0 ? Math.max(1, rate / 10) : 65536];
			for (int n; (n = in.read(buffer)) != -1;) {
				out.write(buffer, 0, n);
				if (rate > 0) {
					out.flush();
					Thread.sleep(100);
				}
			}
		} finally {
			in.close();
		}
	}
}
