/*
 * Callback for SimpleHttpThread.postAsyncRequest, carrying the HTTP 200 flag and the bytes read.
 */
package com.solrolix.crosspromotion.util.net;

public interface SimpleHttpObserver {
	/**
	 * responseBody is never null: a failed request hands the error body, or an empty array.
	 */
	void onAsyncHttpComplete(boolean succeed, byte[] responseBody);
}
