/*
 * Builds TelneNix through Robolectric's full lifecycle and drives its Cordova plugins directly.
 * exec looks up a plugin by service name, wraps the arguments in a JSONArray and passes a Result
 * as the callback. Result keeps the first PluginResult sent and releases a latch, so ok or error
 * can wait for plugins that answer later. It then checks the status and parses the message.
 */
package com.telnenix.coach.lancher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONTokener;
import org.robolectric.Robolectric;

/** Launches TelneNix as Android does and calls its plugins as the page's cordova.exec does. */
class Launch
{
    static TelneNix start(Intent intent)
    {
        return Robolectric.buildActivity(TelneNix.class, intent).setup().get();
    }

    static CordovaWebView webView(TelneNix app)
    {
        // Finds the Cordova web view by the view id 100 in the activity.
        return (CordovaWebView) app.findViewById(100);
    }

    static Result exec(TelneNix app, String service, String action, Object... args) throws Exception
    {
        CordovaPlugin plugin = webView(app).pluginManager.getPlugin(service);
        Result result = new Result(app);
        // The plugin may answer before execute returns or afterwards; callers read the answer
        // through Result either way.
        plugin.execute(action, new JSONArray(args), result);
        return result;
    }

    /** The first result a plugin sends, as the page's callback gets it. */
    static class Result extends CallbackContext
    {
        private final CountDownLatch sent = new CountDownLatch(1);
        private PluginResult result;

        Result(TelneNix app)
        {
            super("test", webView(app));
        }

        @Override
        public synchronized void sendPluginResult(PluginResult pluginResult)
        {
            // Only the first result is kept; later ones still count the latch down but are
            // dropped.
            if (result == null) result = pluginResult;
            sent.countDown();
        }

        Object ok() throws Exception
        {
            return message(PluginResult.Status.OK);
        }

        Object error() throws Exception
        {
            return message(PluginResult.Status.ERROR);
        }

        private Object message(PluginResult.Status status) throws Exception
        {
            // Fails the test if no result arrives within ten seconds.
            assertTrue("no callback", sent.await(10, TimeUnit.SECONDS));
            synchronized (this) {
                // getStatus returns an int, so the expected status is compared by ordinal, and the
                // message is shown if they differ.
                assertEquals(result.getMessage(), status.ordinal(), result.getStatus());
                // The message is JSON-encoded, so nextValue turns it back into a String, Integer,
                // JSONObject or JSONArray; the encoded message "OK" yields the string OK.
                return new JSONTokener(result.getMessage()).nextValue();
            }
        }
    }
}
