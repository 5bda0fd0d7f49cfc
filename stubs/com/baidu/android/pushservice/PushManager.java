// Stand-in for Baidu's push SDK, which no registry serves: it binds nothing and only records the
// api key that the app started it with.
package com.baidu.android.pushservice;

import android.content.Context;

public class PushManager
{
    public static String apiKey;

    public static void startWork(Context context, int loginType, String apiKey)
    {
        PushManager.apiKey = apiKey;
    }
}
