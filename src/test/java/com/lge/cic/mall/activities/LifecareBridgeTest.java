/*
 * Starts MainWebActivity at an address, takes the lifecare JavaScript interface the activity
 * registered on its WebView through the PostRecordingWebView shadow, and calls it directly as page
 * script would. newWindow must start another MainWebActivity whose manifest launch mode allows
 * several instances, putPreference and getPreference must keep values with fixed answers for empty
 * input, and storing an empty AutoLogin must also clear cookies and the WebView cache.
 */
package com.lge.cic.mall.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.lge.cic.mall.R;
import com.lge.cic.mall.TestHost;
import com.lge.cic.mall.app.MyApplication;
import com.lge.cic.mall.bridge.BrowserBridge;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;

import standin.Device;
import standin.PostRecordingWebView;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PostRecordingWebView.class)
public class LifecareBridgeTest {

    @After
    public void tearDown() {
        TestHost.settle();
    }

    @Test
    public void lifecare_opensWindows_andKeepsPreferences() throws Exception {
        // Only the server is started here; the test does not edit server data, so no fresh copy is
        // made.
        StandInServer.start();
        MyApplication app = (MyApplication) Device.app();
        app.preferences.edit().putString("pref_fcm_token", "tok").commit();
        MainWebActivity main = Robolectric.buildActivity(MainWebActivity.class,
            new Intent(app, MainWebActivity.class).putExtra("extra_url", "https://m.shop.example/")).setup().get();
        PostRecordingWebView web = Shadow.extract((WebView) main.findViewById(R.id.webView));
        BrowserBridge lifecare = (BrowserBridge) web.getJavascriptInterface("lifecare");

        lifecare.newWindow("https://m.shop.example/Notice");
        Intent window = shadowOf(app).getNextStartedActivity();
        assertEquals(MainWebActivity.class.getName(), window.getComponent().getClassName());
        assertEquals("https://m.shop.example/Notice", window.getStringExtra("extra_url"));
        // The launch mode is read from the manifest, so every newWindow call opens a separate
        // instance.
        assertEquals(ActivityInfo.LAUNCH_MULTIPLE, app.getPackageManager().getActivityInfo(window.getComponent(), 0).launchMode);

        // An unset key and an empty key both read as an empty string; a store answers true, and an
        // empty key answers empty and is not stored.
        assertEquals("", lifecare.getPreference("AutoLogin"));
        assertEquals("true", lifecare.putPreference("AutoLogin", "Y"));
        assertEquals("Y", lifecare.getPreference("AutoLogin"));
        assertEquals("empty", lifecare.putPreference("", "Y"));
        assertEquals("", lifecare.getPreference(""));

        // A cookie is set first so the null check below proves that storing an empty AutoLogin
        // removed it.
        CookieManager.getInstance().setCookie("https://m.shop.example/", "SID=1");
        assertEquals("empty", lifecare.putPreference("AutoLogin", ""));
        assertEquals("", lifecare.getPreference("AutoLogin"));
        assertNull(CookieManager.getInstance().getCookie("https://m.shop.example/"));
        assertTrue(web.wasClearCacheCalled());
    }
}
