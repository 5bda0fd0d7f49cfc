/*
 * Each method checks the generated BuildConfig.DEBUG flag before handing tag and message to the
 * matching android.util.Log call.
 */
package com.telnenix.coach.plugins;

import android.util.Log;

import com.telnenix.coach.lancher.BuildConfig;

// Log that writes only in debug builds
public class NLog
{
	public static void d(String tag, String msg)
	{
		if (BuildConfig.DEBUG) Log.d(tag, msg);
	}

	public static void e(String tag, String msg)
	{
		if (BuildConfig.DEBUG) Log.e(tag, msg);
	}

	public static void i(String tag, String msg)
	{
		if (BuildConfig.DEBUG) Log.i(tag, msg);
	}
}
