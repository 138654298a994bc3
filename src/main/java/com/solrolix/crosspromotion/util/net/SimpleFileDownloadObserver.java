/*
 * Callback for SimpleFileDownloadThread, handed the source url rather than the download key.
 */
package com.solrolix.crosspromotion.util.net;

public interface SimpleFileDownloadObserver {
	void onAsyncFileDownloadComplete(boolean succeed, String url, byte[] fileBytes);
}
