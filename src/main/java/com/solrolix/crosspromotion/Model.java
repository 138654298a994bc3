/*
 * Keeps the list of promoted apps and the images used by the overlays. loadCacheData fills
 * appItems from the JSON cached in SharedPreferences. requestData posts device and app details to
 * the server: a status of 0 reuses the cache, and any other status stores the new JSON and its
 * version. Both paths rebuild appItems and then download any missing images to disk.
 * getDisplayAppItem then keeps the items whose image exists that are neither the host app nor
 * installed, and picks one weighted by percent. openGooglePlay opens the store page carrying a
 * referrer.
 */
package com.solrolix.crosspromotion;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.solrolix.crosspromotion.util.IOUtil;
import com.solrolix.crosspromotion.util.RandUtil;
import com.solrolix.crosspromotion.util.StringUtil;
import com.solrolix.crosspromotion.util.net.SimpleFileDownloadObserver;
import com.solrolix.crosspromotion.util.net.SimpleFileDownloadThread;
import com.solrolix.crosspromotion.util.net.SimpleHttpObserver;
import com.solrolix.crosspromotion.util.net.SimpleHttpThread;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Model {

	private static final String TAG = "CrossPromotion_Model";
	private static Activity _context = null;
	private static SimpleHttpThread _httpThread = null;
	private static SimpleFileDownloadThread _downloadThread = null;
	/**
	 * CopyOnWriteArrayList lets the HTTP callback rebuild the list while getValidAppItems iterates
	 * it; iterators see a snapshot and do not throw.
	 */
	private static List<AppItem> appItems = new CopyOnWriteArrayList<AppItem>();
	private static final String URL = "https://games.example/featuredgame/gamelist_android.php";

	/**
	 * One promoted app: its package id, its weight for random selection, the file name of its
	 * image and the image download URL.
	 */
	public static class AppItem {
		public String appid;
		public int percent;
		public String md5;
		public String url;

	}

	static void init(Activity context, SimpleHttpThread httpThread) {
		_context = context;
		_httpThread = httpThread;
	}

	/**
	 * Appends to appItems without clearing, so it relies on running once, before requestData. A
	 * malformed entry stops the loop, keeping the entries accepted before it.
	 */
	static void loadCacheData() {
		Log.d(TAG, "loadCacheData");
		SharedPreferences pref = _context.getSharedPreferences(
				"crosspromotion", Context.MODE_PRIVATE);
		String jsonString = pref.getString("ret", "");
		if (jsonString.isEmpty()) {
			Log.e(TAG, "loadCacheData cache is empty!");
		} else {
			JSONObject json_ret = null;
			Log.d(TAG, "loadCacheData, parse jsonString in pref ="
					+ jsonString);
			try {
				json_ret = new JSONObject(jsonString);
			} catch (JSONException e) {
				Log.e(TAG,
						"loadCacheData, parse jsonString in pref exp ="
								+ e.toString());
				return;
			}
			JSONArray jsonArray = null;
			try {
				jsonArray = json_ret.getJSONArray("app");
			} catch (JSONException e) {
				Log.e(TAG, "loadCacheData, parse jsonArray exp =" + e.toString());
			}

			if (jsonArray != null) {
				try {
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject app = jsonArray.getJSONObject(i);
						AppItem item = new AppItem();
						item.appid = app.getString("appid");
						item.percent = app.getInt("percent");
						item.md5 = app.getString("md5");
						item.url = app.getString("url");
						// An entry is kept only if every string is present, its weight is positive
						// and md5 is a plain file name, since md5 becomes part of the image path.
						if (!StringUtil.isNullOrEmpty(item.appid)
								&& item.percent > 0
								&& !StringUtil.isNullOrEmpty(item.md5)
								&& !StringUtil.isNullOrEmpty(item.url)
								&& isPlainFileName(item.md5)) {
							appItems.add(item);
						}
					}
				} catch (JSONException e) {
					Log.e(TAG, "loadCacheData parse exp =" + e.toString());
				}
			}
		}
	}

	/**
	 * The version sent is the last one stored, so the server can answer status 0 when the client's
	 * list is current.
	 */
	static void requestData() {
		Log.d(TAG, "requestData");
		String postJsonString = genPostJsonString();
		Log.d(TAG, "postJsonString=" + postJsonString);
		_httpThread.postAsyncRequest(URL, postJsonString,
				new SimpleHttpObserver() {

					@Override
					public void onAsyncHttpComplete(boolean succeed,
							byte[] responseBody) {
						Log.d(TAG, "request applist success=" + succeed);

						String jsonString = null;
						try {
							jsonString = new String(responseBody, "UTF-8");
							Log.d(TAG, "jsonString=" + jsonString);
						} catch (UnsupportedEncodingException e) {

							return;
						}

						JSONObject json_ret = null;
						int status = 0;
						String version = null;
						try {
							json_ret = new JSONObject(jsonString);
							status = json_ret.getInt("status");
							Log.d(TAG, "status = " + status);
						} catch (JSONException e) {
							Log.e(TAG, " parse jsonString exp =" + e.toString());
							return;
						}

						SharedPreferences pref = _context
								.getSharedPreferences("crosspromotion",
										Context.MODE_PRIVATE);
						// Status 0 means the cached JSON stays authoritative and is parsed again
						// in place of the response.
						if (status == 0) // no new data
						{
							jsonString = pref.getString("ret", "");
							if (jsonString.isEmpty()) {
								Log.d(TAG, "304, parse jsonString in pref = null");
								return;
							}
							Log.d(TAG, "304, parse jsonString in pref ="
									+ jsonString);
							try {
								json_ret = new JSONObject(jsonString);
							} catch (JSONException e) {
								Log.e(TAG,
										"304, parse jsonString in pref exp =" + e.toString());
								return;
							}
						} else {
							try {
								version = json_ret.getString("v");
								Log.d(TAG, "version =" + version);
							} catch (JSONException e) {
								Log.e(TAG, " parse jsonString exp =" + e.toString());
								return;
							}
							// Only a response that has "v" is cached. A missing version aborts
							// before anything is stored.
							SharedPreferences.Editor editor = pref.edit();
							editor.putString("ret", jsonString);
							editor.putString("version", version);
							editor.commit();
						}

						JSONArray jsonArray = null;
						try {
							jsonArray = json_ret.getJSONArray("app");
						} catch (JSONException e) {
							Log.e(TAG, "parse jsonArray exp =" + e.toString());
						}
						try {
							// appItems is cleared only when the new array has entries. A missing
							// or empty array keeps the current items.
							if (jsonArray != null && jsonArray.length() > 0) {
								Log.e(TAG, "update cache");
								appItems.clear();
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject app = jsonArray.getJSONObject(i);
									AppItem item = new AppItem();
									item.appid = app.getString("appid");
									item.percent = app.getInt("percent");
									item.md5 = app.getString("md5");
									item.url = app.getString("url");
									if (!StringUtil.isNullOrEmpty(item.appid)
											&& item.percent > 0
											&& !StringUtil.isNullOrEmpty(item.md5)
											&& !StringUtil.isNullOrEmpty(item.url)
											&& isPlainFileName(item.md5)) {
										appItems.add(item);
									}
								}
							}
						} catch (JSONException e) {
							Log.e(TAG, "parse exp =" + e.toString());
						}

						// Runs on every successful parse. downloadImage skips images already on
						// disk, so only new or failed ones are fetched.
						for (AppItem item : appItems) {
							Model.downloadImage(item.url, item.md5);
						}
					}
				}, false);
		Log.d(TAG, "request url = " + URL + " postJson =" + postJsonString);
	}

	/**
	 * Rejecting '/', '\' and NUL keeps md5 + ".jpg" a single name inside the crosspromotion
	 * directory.
	 */
	private static boolean isPlainFileName(String name) {
		return name.indexOf('/') < 0 && name.indexOf('\\') < 0
				&& name.indexOf('\0') < 0;
	}

	/**
	 * The file's existence is the only mark of a finished download.
	 */
	private static boolean isImageDownloaded(String md5) {
		File file = new File(getSaveFilePath(md5));
		return file.exists();
	}

	public static ArrayList<AppItem> getValidAppItems() {
		ArrayList<AppItem> validItems = new ArrayList<AppItem>();

		for (AppItem item : appItems) {
			if (isImageDownloaded(item.md5)) {
				if (!StringUtil.compare(item.appid,
						_context.getPackageName())) // not self
				{
					if (isInstall(item.appid) == 0) {
						validItems.add(item);
					}
				}
			}
		}
		return validItems;
	}

	public static AppItem getDisplayAppItem() {
		ArrayList<AppItem> validItems = getValidAppItems();
		if (validItems.size() > 0) {
			RandUtil<AppItem> randUtil = new RandUtil<AppItem>();
			return randUtil
					.random(validItems, new RandUtil.GetWeight<AppItem>() {

						@Override
						public int getWeight(AppItem object) {
							return object.percent;
						}
					});
		}
		return null;
	}

	/**
	 * Starts from the empty object's text "{}", so a JSONException returns "{}". On first run the
	 * version defaults to "0".
	 */
	private static String genPostJsonString() {
		JSONObject json = new JSONObject();
		String ret = json.toString();
		SharedPreferences pref = _context.getSharedPreferences(
				"crosspromotion", Context.MODE_PRIVATE);
		String version = pref.getString("version", "0");
		try {
			json.put("v", version);
			json.put("appid", _context.getPackageName());
			// Example: Android id "a1" with no readable IMEI gives "a1_".
			json.put("did", Model.getAndroidId(_context) + "_"
					+ Model.getIMEI(_context));
			json.put("version_code", getVersionCode(_context, 0));
			json.put("locale", Model.getLocale(_context));
			ret = json.toString();
		} catch (JSONException e) {
		}
		return ret;
	}

	/**
	 * Only the country part of the locale is sent, lowercased: US becomes "us".
	 */
	public static String getLocale(Activity ctx) {
		return ctx.getResources().getConfiguration().locale.getCountry()
				.toLowerCase();
	}

	public static int getVersionCode(Activity ctx, int defValue) {
		int version = defValue;
		try {
			version = ctx.getPackageManager().getPackageInfo(
					ctx.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return version;
	}

	/**
	 * Any failure, such as a missing telephony service or permission, yields "" instead of an
	 * exception.
	 */
	public static String getIMEI(Context ctx) {
		String retVal = "";
		try {
			TelephonyManager telephonyManager = (TelephonyManager) ctx
					.getSystemService(Context.TELEPHONY_SERVICE);
			retVal = telephonyManager.getDeviceId();
			if (retVal == null) {
				retVal = "";
			}
		} catch (Exception e) {
		}
		return retVal;
	}

	public static String getAndroidId(Context ctx) {
		return Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static boolean isExternalStorageWritable() {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			return true;
		}
		return false;
	}

	/**
	 * Uses external storage when it is mounted and the directory exists or can be made, and
	 * otherwise the app's files directory. Example: md5 "abc" maps to
	 * <dir>/crosspromotion/abc.jpg.
	 */
	public static String getSaveFilePath(String md5) {
		File dirFile = null;
		if (isExternalStorageWritable()) {
			dirFile = new File(Environment.getExternalStorageDirectory()
					+ "/crosspromotion");
			if (!dirFile.exists()) {
				if (!dirFile.mkdirs()) {
					dirFile = new File(_context.getFilesDir() + "/crosspromotion");
				}
			}
		} else {
			dirFile = new File(_context.getFilesDir() + "/crosspromotion");
		}
		if (!dirFile.exists()) {
			if (!dirFile.mkdirs()) {
				Log.e(TAG, "mkdirs fail, dir = " + dirFile.getAbsolutePath());
			}
		}
		return dirFile.getAbsolutePath() + "/" + md5 + ".jpg";
	}

	/**
	 * The download thread is created on the first image that is actually missing. Bytes are saved
	 * only on success, so a failed image is retried on the next requestData.
	 */
	private static void downloadImage(String url, final String md5) {
		if (!isImageDownloaded(md5)) {
			if (_downloadThread == null) {
				_downloadThread = new SimpleFileDownloadThread();
				_downloadThread.init();
			}
			_downloadThread.downloadFileToMemoryAsync(url, md5,
					new SimpleFileDownloadObserver() {

						@Override
						public void onAsyncFileDownloadComplete(
								boolean succeed, String url, byte[] fileBytes) {
							Log.d(TAG, "image download succeed=" + succeed);
							Log.d(TAG, "url=" + url);
							if (succeed) {
								IOUtil.saveFile(fileBytes,
										getSaveFilePath(md5));
							}
						}

					}, false);
		}
	}

	/**
	 * Returns 1 if any installed package matches ignoring case, else 0. It scans the full
	 * installed list on every call.
	 */
	public static int isInstall(String packageName) {
		int ret = 0;
		PackageManager manager = _context.getPackageManager();
		List<PackageInfo> pkgList = manager.getInstalledPackages(0);
		for (int i = 0; i < pkgList.size(); i++) {
			PackageInfo pI = pkgList.get(i);
			if (pI.packageName.equalsIgnoreCase(packageName)) {
				ret = 1;
				break;
			}
		}
		return ret;
	}

	/**
	 * The referrer value is percent-encoded so that its utm_source, utm_medium and utm_campaign
	 * pairs stay inside the single referrer parameter. If starting the activity throws, for
	 * example when nothing handles the intent, a toast is shown on the UI thread instead.
	 */
	public static void openGooglePlay(String packageName, String srcApp, String action) {
		try {
			String urlStr = "https://play.google.com/store/apps/details?id=" + packageName + 
					"&referrer=utm_source%3Dcross%26utm_medium%3D" + srcApp + "%26utm_campaign%3D" + action;
			Log.d(TAG, "openGooglePlay, url =" + urlStr);
			Intent goToMarket = new Intent(Intent.ACTION_VIEW, Uri.parse(urlStr));
			_context.startActivity(goToMarket);
		} catch (Exception e) {
			_context.runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(_context,
							"Can not find Google Play on your device!", Toast.LENGTH_SHORT)
							.show();
				}
			});
		}
	}
}
