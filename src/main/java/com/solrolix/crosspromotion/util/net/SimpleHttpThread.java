/*
 * Queues HTTP work on one single-thread executor, so requests run strictly in the order they are
 * queued and never overlap. postAsyncRequest wraps request in a task and hands its result to the
 * observer through callback. SimpleFileDownloadThread reuses execute, request and callback the
 * same way. init must be called before anything is queued, since _executor starts out null.
 */
package com.solrolix.crosspromotion.util.net;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs HTTP requests one after another on a worker thread of its own. Observers are called on
 * that thread, or on the main thread when asked for.
 */
public class SimpleHttpThread {

	private static final String TAG = "SimpleHttpThread";
	private ExecutorService _executor = null;

	public void init() {
		_executor = Executors.newSingleThreadExecutor();
	}

	public void postAsyncRequest(final String url, final String body,
			final SimpleHttpObserver observer, final boolean callbackOnMainThread) {
		execute(new Runnable() {
			public void run() {
				final ByteArrayOutputStream response = new ByteArrayOutputStream();
				final boolean succeed = request(url, body, response);
				callback(new Runnable() {
					public void run() {
						observer.onAsyncHttpComplete(succeed, response.toByteArray());
					}
				}, callbackOnMainThread);
			}
		});
	}

	void execute(Runnable task) {
		_executor.execute(task);
	}

	static void callback(Runnable callback, boolean onMainThread) {
		if (onMainThread) {
			// Posting to a Handler on the main looper runs the observer later on the UI thread.
			// Otherwise the observer runs at once on the worker, before the next queued request
			// starts.
			new Handler(Looper.getMainLooper()).post(callback);
		} else {
			callback.run();
		}
	}

	/**
	 * A GET when body is null, else a POST of body. The response body, or the error body, goes
	 * to response; true only for HTTP 200.
	 */
	static boolean request(String url, String body, ByteArrayOutputStream response) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			// A stalled connect or read gives up after 15 seconds with an IOException.
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			if (body != null) {
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
				OutputStream out = connection.getOutputStream();
				out.write(body.getBytes("UTF-8"));
				out.close();
			}
			int code = connection.getResponseCode();
			// Below 400 the normal stream is read, and from 400 up the error stream, which can be
			// null. A 201 or 404 body is still collected but the method returns false.
			InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
			if (in != null) {
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) > 0;) {
					response.write(buffer, 0, n);
				}
				in.close();
			}
			return code == HttpURLConnection.HTTP_OK;
		} catch (IOException e) {
			Log.e(TAG, "request fail, url = " + url + ", " + e);
			// Bytes from a broken read are dropped, so observers get an empty array rather than
			// half a body.
			response.reset();
			return false;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
