/*
 * Keeps the push bind flag as a boolean in default shared preferences, written by setBind and read
 * by hasBind, which reads false until the flag is first set.
 */
package com.telnenix.coach.lancher;

import android.content.Context;
import android.preference.PreferenceManager;

public class Utils
{
    private static final String BIND_FLAG = "bind_flag";

    /**
     * Whether the push service is already bound.
     */
    public static boolean hasBind(Context context)
    {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(BIND_FLAG, false);
    }

    public static void setBind(Context context, boolean flag)
    {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(BIND_FLAG, flag).commit();
    }
}
