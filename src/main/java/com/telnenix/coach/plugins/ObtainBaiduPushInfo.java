/*
 * Returns the push userId and channelId saved in the app's default shared preferences to the web
 * layer as one JSON object. Any key not yet stored comes back as an empty string. This class only
 * reads these values; it never writes them.
 */
package com.telnenix.coach.plugins;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ObtainBaiduPushInfo extends CordovaPlugin {

	@Override
	public boolean execute(String action, JSONArray args,
			CallbackContext callbackContext) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(cordova.getActivity().
				getBaseContext());
		JSONObject info = new JSONObject();
		try {
			String userId = sp.getString("userId", "");
			String channelId = sp.getString("channelId", "");
			info.put("userId", userId);
			info.put("channelId", channelId);
		} catch (Exception e) {
			try {
				info.put("error", e.getMessage());
			} catch (JSONException e1) {
			}
			callbackContext.error(info);
		}
		callbackContext.success(info);
		return true;
	}

}
