/*
 * Adds an in-memory GET download to SimpleHttpThread. Downloads are queued on the same single
 * worker, so the downloads and posts of one instance run in order.
 */
package com.solrolix.crosspromotion.util.net;

import android.util.Log;

import java.io.ByteArrayOutputStream;

/**
 * Downloads files into memory, one after another on a worker thread of its own.
 */
public class SimpleFileDownloadThread extends SimpleHttpThread {

	public void downloadFileToMemoryAsync(final String url, final String key,
			final SimpleFileDownloadObserver observer, final boolean callbackOnMainThread) {
		execute(new Runnable() {
			public void run() {
				Log.d("SimpleFileDownloadThread", "download " + key + " from " + url);
				final ByteArrayOutputStream file = new ByteArrayOutputStream();
				// A null body makes request do a GET. On failure fileBytes holds the error body or
				// is empty. key appears only in the log.
				final boolean succeed = request(url, null, file);
				callback(new Runnable() {
					public void run() {
						observer.onAsyncFileDownloadComplete(succeed, url, file.toByteArray());
					}
				}, callbackOnMainThread);
			}
		});
	}
}
