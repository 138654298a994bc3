/*
 * Caps how many rewarded videos may be shown per day for each placement subkey, keeping limits in
 * memory and daily play counts in default preferences. init stores the Activity used as the
 * preference context and sets the default limit, setTodayTime supplies the clock, and setLimitMap
 * may add per-subkey limits. shouldDisplay compares the stored play day with today and allows play
 * while the subkey's count is under its limit. finishDisplay, reached through the video ads'
 * completion path, records a play under currentPlayKey and stamps the day. All subkeys share one
 * play day, so a new day resets every counted subkey together.
 */
package com.solrolix.game.ad;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.util.Log;

import com.wwcd.util.StringUtil;
import com.wwcd.util.preference.DefaultPreferenceUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class VideoLimitManager {

	private static final String PLAY_TIMES_DEFAULT_SUBKEY = "default";
	private static final String PLAY_DAY_KEY = "VIDEO_PLAY_DAY_KEY";
	private static final String PLAY_TIMES_KEY = "VIDEO_PLAY_TIMES_KEY";
	private static final int DEFAULT_LIMIT_COUNT = 5;
	
	/**
	 * Preference context for every read and write; it stays null until init runs, so init must
	 * come first.
	 */
	static Activity _activity;
	/**
	 * Milliseconds since epoch for today; zero means no time has been supplied yet, which makes
	 * shouldDisplay refuse.
	 */
	private static long todayTimeStamp = 0;
	private static Map<String, Integer> limitMap = new HashMap<String, Integer>();
	/**
	 * Subkey that finishDisplay() counts against; until setCurrentPlayKey runs it is empty, so
	 * plays are stored under the bare PLAY_TIMES_KEY name.
	 */
	private static String currentPlayKey = "";
	
	public static void init(Activity activity)
	{
		setLimit(DEFAULT_LIMIT_COUNT);
		_activity = activity;
	}	
	
	public static void setCurrentPlayKey(String key)
	{
		if(StringUtil.isEmpty(key))
			currentPlayKey = PLAY_TIMES_DEFAULT_SUBKEY;
		else
			currentPlayKey = key;
	}
	
	public static void setLimit(int limit)
	{
		limitMap.put(PLAY_TIMES_DEFAULT_SUBKEY, limit);
		Log.d("dh", "limit="+limit);
	}
	
	/**
	 * Parses alternating key and limit tokens joined by underscores, e.g. "a_3_b_2" sets a to 3
	 * and b to 2. An odd token count ignores the whole string, and a non-numeric limit is stored
	 * as 0.
	 */
	public static void setLimitMap(String limitMapStr)
	{
		String[] limits = limitMapStr.split("_");
		if(limits.length % 2 == 0)
		{
			for(int i = 0; i<limits.length;)
			{
				String key = limits[i++];
				int value = 0;
				try {
					value = Integer.valueOf(limits[i++]);
				} catch (Exception e) {
				}
				Log.d("dh", "key="+key+", value="+value);
				limitMap.put(key,value);
			}
		}
	}
	
	/**
	 * A subkey with no limit entry gets 0, so shouldDisplay allows it only while the stored play
	 * day is not today.
	 */
	private static int getLimitBySubKey(String subkey)
	{
		Integer ret = limitMap.get(subkey);
		
		if(ret==null)
		{
			return 0;
		}
		
		return ret.intValue();
	}
	
	public static void setTodayTime(long todayTimeMS)
	{
		// The argument is scaled by 1000, so it is read as seconds; 1,500,000,000 becomes
		// 1,500,000,000,000 ms.
		todayTimeStamp = todayTimeMS*1000;
	}
	
	@SuppressLint("SimpleDateFormat")
	private static String getTodayKey()
	{
        // Formats in the default time zone, so the day boundary follows the device's zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd"); 
        return sdf.format(new Date(todayTimeStamp));
	}	
	
	private static int getPlayTimes()
	{
		return getPlayTimes(PLAY_TIMES_DEFAULT_SUBKEY);
	}
	
	private static int getPlayTimes(String subkey)
	{
		String key = PLAY_TIMES_KEY + subkey;
		return DefaultPreferenceUtil.getInt(_activity, key, 0);
	}	

	private static void setPlayTimes(int times)
	{
		setPlayTimes(PLAY_TIMES_DEFAULT_SUBKEY, times);
	}
	
	private static void setPlayTimes(String subkey,int times)
	{
		String key = PLAY_TIMES_KEY + subkey;
		
		DefaultPreferenceUtil.setInt(_activity, key, times);
	}
	
	public static boolean shouldDisplay(String subkey)
	{
		boolean ret = false;
		if(StringUtil.isEmpty(subkey))
			subkey = PLAY_TIMES_DEFAULT_SUBKEY;		
		
		String lastPlayDay = DefaultPreferenceUtil
				.getString(_activity, PLAY_DAY_KEY, "");
		String today = getTodayKey();

		// Without a supplied time the answer is always false, even though today was already
		// formatted from epoch zero.
		if (todayTimeStamp==0) {
			Log.e("dh", "todayTimeStamp==0");
		} else {
			int limitValue = getLimitBySubKey(subkey);
			
			if (lastPlayDay.equals(today)) {
				int play_times = getPlayTimes(subkey);
				if(play_times < limitValue)
				{
					ret = true;
					Log.d("dh", "shouldDisplay(true), today = " + today
							+ ", subkey=" + subkey + ",play_times = "
							+ play_times + ", limit=" + limitValue);
				} 
				else
				{
					ret = false;
					Log.d("dh", "shouldDisplay(false), today = " + today
							+ ", subkey=" + subkey + ",play_times = "
							+ play_times + ", limit=" + limitValue);				
				}
			} else {
				// On a new day, play is allowed regardless of the limit, and the count of every
				// subkey with a limit entry is zeroed; the play day itself is only updated later,
				// by finishDisplay.
				ret = true;	
				Log.d("dh", "shouldDisplay(true), today = " + today
						+ ", subkey=" + subkey + ",lastPlayDay = " + lastPlayDay);	
				//reset all
				for(String tmp : limitMap.keySet())
				{
					setPlayTimes(tmp, 0);
				}				
			}
		}
		
		return ret;		
	}
	
	public static void finishDisplay()
	{
		finishDisplay(currentPlayKey);
	}
	
	public static int remainAdPlayTimes(String subKey){
		if(subKey == null || subKey.isEmpty())
		{
			subKey = PLAY_TIMES_DEFAULT_SUBKEY;			
		}
		
		int limitValue = getLimitBySubKey(subKey);		
		// Uses the stored count without checking the day; for example, a limit of 5 with 7 plays
		// gives -2, which is clamped to 0.
		int remainAdTimes = limitValue - getPlayTimes(subKey);
		if(remainAdTimes <= 0) remainAdTimes = 0;
		
		return remainAdTimes;
	}
	
	private static void finishDisplay(String subkey)
	{
		String lastPlayDay = DefaultPreferenceUtil
				.getString(_activity, PLAY_DAY_KEY, "");
		String today = getTodayKey();
		
		int play_times = 0;
		// A stale day restarts the count, so the first play of a new day stores 1 even if
		// shouldDisplay never reset it.
		if(lastPlayDay.equals(today))
		{
			play_times = getPlayTimes(subkey);
		}	
		++play_times;
		// Stamping today here is what makes later shouldDisplay calls compare counts instead of
		// resetting them.
		DefaultPreferenceUtil.setString(_activity, PLAY_DAY_KEY, today);	
		setPlayTimes(subkey, play_times);
		Log.d("dh", "finishDisplay(), today = " + today
				+ ",subkey=" + subkey + ", play_times = " + play_times);		
	}
}
