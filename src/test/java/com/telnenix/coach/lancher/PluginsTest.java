/*
 * Tests the SystemInfo, CutPic and ObtainBaiduPushInfo plugins against Robolectric shadows, each
 * on a fresh TelneNix from setUp. Crop tests start CutPic, take the crop intent it started for a
 * result, and answer it with a result code and a bitmap. They then read the saved file path or
 * error code from the callback. The other tests prepare shadow state such as Wi-Fi info, storage
 * stats, locale or connectivity before calling a SystemInfo action and checking its answer.
 */
package com.telnenix.coach.lancher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.util.Locale;

import com.telnenix.coach.plugins.CutPic;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class PluginsTest
{
    private TelneNix app;

    @Before
    public void setUp()
    {
        app = Launch.start(null);
    }

    private Launch.Result systemInfo(String action, Object... args) throws Exception
    {
        return Launch.exec(app, "SystemInfo", action, args);
    }

    private Intent cropRequest() throws Exception
    {
        // The latest activity started for a result must be the camera crop action.
        ShadowActivity.IntentForResult started = shadowOf(app).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", started.intent.getAction());
        return started.intent;
    }

    /** Asks CutPic to crop a picture and answers the crop with resultCode and data. */
    private Launch.Result cutPic(int resultCode, Intent data) throws Exception
    {
        // Asks for a 1 by 1 crop; the callback stays pending until the crop is answered.
        Launch.Result result = Launch.exec(app, "CutPic", "", "content://media/external/images/media/1", 1, 1);
        // Answering the crop with the given code and data is what makes CutPic send its result.
        shadowOf(app).receiveResult(cropRequest(), resultCode, data);
        return result;
    }

    private static Intent cropped()
    {
        // The crop hands back its image as the data extra, here a 4 by 4 bitmap.
        return new Intent().putExtra("data", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
    }

    @Test
    public void cutPicSavesTheCroppedBitmapAsPng() throws Exception
    {
        // CutPic fixes its folder when its class loads, and Robolectric gives each test a new storage folder
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // local_sd is a private static field, so reflection reads it; the directory above it is
        // then created in this test's storage.
        Field folder = CutPic.class.getDeclaredField("local_sd");
        folder.setAccessible(true);
        new File((String) folder.get(null)).getParentFile().mkdirs();

        Launch.Result result = Launch.exec(app, "CutPic", "", "content://media/external/images/media/1", 3, 2);
        Intent crop = cropRequest();
        assertEquals(Uri.parse("content://media/external/images/media/1"), crop.getData());
        assertEquals(3, crop.getIntExtra("aspectX", 0));
        assertEquals(2, crop.getIntExtra("aspectY", 0));
        // With aspect 3 by 2 the plugin asks for an output width of 104.
        assertEquals(104, crop.getIntExtra("outputX", 0));
        assertTrue(crop.getBooleanExtra("return-data", false));

        shadowOf(app).receiveResult(crop, Activity.RESULT_OK, cropped());
        File saved = new File((String) result.ok());
        // The saved file lies directly in the local_sd folder, whose path ends with a slash.
        assertEquals(folder.get(null), saved.getParent() + "/");
        // A width of 4 shows the 4 by 4 bitmap was written and decodes again.
        assertEquals(4, BitmapFactory.decodeFile(saved.getPath()).getWidth());
    }

    @Test
    public void cutPicWithoutSdCardSavesInAppFiles() throws Exception
    {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        File saved = new File((String) cutPic(Activity.RESULT_OK, cropped()).ok());
        // With storage removed, the file goes to a dengbuqi folder under the app's files
        // directory.
        assertEquals(new File(app.getFilesDir(), "dengbuqi"), saved.getParentFile());
        assertEquals(4, BitmapFactory.decodeFile(saved.getPath()).getWidth());
    }

    @Test
    public void cutPicSendsErrorWhenNothingIsSaved() throws Exception
    {
        // A cancelled crop answers with error 0.
        assertEquals(0, cutPic(Activity.RESULT_CANCELED, null).error());

        // a file named like the folder leaves nowhere to write the image
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        new File(app.getFilesDir(), "dengbuqi").createNewFile();
        // A failed write also answers with error 0.
        assertEquals(0, cutPic(Activity.RESULT_OK, cropped()).error());
    }

    @Test
    public void pushInfoComesFromDefaultPreferences() throws Exception
    {
        // The plugin reads the same preference keys that PushReceiver writes on a successful bind.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("userId", "u1").putString("channelId", "c1").commit();
        JSONObject info = (JSONObject) Launch.exec(app, "ObtainBaiduPushInfo", "").ok();
        assertEquals("u1", info.getString("userId"));
        assertEquals("c1", info.getString("channelId"));
    }

    @Test
    public void addressIsMacAndIp() throws Exception
    {
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setMacAddress("02:00:00:00:00:01");
        shadowOf(wifi).setInetAddress(InetAddress.getByAddress(new byte[] {127, 0, 0, 1}));
        // The plugin reads the MAC and IP from the WifiManager's connection info, which the shadow
        // now returns as this prepared WifiInfo.
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);

        JSONArray address = (JSONArray) systemInfo("getAdressInfo").ok();
        assertEquals("02:00:00:00:00:01", address.getString(0));
        // The address bytes come back in dotted form.
        assertEquals("127.0.0.1", address.getString(1));
    }

    @Test
    public void clientVersionIsTheManifests() throws Exception
    {
        // The version name the test expects from the manifest.
        assertEquals("1.0", systemInfo("getClientVersion").ok());
    }

    @Test
    public void freeSpaceMustExceedTwentyMiB() throws Exception
    {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File storage = Environment.getExternalStorageDirectory();
        // With the shadow's 4096-byte blocks, 5121 available blocks are 20,975,616 bytes, just
        // over 20 MiB (20,971,520), so the check passes.
        ShadowStatFs.registerStats(storage, 10000, 5121, 5121);
        assertEquals("OK", systemInfo("checkFreeSpace").ok());

        // 5120 blocks are exactly 20 MiB, which is not enough, so the check fails with the
        // no-space text.
        ShadowStatFs.registerStats(storage, 10000, 5120, 5120);
        assertEquals(app.getString(R.string.no_free_space_alert), systemInfo("checkFreeSpace").error());

        // Without mounted storage the missing-card text is sent, whatever the stats say.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        assertEquals(app.getString(R.string.no_sdcard_alert), systemInfo("checkFreeSpace").error());
    }

    @Test
    public void languageAndScreen() throws Exception
    {
        Locale.setDefault(Locale.FRANCE);
        // The answer is the language code of the default locale.
        assertEquals("fr", systemInfo("getLocalLanguage").ok());

        DisplayMetrics metrics = app.getResources().getDisplayMetrics();
        JSONArray screen = (JSONArray) systemInfo("getScreenWidth").ok();
        assertEquals(metrics.widthPixels, screen.getInt(0));
        assertEquals(metrics.heightPixels, screen.getInt(1));
    }

    @Test
    public void networkChangesReachThePage() throws Exception
    {
        // Starting the listener answers once with a success message; later changes reach the page
        // as loaded javascript URLs.
        assertEquals("SUCCESS_MESSAGE_NETWORK_LISTEN_OK", systemInfo("startListenNetWork").ok());

        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Idling the main looper delivers the broadcast to the receiver the plugin registered.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript: uploadNetConnect( 'MESSAGE_NETWORK_OK' )", shadowOf(Launch.webView(app)).getLastLoadedUrl());

        // With no active network, the next change reports MESSAGE_NETWORK_DISABLE.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript: uploadNetConnect( 'MESSAGE_NETWORK_DISABLE' )", shadowOf(Launch.webView(app)).getLastLoadedUrl());
    }

    @Test
    public void pageLogGoesToWebConsole() throws Exception
    {
        systemInfo("outPutLog", "hello from the page");
        // The page's text is logged under the tag web console, and the test reads the first entry
        // from ShadowLog.
        assertEquals("hello from the page", ShadowLog.getLogsForTag("web console").get(0).msg);
    }

    @Test
    public void purchaseOpensTheStorePage() throws Exception
    {
        // The URL comes from the page and is opened as an ACTION_VIEW intent.
        systemInfo("startPurchaseApp", "market://details?id=com.telnenix.coach.lancher");
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("market://details?id=com.telnenix.coach.lancher"), view.getData());
    }
}
