/*
 * Writes a byte array to a path in one go and reports success as a boolean instead of throwing.
 */
package com.solrolix.crosspromotion.util;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class IOUtil {

	private static final String TAG = "IOUtil";

	/**
	 * Writes the bytes to path. A failed write leaves no file behind.
	 */
	public static boolean saveFile(byte[] data, String path) {
		File file = new File(path);
		// Try-with-resources closes the stream before the catch block runs, so the delete does not
		// race an open handle.
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(data);
			return true;
		} catch (IOException e) {
			Log.e(TAG, "saveFile fail, path = " + path + ", " + e);
			file.delete();
			return false;
		}
	}
}
