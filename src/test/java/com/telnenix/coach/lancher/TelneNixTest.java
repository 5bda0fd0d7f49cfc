/*
 * Tests TelneNix's launch behaviour: starting push work with the api key, loading index.html on
 * the first window focus, and opening pushed news both on a cold start and on a new intent. It
 * also covers hiding the splash, plugin registration and push broadcasts handled by PushReceiver.
 * setUp clears the api key that PushManager records, so each test can see whether a launch started
 * push again.
 */
package com.telnenix.coach.lancher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.baidu.android.pushservice.PushManager;
import com.baidu.android.pushservice.PushMessageReceiver;

import org.apache.cordova.CordovaWebView;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class TelneNixTest
{
    private static final String INDEX = "file:///android_asset/www/index.html";

    @Before
    public void setUp()
    {
        PushManager.apiKey = null;
    }

    @Test
    public void launchStartsPushAndLoadsIndexOnFirstFocus()
    {
        TelneNix app = Launch.start(null);
        assertEquals(app.getString(R.string.api_key), PushManager.apiKey);
        CordovaWebView webView = Launch.webView(app);
        // Returning true means the web view consumes long presses.
        assertTrue(shadowOf(webView).getOnLongClickListener().onLongClick(webView));

        // The first focus change is what the test expects to trigger the index load.
        app.onWindowFocusChanged(true);
        assertEquals(INDEX, shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void pushedNewsOpensColdAndWhileOpen()
    {
        Intent pushed = new Intent(RuntimeEnvironment.getApplication(), TelneNix.class).putExtra("pushMessageId", "42");
        ActivityController<TelneNix> controller = Robolectric.buildActivity(TelneNix.class, pushed).setup();
        CordovaWebView webView = Launch.webView(controller.get());
        // On a cold start the pushed id is appended to the index URL as newsId.
        assertEquals(INDEX + "?newsId=42", shadowOf(webView).getLastLoadedUrl());

        controller.newIntent(new Intent().putExtra("pushMessageId", "7\"x"));
        // While open, the id goes to openNewsDetail as a quoted JS string, so 7"x arrives with its
        // quote escaped as 7\"x.
        assertEquals("javascript: openNewsDetail( \"7\\\"x\" )", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void pageHidesSplash() throws Exception
    {
        TelneNix app = Launch.start(null);
        // The splash image's parent is the view whose visibility changes.
        View splash = (View) app.findViewById(R.id.splash).getParent();
        assertEquals(View.VISIBLE, splash.getVisibility());

        Launch.exec(app, "SplashScreenInternal", "hide");
        assertEquals(View.GONE, splash.getVisibility());
    }

    @Test
    public void pluginsAreRegisteredByTheirConfigNames()
    {
        CordovaWebView webView = Launch.webView(Launch.start(null));
        // Each name must match the service name the page passes to cordova.exec.
        for (String service : new String[] {"SystemInfo", "DataBaseOpenPlugin", "CutPic", "ObtainBaiduPushInfo"}) {
            assertNotNull(service, webView.pluginManager.getPlugin(service));
        }
    }

    private static void deliver(Intent pushed)
    {
        RuntimeEnvironment.getApplication().sendBroadcast(pushed);
        // Idling the main looper runs the receiver, so PushReceiver has acted before deliver
        // returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void boundPushIsStoredAndNotStartedAgain() throws Exception
    {
        // A nonzero error code, here 30607, stores nothing, so the plugin answers with an empty
        // userId.
        deliver(new Intent(PushMessageReceiver.ACTION_RECEIVE).putExtra("errorCode", 30607).putExtra("userId", "u0"));
        TelneNix app = Launch.start(null);
        assertEquals("", ((JSONObject) Launch.exec(app, "ObtainBaiduPushInfo", "").ok()).getString("userId"));

        deliver(new Intent(PushMessageReceiver.ACTION_RECEIVE).putExtra("errorCode", 0).putExtra("userId", "u1").putExtra("channelId", "c1"));
        // Clearing the key shows whether the next launch calls startWork again.
        PushManager.apiKey = null;
        app = Launch.start(null);
        // After a successful bind the launch skips startWork, so the key stays null.
        assertNull(PushManager.apiKey);
        JSONObject info = (JSONObject) Launch.exec(app, "ObtainBaiduPushInfo", "").ok();
        assertEquals("u1", info.getString("userId"));
        assertEquals("c1", info.getString("channelId"));
    }

    @Test
    public void clickedPushOpensTheNews()
    {
        // The click payload is JSON carrying the news id.
        deliver(new Intent(PushMessageReceiver.ACTION_CLICK).putExtra("customContentString", "{\"pushMessageId\":\"42\"}"));
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The click starts TelneNix with the id as the pushMessageId extra.
        assertEquals(TelneNix.class.getName(), started.getComponent().getClassName());
        assertEquals("42", started.getStringExtra("pushMessageId"));
    }
}
