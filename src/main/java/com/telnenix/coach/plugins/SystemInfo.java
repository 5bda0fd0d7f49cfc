/*
 * Exposes device details to the Cordova web page: Wi-Fi MAC and IP, app version name, a free
 * external storage check, language and screen size. It also sends network change notices to the
 * page, opens a URL and logs web messages. execute stores the caller's CallbackContext in a field,
 * then runs the handler that matches the action string, and each handler replies through that
 * field. Network listening instead registers an inner BroadcastReceiver that calls the page's
 * uploadNetConnect function whenever connectivity changes; the receiver is replaced on each start
 * and unregistered in onDestroy.
 */
package com.telnenix.coach.plugins;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.StatFs;
import android.text.format.Formatter;
import android.view.WindowManager;

import com.telnenix.coach.lancher.R;

import java.util.Locale;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;

public class SystemInfo extends CordovaPlugin {
	
	protected static final String LOG_TAG = "SystemInfo";
	
	public static final String TAG = "SystemInfo";
	
	/**
	 * Shared by the reply handlers; each execute call overwrites it, so a reply goes to the most
	 * recent caller.
	 */
	private CallbackContext callbackContext = null;
	
	/**
	 * startListenNetworkStatus unregisters the old receiver before replacing it, so only one is
	 * registered at a time.
	 */
	private NetworkStateBroadcast mNetworkReceiver;
	/**
	 * Written by the receiver on each connectivity broadcast.
	 */
	private ConnectivityManager connectivityManager;
	private NetworkInfo info;
	
