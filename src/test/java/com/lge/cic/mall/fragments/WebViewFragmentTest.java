package com.lge.cic.mall.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.lge.cic.mall.TestHost;
import com.lge.cic.mall.app.MyApplication;
import com.lge.cic.mall.network.web.LoadingWebViewClient;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;

import standin.Device;
import standin.PostRecordingWebView;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PostRecordingWebView.class)
public class WebViewFragmentTest {

    @After
    public void tearDown() {
        TestHost.settle();
    }

    @Test
    public void paymentFragment_postsTokenToPaymentUrl_handlesLinksCommandsDialogsAndErrors() {
        ((MyApplication) Device.app()).preferences.edit().putString("pref_fcm_token", "tok").commit();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout container = new FrameLayout(host);
        container.setId(1);
        host.setContentView(container);
        WebViewFragment fragment = new WebViewFragment();
        fragment.paymentUrl = "https://m.shop.example/Pay";
        host.getFragmentManager().beginTransaction().add(1, fragment).commitNow();
        WebView view = fragment.mWebView;
        PostRecordingWebView web = Shadow.extract(view);
        WebViewClient client = web.getWebViewClient();

        assertTrue(client.shouldOverrideUrlLoading(view, "https://m.shop.example/Pay"));
        assertEquals("https://m.shop.example/Pay", web.lastPostUrl);
        assertEquals("token=tok", new String(web.lastPostData, StandardCharsets.UTF_8));
        assertTrue(client.shouldOverrideUrlLoading(view, "https://m.shop.example/Goods"));
        assertEquals("https://m.shop.example/Goods", web.getLastLoadedUrl());
        int reloads = web.getReloadInvocations();
        assertTrue(client.shouldOverrideUrlLoading(view, "webfunc://refresh"));
        assertEquals(reloads + 1, web.getReloadInvocations());

        JsResult confirm = new JsResult(r -> { });
        web.getWebChromeClient().onJsConfirm(view, "u", "ok?", confirm);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Device.run(100);
        assertTrue(shadowOf(confirm).wasCancelled());

        client.onReceivedError(view, TestHost.request(false), TestHost.error());
        new LoadingWebViewClient().onReceivedError(view, TestHost.request(false), TestHost.error());
        assertEquals("https://m.shop.example/Goods", web.getLastLoadedUrl());
        client.onReceivedError(view, TestHost.request(true), TestHost.error());
        assertEquals("file:///android_asset/error.html", web.getLastLoadedUrl());
        assertTrue(client.shouldOverrideUrlLoading(view, "webfunc://terminate"));
        assertTrue(host.isFinishing());
    }
}
