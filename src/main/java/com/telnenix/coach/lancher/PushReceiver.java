/*
 * Turns push-service callbacks into app state. A successful bind sets the bind flag through Utils
 * and saves the user and channel ids in default preferences. A notification click starts the
 * TelneNix activity, passing on the pushMessageId read from the click's JSON payload.
 */
package com.telnenix.coach.lancher;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.util.Log;

import com.baidu.android.pushservice.PushMessageReceiver;

import org.json.JSONObject;

/**
 * Receives the push service's results: stores the bind and opens pushed news.
 */
public class PushReceiver extends PushMessageReceiver
{
    @Override
    public void onBind(Context context, int errorCode, String appid, String userId, String channelId, String requestId)
    {
        // Only error code 0 counts as bound; any other code leaves the flag and stored ids as they
        // were.
        if (errorCode == 0) {
            Utils.setBind(context, true);
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putString("userId", userId)
                    .putString("channelId", channelId)
                    .commit();
        }
    }

    @Override
    public void onNotificationClicked(Context context, String title, String description, String customContentString)
    {
        Intent intent = new Intent(context, TelneNix.class);
        // The receiver's context is not an activity, so starting one from it needs a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            intent.putExtra("pushMessageId", new JSONObject(customContentString).getString("pushMessageId"));
        } catch (Exception e) {
            Log.e("devTag", "no pushMessageId: " + customContentString);
        }
        context.startActivity(intent);
    }
}
