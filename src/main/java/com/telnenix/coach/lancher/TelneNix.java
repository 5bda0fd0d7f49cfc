/*
 * Starts the Cordova web app, lays a splash view over the web view and opens the bundled index
 * page. When the launching intent has a pushMessageId extra, the page gets it as a newsId
 * parameter. The page loads in onCreate when an id is present, and otherwise on the first
 * window-focus change. isOpenApp makes sure that load happens once. Later intents reaching the
 * running activity call a JavaScript function with the new id rather than reloading. The splash
 * hides when the "splashscreen" message arrives with data "hide".
 */
package com.telnenix.coach.lancher;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.baidu.android.pushservice.PushManager;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebView;
import org.json.JSONObject;

public class TelneNix extends CordovaActivity 
{
    public CordovaWebView webView;
    public String pushMessageId = null;
    private FrameLayout splash;

    /**
     * Set once a page has been loaded. It stops the focus handler from loading again and lets
     * onNewIntent act only on a loaded page.
     */
    private boolean isOpenApp = false;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        super.init();
        initPush();

        appView.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View view) {
                // Returning true consumes long presses, so the web view's default long-press
                // handling never runs.
                return true;
            }
        });

        FrameLayout root = new FrameLayout(this);
        setContentView(root);
        splash = (FrameLayout) LayoutInflater.from(this).inflate(R.layout.splash, null);
        root.addView((View) appView.getParent());
        // Because the splash is added after the web view's container, it is drawn on top of it.
        root.addView(splash);

        pushMessageId = this.getIntent().getStringExtra("pushMessageId");
        if (pushMessageId == null) {
            Log.e("devTag", "null");
        } else {
            Log.e("devTag", pushMessageId);
        }

        if(pushMessageId != null) {
            super.loadUrl("file:///android_asset/www/index.html?newsId=" + pushMessageId);
            isOpenApp = true;
        }

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (!isOpenApp)
        {
            isOpenApp = true;
            Log.e("devTag", "onWindowFocusChanged");
            pushMessageId = this.getIntent().getStringExtra("pushMessageId");
            if (pushMessageId == null) {
                Log.e("devTag", "null");
            } else {
                Log.e("devTag", pushMessageId);
            }

            if(pushMessageId != null) {
                super.loadUrl("file:///android_asset/www/index.html?newsId=" + pushMessageId);
            } else{
                super.loadUrl("file:///android_asset/www/index.html");
            }
        }
        super.onWindowFocusChanged(hasFocus);
    }


    @Override
    public Object onMessage(String id, Object data)
    {
        if (id.equals("splashscreen") && data.equals("hide"))
        {
            try { splash.setVisibility(View.GONE); } catch (Exception e) {}
        }
        return super.onMessage(id, data);
    }

    @Override
    protected void onNewIntent(Intent intent){
        // setIntent replaces the stored intent, so getIntent returns this new one here and in any
        // later call.
        setIntent(intent);
        pushMessageId = this.getIntent().getStringExtra("pushMessageId");
        if (pushMessageId == null) {
            Log.e("devTag", "null");
        } else {
            Log.e("devTag", pushMessageId);
        }

        if(isOpenApp && pushMessageId != null) {
            // Pass the id as an escaped JS string literal
            super.loadUrl("javascript: openNewsDetail( " + JSONObject.quote(pushMessageId) + " )");
        }
    }


    /**
     * Starts the push service when it is not yet bound.
     */
    private void initPush()
    {
        // Push: 初始化Push服务
        if (!Utils.hasBind(getApplicationContext()))
        {
            PushManager.startWork(getApplicationContext(),0,getResources().getString(R.string.api_key));
        }
    }
}
