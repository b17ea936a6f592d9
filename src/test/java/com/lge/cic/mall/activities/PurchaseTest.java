/*
 * Tests the pgCall JavaScript bridge on the main screen and the PurchaseWebActivity it opens. The
 * bridge checks URL and name/value input, builds a form body in the page's charset and starts the
 * purchase screen for a result. Request codes are 201 for form purchases, 202 for HTML purchases
 * and 203 for two-way authentication, and each is also sent as a "requestCode" extra. The purchase
 * screen either posts to the given URL or shows the HTML from extra_post_data. It returns its
 * result through its own pgCall bridge, and it also has a cancel countdown on alerts, error
 * retries, SSL dialogs and cache cleanup on destroy.
 */
package com.lge.cic.mall.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.util.Base64;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.lge.cic.mall.R;
import com.lge.cic.mall.TestHost;
import com.lge.cic.mall.bridge.PurchaseBridge;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;

import standin.Device;
import standin.PostRecordingWebView;
import standin.StandInServer;

/** The pgCall bridge on the main screen, and the purchase screen it opens. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PostRecordingWebView.class)
public class PurchaseTest {
    /**
     * Main screen whose pgCall bridge starts the purchase screens.
     */
    private MainWebActivity main;
    /**
     * The bridge object registered as "pgCall" on main's WebView; tests call it as the page would.
     */
    private PurchaseBridge pgCall;

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        ((com.lge.cic.mall.app.MyApplication) Device.app()).preferences.edit().putString("pref_fcm_token", "tok").commit();
        main = Robolectric.buildActivity(MainWebActivity.class,
            new Intent(Device.app(), MainWebActivity.class).putExtra("extra_url", "https://m.shop.example/")).setup().get();
        // Taken from the recording shadow, so the bridge's calls can be driven directly.
        pgCall = (PurchaseBridge) web(main).getJavascriptInterface("pgCall");
    }

    @After
    public void tearDown() {
        TestHost.settle();
    }

    private static PostRecordingWebView web(Activity activity) {
        return Shadow.extract((WebView) activity.findViewById(R.id.webView));
    }

    private Intent nextPurchase(int requestCode) {
        // Pops the next activity started for a result and checks three things: its request code,
        // the PurchaseWebActivity target class and the matching "requestCode" extra. It returns
        // the intent for further checks.
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        assertEquals(PurchaseWebActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(requestCode, started.intent.getIntExtra("requestCode", 0));
        return started.intent;
    }

    private String latestMessage() {
        // Message of the most recent dialog; the bridge reports bad input this way.
        return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
    }

    @Test
    public void pgCall_startsPurchaseScreens_andRejectsBadInput() {
        // Names and values are joined as a form body, with each value URL-encoded in the given
        // charset. For example, "한 벌" in UTF-8 becomes %ED%95%9C+%EB%B2%8C, with the space encoded
        // as '+'.
        pgCall.purchase("https://pg.example/pay", new String[]{"amt", "name"}, new String[]{"1000", "한 벌"}, "UTF-8");
        Intent form = nextPurchase(201);
        assertEquals("https://pg.example/pay", form.getStringExtra("extra_url"));
        assertEquals("amt=1000&name=%ED%95%9C+%EB%B2%8C", form.getStringExtra("extra_post_data"));
        // The one-argument purchase sends its HTML unchanged as extra_post_data under request code
        // 202, and the one-argument twowayauth does the same under 203.
        pgCall.purchase("<form>xpay</form>");
        assertEquals("<form>xpay</form>", nextPurchase(202).getStringExtra("extra_post_data"));
        pgCall.twowayauth("<form>auth</form>");
        assertEquals("<form>auth</form>", nextPurchase(203).getStringExtra("extra_post_data"));

        // Input checks: a blank URL gives payment_info_blank, and two names with one value give
        // payment_info_namevalue_different.
        pgCall.purchase("", new String[]{"a"}, new String[]{"1"}, "UTF-8");
        assertEquals(main.getString(R.string.payment_info_blank), latestMessage());
        pgCall.twowayauth("https://pg.example/auth", new String[]{"a", "b"}, new String[]{"1"}, "UTF-8");
        assertEquals(main.getString(R.string.payment_info_namevalue_different), latestMessage());
        pgCall.purchase("");
        assertEquals(main.getString(R.string.payment_info_blank), latestMessage());
        // None of the rejected calls starts a purchase screen.
        assertNull(shadowOf(main).getNextStartedActivityForResult());
    }

    @Test
    public void purchaseScreen_postsFormOrLoadsData_andCompletesWithResult() {
        Intent form = new Intent(Device.app(), PurchaseWebActivity.class).putExtra("extra_url", "https://pg.example/pay")
            .putExtra("extra_post_data", "amt=1000").putExtra("requestCode", 201);
        // With extra_url present, the screen posts extra_post_data to that URL.
        PurchaseWebActivity purchase = Robolectric.buildActivity(PurchaseWebActivity.class, form).setup().get();
        assertEquals("https://pg.example/pay", web(purchase).lastPostUrl);
        assertEquals("amt=1000", new String(web(purchase).lastPostData, StandardCharsets.UTF_8));
        ((PurchaseBridge) web(purchase).getJavascriptInterface("pgCall")).complete("r", "m", "k");
        assertEquals(Activity.RESULT_OK, shadowOf(purchase).getResultCode());
        assertEquals("k", shadowOf(purchase).getResultIntent().getStringExtra("extra_purchase_key"));
        assertTrue(purchase.isFinishing());

        // EUC-KR is honoured, so "홍" is encoded as the two bytes %C8%AB rather than its UTF-8
        // form.
        pgCall.twowayauth("https://pg.example/auth", new String[]{"custNm", "phone"}, new String[]{"홍", "010"}, "EUC-KR");
        PurchaseWebActivity authForm = Robolectric.buildActivity(PurchaseWebActivity.class, nextPurchase(203)).setup().get();
        assertEquals("https://pg.example/auth", web(authForm).lastPostUrl);
        assertEquals("custNm=%C8%AB&phone=010", new String(web(authForm).lastPostData, StandardCharsets.UTF_8));
        // With a URL present, nothing is loaded as data.
        assertNull(web(authForm).getLastLoadData());

        // Without extra_url, extra_post_data is shown as HTML.
        Intent data = new Intent(Device.app(), PurchaseWebActivity.class).putExtra("extra_post_data", "<p>auth 100% #1</p>").putExtra("requestCode", 203);
        PurchaseWebActivity auth = Robolectric.buildActivity(PurchaseWebActivity.class, data).setup().get();
        // The HTML is passed base64-encoded, so characters such as '%' and '#' reach the page as
        // written, which the round trip below confirms.
        assertEquals("base64", web(auth).getLastLoadData().encoding);
        assertEquals("<p>auth 100% #1</p>", new String(Base64.decode(web(auth).getLastLoadData().data, Base64.DEFAULT), StandardCharsets.UTF_8));
        WebViewClient client = web(auth).getWebViewClient();
        // Links inside the purchase screen are consumed and loaded in the same WebView.
        assertTrue(client.shouldOverrideUrlLoading((WebView) auth.findViewById(R.id.webView), "https://pg.example/next"));
        assertEquals("https://pg.example/next", web(auth).getLastLoadedUrl());
        ((PurchaseBridge) web(auth).getJavascriptInterface("pgCall")).twowayDone("ok");
        assertEquals("ok", shadowOf(auth).getResultIntent().getStringExtra("extra_purchase_result"));
    }

    @Test
    public void purchaseScreen_alertCountdown_loadErrors_ssl_andCacheCleanup() throws Exception {
        Intent data = new Intent(Device.app(), PurchaseWebActivity.class).putExtra("extra_post_data", "<p>x</p>").putExtra("requestCode", 202);
        ActivityController<PurchaseWebActivity> controller = Robolectric.buildActivity(PurchaseWebActivity.class, data).setup();
        PurchaseWebActivity purchase = controller.get();
        WebView view = purchase.findViewById(R.id.webView);
        // The receiver does nothing; only the cancelled state of the alert is checked.
        JsResult alert = new JsResult(r -> { });
        web(purchase).getWebChromeClient().onJsAlert(view, "u", "결제를 진행합니다", alert);
        // The purchase screen uses the androidx dialog, so its negative button is reached through
        // mAlertController.
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        Button cancel = dialog.mAlertController.mButtonNegative;
        // During the countdown the cancel button is disabled and its label is cancelPay followed
        // by "(".
        Device.run(200);
        assertFalse(cancel.isEnabled());
        assertTrue(cancel.getText().toString().startsWith(purchase.getString(R.string.cancelPay) + "("));
        // Within 5 s the countdown ends, the button is enabled again and the plain label is
        // restored.
        assertTrue(Device.runUntil(cancel::isEnabled, 5000));
        assertEquals(purchase.getString(R.string.cancelPay), cancel.getText().toString());
        // Cancelling both cancels the JavaScript alert and finishes the screen.
        cancel.performClick();
        Device.run(100);
        assertTrue(shadowOf(alert).wasCancelled());
        assertTrue(purchase.isFinishing());

        // A second screen with the same HTML intent, for the error checks.
        PurchaseWebActivity errors = Robolectric.buildActivity(PurchaseWebActivity.class, data).setup().get();
        WebViewClient client = web(errors).getWebViewClient();
        // Kept so the test can tell whether any new dialog appears.
        Object before = ShadowDialog.getLatestDialog();
        // The request-based error and three further older-style errors show no dialog while
        // retries remain.
        client.onReceivedError(view, TestHost.request(false), TestHost.error());
        for (int i = 0; i < 3; i++) client.onReceivedError(view, -6, "connect", "https://pg.example/");
        assertTrue(ShadowDialog.getLatestDialog() == before);
        // The fourth error shows the error_dialog_message_pg dialog, whose negative button reads
        // error_dialog_message_wait.
        client.onReceivedError(view, -6, "connect", "https://pg.example/");
        AlertDialog failed = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(errors.getString(R.string.error_dialog_message_pg), shadowOf(failed).getMessage().toString());
        assertEquals(errors.getString(R.string.error_dialog_message_wait), failed.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        failed.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Device.run(100);
        // After the wait button, retryCount reads 3.
        assertEquals(3, errors.retryCount);
        // Reset, then one more error is sent and the latest dialog's positive button is pressed,
        // which returns RESULT_CANCELED and finishes.
        errors.retryCount = 0;
        client.onReceivedError(view, -6, "connect", "https://pg.example/");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.run(100);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(errors).getResultCode());
        assertTrue(errors.isFinishing());

        boolean[] answer = new boolean[2];
        // As on the main screen, the positive SSL button leaves answer[0] false and sets
        // answer[1].
        client.onReceivedSslError(view, TestHost.sslHandler(answer), new SslError(SslError.SSL_EXPIRED, new SslCertificate("a", "b", "c", "d"), "https://pg.example/"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.run(100);
        assertFalse(answer[0]);
        assertTrue(answer[1]);

        // A page.html in the cache directory must be gone once the first screen is destroyed.
        File cached = new File(purchase.getCacheDir(), "page.html");
        cached.createNewFile();
        // Destroying also destroys the WebView.
        controller.pause().stop().destroy();
        assertFalse(cached.exists());
        assertTrue(web(purchase).wasDestroyCalled());
    }
}
