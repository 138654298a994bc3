// Stand-in for the promotion server (http://games.example/featuredgame/...), not the real one: a
// small HTTP server on 127.0.0.1 that the JVM's proxy setting points the app at. It answers the
// game list from the version and apps it is given ({"status":0} when the posted v is its version),
// serves the apps' images, and records the list requests and statistics posted to it.
package com.solrolix.crosspromotion.server;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PromotionServer {

	private static final String IMAGES = "/featuredgame/images/";
	public final List<JSONObject> listRequests = new CopyOnWriteArrayList<>();
	public final List<JSONObject> statistics = new CopyOnWriteArrayList<>();
	/** When set, the list and statistics requests are answered with HTTP 500. */
	public volatile boolean failing = false;
	private final HttpServer server;
	private final String version;
	private final JSONArray apps = new JSONArray();
	private final Map<String, byte[]> images = new ConcurrentHashMap<>();

	public PromotionServer(String version) throws IOException {
		this.version = version;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/featuredgame/gamelist_android.php", exchange -> {
			JSONObject request = read(exchange);
			listRequests.add(request);
			try {
				answer(exchange, version.equals(request.optString("v")) ? "{\"status\":0}"
						: new JSONObject().put("status", 1).put("v", version).put("app", apps).toString());
			} catch (JSONException e) {
				throw new IOException(e);
			}
		});
		server.createContext("/featuredgame/statistic_android.php", exchange -> {
			statistics.add(read(exchange));
			answer(exchange, "{\"status\":0}");
		});
		server.createContext(IMAGES, exchange -> {
			byte[] image = images.get(exchange.getRequestURI().getPath());
			exchange.sendResponseHeaders(image == null ? 404 : 200, image == null ? -1 : image.length);
			try (OutputStream out = exchange.getResponseBody()) {
				if (image != null) {
					out.write(image);
				}
			}
		});
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	/** An app of the list, with its image at http://games.example/featuredgame/images/md5.jpg. */
	public void addApp(String appid, int percent, String md5, byte[] image) throws JSONException {
		String path = IMAGES + md5 + ".jpg";
		apps.put(new JSONObject().put("appid", appid).put("percent", percent).put("md5", md5)
				.put("url", "http://games.example" + path));
		if (image != null) {
			images.put(path, image);
		}
	}

	public void stop() {
		server.stop(0);
	}

	/** Runs the main looper until condition holds; fails after 10 seconds. */
	public static void await(BooleanSupplier condition) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); Thread.sleep(20)) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static JSONObject read(HttpExchange exchange) throws IOException {
		try {
			return new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	private void answer(HttpExchange exchange, String body) throws IOException {
		byte[] bytes = (failing ? "error" : body).getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(failing ? 500 : 200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