	/**
	 * Kept across calls, so when Wi-Fi info is unavailable getAdressInfo returns the values from
	 * an earlier call, or null before any.
	 */
	private String macAddress = null;
	private String ip = null;
	private String cityName = null;
	private String addressName;


	
	/**
	 * Actions are matched with separate if tests against exact strings. Any exception, such as a
	 * missing args entry for outPutLog or startPurchaseApp, is swallowed and execute returns
	 * false; otherwise it returns true.
	 */
	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) {
		boolean success = false;
		try{
			// Must be set before dispatch because the handlers reply through the field, not the
			// parameter.
			this.callbackContext = callbackContext;
			// 获取设备mac和IP地址
			if(action.equals("getAdressInfo")){
				getAdressInfo();
			}
			if(action.equals("getClientVersion")){
				getClientVersion();
			}
			if(action.equals("checkFreeSpace")){
				checkFreeSpace();
			}
			if(action.equals("getLocalLanguage")){
				getLocalLanguage();
			}
			if(action.equals("getScreenWidth")){
				getScreenWidth();
			}
			if(action.equals("startListenNetWork")){
				startListenNetworkStatus(callbackContext);
			}
			if(action.equals("outPutLog")){
				String msg = args.getString(0);
				outPutLog(msg);
			}
            if(action.equals("startPurchaseApp")){
                String url = args.getString(0);
                startPurchaseApp(url);
            }
			success = true;
		} catch(Exception e) {
			
		}
		return success;
	}
		
    private void startPurchaseApp(String url) {
	    // ACTION_VIEW lets the system choose the app that handles the URL's scheme.
	    Uri uri = Uri.parse(url);  
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);  
        ((Context)cordova).startActivity(intent); 	
    }
	
	private void outPutLog(String msg) {
		NLog.i("web console", msg);
	}

	/**
	 * 获取屏幕的分辨率
	 */
	private void getScreenWidth() {
		// Replies with [width, height] of the default display in pixels, for example [1080, 1920].
		JSONArray resultArray = new JSONArray();
		WindowManager wm = (WindowManager) cordova.getActivity().getSystemService(Context.WINDOW_SERVICE);  
		int width = wm.getDefaultDisplay().getWidth();
		int height = wm.getDefaultDisplay().getHeight();
		resultArray.put(width);
		resultArray.put(height);
		callbackContext.success(resultArray);
	}

    /**
     * 获取设备mac和IP地址
     */
    private void getAdressInfo(){
    	JSONArray resultArray = new JSONArray();
        WifiManager wifiMgr = (WifiManager) cordova.getActivity().getSystemService(
                Context.WIFI_SERVICE);
        // A null manager or connection info skips the update and leaves the fields as they were.
        WifiInfo info = (null == wifiMgr ? null : wifiMgr.getConnectionInfo());
        if (null != info) {
            macAddress = info.getMacAddress();
            ip = Formatter.formatIpAddress(info.getIpAddress());
        }   
		resultArray.put(macAddress);
		resultArray.put(ip);
		callbackContext.success(resultArray);
	}

	/**
	 * 获取客户端当前版本号
	 */
	private void getClientVersion() {
		Context context = cordova.getActivity().getApplicationContext();
		String cv = getClientVersion(context);
		callbackContext.success(cv);
	}


	/**
	 * 获取当前客户端版本信息
	 */
	private static String getClientVersion(Context context){
	    String versionName = "";
		try {
		    PackageManager pm = context.getPackageManager();
		    PackageInfo packInfo = pm.getPackageInfo(context.getPackageName(),0);
			versionName = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			// Falls back to "0" when the app's own package lookup fails.
			versionName = "0";
		}
		return versionName;
	}
	/**
	 *检测剩余空间
	 */
	private void checkFreeSpace() {
		String retMsg;
		// No mounted external storage ends with an error reply before any space is measured.
		if (!checkSDCard())
		{
			retMsg = cordova.getActivity().getString(R.string.no_sdcard_alert);
			callbackContext.error(retMsg);
			return;
		}
		
		//定义内存低下告警阀值
		long size = 20971520;
		
		// The threshold is 20 * 1024 * 1024 bytes and free space must be strictly greater, so
		// exactly 20971520 bytes still gives the low-space error.
		if (getSDFreeSpace() > size)
		{
			callbackContext.success();
		}
		else
		{
			retMsg = cordova.getActivity().getString(R.string.no_free_space_alert);
			callbackContext.error(retMsg);
		}
	}
	
	/**
	 * 检测SDCard是否存在
	 */
	private boolean checkSDCard()
	{
	    // Only MEDIA_MOUNTED counts; a read-only mount reports no card.
	    return Environment.getExternalStorageState().equals(
	        Environment.MEDIA_MOUNTED);
	}

	/** 
	 * 获取SDCARD剩余空间
	 */
	private long getSDFreeSpace()
	{
        // Both factors are long, so the product is computed in long; 6000 free blocks of 4096
        // bytes give 24576000 bytes, above the threshold.
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory()
            .toString());
        // 获取单个数据块的大小(Byte)
        long blockSize = stat.getBlockSize();
        // 空闲的数据块的数量
        long availableBlocks = stat.getAvailableBlocks();
        // 返回SDCARD空闲大小
        // 单位Byte
        return (availableBlocks*blockSize);
	}

    /**
     * Inner class so it can reach the plugin's webView, cordova and the shared network fields.
     */
    public class NetworkStateBroadcast extends BroadcastReceiver {
        CallbackContext mCallbackContext;

        public NetworkStateBroadcast(CallbackContext callbackContext) {
            mCallbackContext = callbackContext;
        }

        @Override
        public void onReceive(final Context context, final Intent intent) {

            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            	NLog.i(TAG, "网络状态已经改变");
                connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                info = connectivityManager.getActiveNetworkInfo();
                // No active network at all counts as disabled, the same as an unavailable one.
                if (info != null && info.isAvailable()) {
                    info.getTypeName();
                    
                    cordova.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                    		NLog.i(TAG, "MESSAGE_NETWORK_OK");
                        	// The page must define a global uploadNetConnect function to receive
                        	// the status string.
                        	webView.loadUrl("javascript: uploadNetConnect( 'MESSAGE_NETWORK_OK' )");
                        }
                    });
                } else {
                    cordova.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                    		NLog.i(TAG, "MESSAGE_NETWORK_DISABLE");
                            webView.loadUrl("javascript: uploadNetConnect( 'MESSAGE_NETWORK_DISABLE' )");
                        }
                    });
                }
            } 
        }
    }	
	
	private void getLocalLanguage () {
		// Gives the lowercase language code only, such as "en" or "zh", without the country.
		String lang = Locale.getDefault().getLanguage();
		callbackContext.success(lang);
	}
	
	 /**
	  * Synchronized so concurrent start calls cannot both register a receiver. The success reply
	  * is sent at registration, before any change is reported; later changes reach the page
	  * through uploadNetConnect, not this callback.
	  */
	 private synchronized void startListenNetworkStatus(CallbackContext callbackContext) {
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		if (mNetworkReceiver != null) {
			cordova.getActivity().getBaseContext().unregisterReceiver(mNetworkReceiver);
		}
		mNetworkReceiver = new NetworkStateBroadcast(callbackContext);
		cordova.getActivity().getBaseContext().registerReceiver(mNetworkReceiver, mFilter);
		callbackContext.success("SUCCESS_MESSAGE_NETWORK_LISTEN_OK");
		NLog.i(TAG, "SUCCESS_MESSAGE_NETWORK_LISTEN_OK");
	 }

	@Override
	public void onDestroy() {
		// The null check covers a plugin where listening was never started.
		if (mNetworkReceiver != null) {
			cordova.getActivity().getBaseContext().unregisterReceiver(mNetworkReceiver);
		}
	}
}
