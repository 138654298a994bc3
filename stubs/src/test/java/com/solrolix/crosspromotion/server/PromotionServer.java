// Stand-in for the promotion server (https://games.example/featuredgame/...), not the real one: a
// small HTTPS server on 127.0.0.1, with a key for games.example that keytool makes and that only
// the app's connections trust, reached through a CONNECT proxy that the JVM's proxy setting
// points the app at. It answers the
// game list from the version and apps it is given ({"status":0} when the posted v is its version),
// serves the apps' images, and records the list requests and statistics posted to it.
package com.solrolix.crosspromotion.server;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PromotionServer {

	private static final String IMAGES = "/featuredgame/images/";
	public final List<JSONObject> listRequests = new CopyOnWriteArrayList<>();
	public final List<JSONObject> statistics = new CopyOnWriteArrayList<>();
	/** When set, the list and statistics requests are answered with HTTP 500. */
	public volatile boolean failing = false;
	private static SSLContext tls = null;
	private final HttpsServer server;
	private final ServerSocket proxy;
	private final String version;
	private final JSONArray apps = new JSONArray();
	private final Map<String, byte[]> images = new ConcurrentHashMap<>();

	public PromotionServer(String version) throws IOException, GeneralSecurityException, InterruptedException {
		this.version = version;
		server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(tls()));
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
		proxy = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		Thread accept = new Thread(() -> {
			try {
				while (true) {
					Socket client = proxy.accept();
					new Thread(() -> tunnel(client)).start();
				}
			} catch (IOException closed) {
			}
		});
		accept.setDaemon(true);
		accept.start();
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", String.valueOf(proxy.getLocalPort()));
	}

	/** The key and certificate for games.example, made once; the app's connections trust only it. */
	private static synchronized SSLContext tls() throws IOException, GeneralSecurityException, InterruptedException {
		if (tls == null) {
			File store = new File(Files.createTempDirectory("promotion").toFile(), "server.p12");
			Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
					"-keystore", store.getPath(), "-storepass", "password", "-keyalg", "RSA",
					"-dname", "CN=games.example", "-ext", "SAN=dns:games.example").inheritIO().start();
			if (keytool.waitFor() != 0) {
				throw new IOException("keytool failed");
			}
			KeyStore keys = KeyStore.getInstance(store, "password".toCharArray());
			KeyManagerFactory keyManagers = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
			keyManagers.init(keys, "password".toCharArray());
			TrustManagerFactory trustManagers = TrustManagerFactory.getInstance("PKIX", "SunJSSE");
			trustManagers.init(keys);
			tls = SSLContext.getInstance("TLS", "SunJSSE");
			tls.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
			HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
		}
		return tls;
	}

	/** Answers the app's CONNECT with 200 and then joins its connection to the HTTPS server. */
	private void tunnel(Socket client) {
		try (Socket app = client; Socket https = new Socket("127.0.0.1", server.getAddress().getPort())) {
			InputStream in = app.getInputStream();
			for (int last = 0, b; (b = in.read()) >= 0 && !(b == '\n' && last == '\n');) {
				last = b == '\r' ? last : b;
			}
			app.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
			new Thread(() -> {
				try {
					https.getInputStream().transferTo(app.getOutputStream());
				} catch (IOException closed) {
				}
			}).start();
			in.transferTo(https.getOutputStream());
		} catch (IOException closed) {
		}
	}

	/** An app of the list, with its image at https://games.example/featuredgame/images/md5.jpg. */
	public void addApp(String appid, int percent, String md5, byte[] image) throws JSONException {
		String path = IMAGES + md5 + ".jpg";
		apps.put(new JSONObject().put("appid", appid).put("percent", percent).put("md5", md5)
				.put("url", "https://games.example" + path));
		if (image != null) {
			images.put(path, image);
		}
	}

	public void stop() throws IOException {
		server.stop(0);
		proxy.close();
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
