package com.lge.cic.mall.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Environment;
import android.view.KeyEvent;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.adobe.marketing.mobile.Audience;
import com.lge.cic.mall.R;
import com.lge.cic.mall.TestHost;
import com.lge.cic.mall.app.MyApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;

import app.tracking.TrackerManager;
import standin.Device;
import standin.PostRecordingWebView;
import standin.StandInServer;

/**
 * The shadows setting makes every WebView in these tests a PostRecordingWebView, which is what
 * lets the Shadow.extract casts in the helpers succeed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PostRecordingWebView.class)
public class MainWebActivityTest {
    /**
     * Application under test; its preferences are what the activity reads for the push token, the
     * advertising id and AutoLogin.
     */
    private MyApplication app;
    /**
     * Random id written in setUp; assertions compare POST bodies, cookies and tracking hits
     * against it, so a value the app wrote itself could not pass by chance.
     */
    private String adId;

    @Before
    public void setUp() throws Exception {
        // Started before the application is fetched, so the server is already running for anything
        // the app does while it starts.
        StandInServer.start();
        app = (MyApplication) Device.app();
        // Waits up to 3000 ms for the app's own advertising id write to land; overwriting only
        // after that keeps a late write by the app from replacing the test value.
        Device.runUntil(() -> app.preferences.getString("pref_google_adid", null) != null, 3000);
        adId = UUID.randomUUID().toString();
        // commit() is synchronous, so the activity built next already sees token "tok-1" and the
        // test's id.
        app.preferences.edit().putString("pref_fcm_token", "tok-1").putString("pref_google_adid", adId).commit();
    }

    @After
    public void tearDown() {
        TestHost.settle();
    }

    /**
     * Puts url in extra_url and adds extra_url_redirection_target only when target is non-null, so
     * a null target leaves the extra absent rather than null. setup() runs the activity through
     * create, start and resume before it is returned.
     */
    private MainWebActivity start(String url, String target) {
        Intent intent = new Intent(app, MainWebActivity.class).putExtra("extra_url", url);
        if (target != null) intent.putExtra("extra_url_redirection_target", target);
        return Robolectric.buildActivity(MainWebActivity.class, intent).setup().get();
    }

    /**
     * Returns the recording shadow behind the activity's webView; the tests read its last POST,
     * loads, reload and goBack counters and its clients from it.
     */
    private static PostRecordingWebView web(Activity activity) {
        return Shadow.extract((WebView) activity.findViewById(R.id.webView));
    }

    private static WebView view(Activity activity) {
        return activity.findViewById(R.id.webView);
    }

    /**
     * Decodes the last POST body as UTF-8; call it only after a post, since with no post
     * lastPostData has nothing to decode.
     */
    private static String posted(Activity activity) {
        return new String(web(activity).lastPostData, StandardCharsets.UTF_8);
    }

    @Test
    public void mainPage_postsTokenWithAnalyticsVisitorInfo_setsCookie_andSendsAdIdEvents() {
        // With AutoLogin set to "Y" the activity posts to the /m/User/AutoLogin path and appends
        // AutoLogin=Y to the body.
        app.preferences.edit().putString("AutoLogin", "Y").commit();
        MainWebActivity activity = start("https://m.mall.example/", "https://m.shop.example/Event");
        // The POST URL carries an adobe_mc query whose value starts with MCMID=, URL-encoded as
        // MCMID%3D.
        assertTrue(web(activity).lastPostUrl.startsWith("https://m.mall.example/m/User/AutoLogin?adobe_mc=MCMID%3D"));
        assertEquals("token=tok-1&path=https%3A%2F%2Fm.shop.example%2FEvent&AutoLogin=Y&AdId=" + adId, posted(activity));
        // The advertising id is also set as the DC_IDFA_ADID cookie for the shop host.
        assertTrue(CookieManager.getInstance().getCookie("https://m.shop.example/").contains("DC_IDFA_ADID=" + adId));
        // The tracking work is asynchronous, so it polls for up to 5000 ms. It waits for three
        // things: custom dimension &cd200 holding the id, a sent hit with event action ADID_data
        // and the id as label, and an Audience signal with the id as app_event_label.
        assertTrue(Device.runUntil(() -> adId.equals(TrackerManager.tracker.get("&cd200"))
            && TrackerManager.tracker.sent.stream().anyMatch(hit -> "ADID_data".equals(hit.get("&ea")) && adId.equals(hit.get("&el")))
            && Audience.signals.stream().anyMatch(s -> adId.equals(s.get("app_event_label"))), 5000));

        // Second activity with no target, used to check that a later intent still triggers a fresh
        // token post.
        MainWebActivity plain = start("https://m.mall.example/", null);
        // AutoLogin is removed before onNewIntent, so the redirect post below must leave out both
        // the AutoLogin path and the AutoLogin field.
        app.preferences.edit().remove("AutoLogin").commit();
        plain.onNewIntent(new Intent().putExtra("extra_url_redirection_target", "https://m.shop.example/Push"));
        // Without AutoLogin the post goes to the site root with only the adobe_mc query.
        assertTrue(web(plain).lastPostUrl.startsWith("https://m.mall.example/?adobe_mc="));
        // The target from the new intent fills path, so onNewIntent re-posts with the new
        // destination.
        assertEquals("token=tok-1&path=https%3A%2F%2Fm.shop.example%2FPush&AdId=" + adId, posted(plain));

        // With no extra_url the post still goes to the shop root, and the redirection target is
        // still sent as path.
        MainWebActivity noUrl = start(null, "https://m.shop.example/Push");
        assertTrue(web(noUrl).lastPostUrl.startsWith("https://m.shop.example/?adobe_mc="));
        assertEquals("token=tok-1&path=https%3A%2F%2Fm.shop.example%2FPush&AdId=" + adId, posted(noUrl));
    }

    @Test
    public void noToken_showsMessageWhoseOkFinishes() {
        // Without a stored push token the activity shows the main_not_pushtoken message instead of
        // posting anything.
        app.preferences.edit().remove("pref_fcm_token").commit();
        MainWebActivity activity = start("https://m.mall.example/", null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.main_not_pushtoken), shadowOf(dialog).getMessage().toString());
        assertNull(web(activity).lastPostUrl);
        // Pressing OK on that message is what finishes the activity; Device.run lets the click's
        // queued work run before isFinishing is checked.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.run(100);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void urlHandling_home_links_webfunc_andOtherSchemes() {
        MainWebActivity activity = start("https://m.shop.example/", null);
        WebView view = view(activity);
        WebViewClient client = web(activity).getWebViewClient();
        // Cleared so the next assertion can only pass on a post made by this call.
        web(activity).lastPostUrl = null;
        // A request for the home URL is consumed (true) and replaced by the token POST to the same
        // root.
        assertTrue(client.shouldOverrideUrlLoading(view, "https://m.shop.example/"));
        assertTrue(web(activity).lastPostUrl.startsWith("https://m.shop.example/?adobe_mc="));

        // onPageStarted records the current page; the next same-host link load sends it as the
        // Referer header.
        client.onPageStarted(view, "https://m.shop.example/Goods", null);
        // The same-host link returns false, yet the activity has already loaded it itself with the
        // Referer header, as the next two checks show.
        assertFalse(client.shouldOverrideUrlLoading(view, "https://m.shop.example/Cart"));
        assertEquals("https://m.shop.example/Cart", web(activity).getLastLoadedUrl());
        assertEquals("https://m.shop.example/Goods", web(activity).getLastAdditionalHttpHeaders().get("Referer"));
        // Once canGoBack is true, requesting the Cart URL again makes exactly one more goBack
        // call.
        web(activity).setCanGoBack(true);
        int backs = web(activity).getGoBackInvocations();
        client.shouldOverrideUrlLoading(view, "https://m.shop.example/Cart");
        assertEquals(backs + 1, web(activity).getGoBackInvocations());

        int reloads = web(activity).getReloadInvocations();
        assertTrue(client.shouldOverrideUrlLoading(view, "webfunc://refresh"));
        assertEquals(reloads + 1, web(activity).getReloadInvocations());
        // A non-numeric count and a negative count are both consumed with true, so malformed
        // history requests never reach the WebView as URLs.
        assertTrue(client.shouldOverrideUrlLoading(view, "webfunc://historyBackOrForward?count=x"));
        assertTrue(client.shouldOverrideUrlLoading(view, "webfunc://historyBackOrForward?count=-1"));

        // Drops earlier started activities so each getNextStartedActivity below returns the intent
        // started by the call just before it.
        shadowOf(app).clearNextStartedActivities();
        // This card page is opened by an external ACTION_VIEW activity carrying the URL as data
        // rather than inside the WebView.
        assertTrue(client.shouldOverrideUrlLoading(view, "https://card.example/LPointNewCard"));
        assertEquals(Uri.parse("https://card.example/LPointNewCard"), shadowOf(app).getNextStartedActivity().getData());
        String loaded = web(activity).getLastLoadedUrl();
        // A foreign host is handed to an external activity, and the WebView's last loaded URL
        // stays unchanged.
        assertTrue(client.shouldOverrideUrlLoading(view, "https://other.example/page"));
        assertEquals(Uri.parse("https://other.example/page"), shadowOf(app).getNextStartedActivity().getData());
        assertEquals(loaded, web(activity).getLastLoadedUrl());
        // Unknown non-web schemes are also passed out as ACTION_VIEW data.
        assertTrue(client.shouldOverrideUrlLoading(view, "kakaotalk://open"));
        assertEquals(Uri.parse("kakaotalk://open"), shadowOf(app).getNextStartedActivity().getData());

        // With checkActivities on, starting an intent that no activity resolves throws, which
        // forces the fallbacks tested below.
        shadowOf(app).checkActivities(true);
        // Registers a store activity that accepts market: VIEW intents, so the market fallback has
        // something to resolve to.
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataScheme("market");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(new android.content.ComponentName("com.android.vending", "Store"));
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(new android.content.ComponentName("com.android.vending", "Store"), filter);
        assertTrue(client.shouldOverrideUrlLoading(view, "intent://pay#Intent;scheme=card;package=com.card.app;end"));
        assertEquals(Uri.parse("market://details?id=com.card.app"), shadowOf(app).getNextStartedActivity().getData());
        // An intent: URI with only an action and no package cannot be started and ends in the
        // failure toast.
        assertTrue(client.shouldOverrideUrlLoading(view, "intent:#Intent;action=com.card.PAY;end"));
        assertEquals("요청한 어플리케이션을 실행할 수 없었습니다.", ShadowToast.getTextOfLatestToast());
        // ispmobile: with no app installed shows a dialog; its positive button loads the installer
        // download page in the WebView.
        assertTrue(client.shouldOverrideUrlLoading(view, "ispmobile://pay"));
        Device.run(100);
        AlertDialog install = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("알림", shadowOf(install).getTitle().toString());
        install.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.run(100);
        assertEquals("http://mobile.vpay.co.kr/jsp/MISP/andown.jsp", web(activity).getLastLoadedUrl());

        assertTrue(client.shouldOverrideUrlLoading(view, "webfunc://terminate"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backKey_history_homeTwice_otherPage_andOutsideStart() {
        MainWebActivity activity = start("https://m.shop.example/", null);
        // While the WebView has history, back goes back one step and the activity stays open.
        web(activity).setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, web(activity).getGoBackInvocations());
        web(activity).setCanGoBack(false);

        // On the home page with no history the first back only shows the press-again toast, and
        // the second back finishes.
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.toast_terminate_when_back_pressed_again), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());

        // A fresh activity, because the previous one is already finishing.
        MainWebActivity other = start("https://m.shop.example/", null);
        // Loaded directly on the view, so the activity sees a non-home shop page.
        view(other).loadUrl("https://m.shop.example/Goods/1");
        web(other).lastPostUrl = null;
        // Back from a shop page other than home re-posts the token to the home root instead of
        // finishing.
        other.onBackPressed();
        assertTrue(web(other).lastPostUrl.startsWith("https://m.shop.example/?adobe_mc="));
        assertFalse(other.isFinishing());

        // An activity started on the mall host, outside the shop pages, finishes on the first
        // back.
        MainWebActivity outside = start("https://m.mall.example/", null);
        outside.onBackPressed();
        assertTrue(outside.isFinishing());
    }

    @Test
    public void loadErrors_reloadThreeTimesExceptOrderPage_andSslDialog() {
        MainWebActivity activity = start("https://m.shop.example/", null);
        WebView view = view(activity);
        WebViewClient client = web(activity).getWebViewClient();
        int reloads = web(activity).getReloadInvocations();
        // The request-based error callback with TestHost's request and error causes no reload.
        client.onReceivedError(view, TestHost.request(false), TestHost.error());
        assertEquals(reloads, web(activity).getReloadInvocations());
        // Four errors through the older callback give exactly three reloads, so retries are capped
        // at three per activity.
        for (int i = 0; i < 4; i++) client.onReceivedError(view, -2, "lookup", "https://m.shop.example/");
        assertEquals(reloads + 3, web(activity).getReloadInvocations());

        // New activity, so its retry count starts from zero.
        MainWebActivity order = start("https://m.shop.example/", null);
        // Order page URL; load errors on it must never trigger a reload.
        view(order).loadUrl("https://m.shop.example/m/BestMall/Shop/Order/?BasketTypeCd=1");
        int orderReloads = web(order).getReloadInvocations();
        web(order).getWebViewClient().onReceivedError(view(order), -2, "lookup", "x");
        assertEquals(orderReloads, web(order).getReloadInvocations());

        // TestHost's handler records the SSL answer into these two slots.
        boolean[] answer = new boolean[2];
        SslErrorHandler handler = TestHost.sslHandler(answer);
        SslError error = new SslError(SslError.SSL_UNTRUSTED, new SslCertificate("a", "b", "c", "d"), "https://m.shop.example/");
        // An SSL error always asks the user through a dialog rather than answering the handler
        // directly.
        client.onReceivedSslError(view, handler, error);
        Dialog ssl = ShadowDialog.getLatestDialog();
        ((AlertDialog) ssl).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.run(100);
        // The positive button leaves answer[0] false and sets answer[1].
        assertFalse(answer[0]);
        assertTrue(answer[1]);
        web(activity).setCanGoBack(true);
        int backs = web(activity).getGoBackInvocations();
        // The same error again, this time answered with the negative button.
        client.onReceivedSslError(view, handler, error);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Device.run(100);
        assertTrue(answer[1]);
        // The negative button also goes back one step in the WebView history.
        assertEquals(backs + 1, web(activity).getGoBackInvocations());
    }

    @Test
    public void jsDialogs_geolocation_andFileChooser() throws Exception {
        MainWebActivity activity = start("https://m.shop.example/", null);
        WebView view = view(activity);
        WebChromeClient chrome = web(activity).getWebChromeClient();
        Boolean[] result = new Boolean[1];
        // Captures what the JsResult reports, so each dialog button can be checked against it.
        JsResult.ResultReceiver receiver = r -> result[0] = r.getResult();
        // onJsAlert returns true because the activity shows its own dialog; OK confirms the
        // result.
        assertTrue(chrome.onJsAlert(view, "u", "hello", new JsResult(receiver)));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.run(100);
        assertTrue(result[0]);
        JsResult confirm = new JsResult(receiver);
        // The negative button on a confirm dialog cancels the JsResult.
        chrome.onJsConfirm(view, "u", "sure?", confirm);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Device.run(100);
        assertTrue(shadowOf(confirm).wasCancelled());

        Boolean[] allowed = new Boolean[1];
        // The geolocation callback is not answered until the user picks a button; the negative
        // button denies.
        chrome.onGeolocationPermissionsShowPrompt("https://m.shop.example", (origin, allow, retain) -> allowed[0] = allow);
        assertNull(allowed[0]);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Device.run(100);
        assertFalse(allowed[0]);

        Uri[][] chosen = new Uri[1][];
        ValueCallback<Uri[]> callback = uris -> chosen[0] = uris;
        // Without storage permission the chooser declines (false) and requests the permission with
        // request code 2003.
        assertFalse(chrome.onShowFileChooser(view, callback, null));
        assertEquals(2003, shadowOf(activity).getLastRequestedPermission().requestCode);

        // Even with permission, a Pictures directory replaced by a symbolic link makes the chooser
        // decline.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.delete();
        java.nio.file.Files.createSymbolicLink(pictures.toPath(), java.nio.file.Paths.get("/proc/self"));
        assertFalse(chrome.onShowFileChooser(view, callback, null));
        pictures.delete();
        // With a real Pictures directory the chooser accepts and starts an ACTION_GET_CONTENT
        // picker for a result.
        pictures.mkdirs();
        assertTrue(chrome.onShowFileChooser(view, callback, null));
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        // An OK result from the picker passes its data URI to the page callback as a one-element
        // array.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
            new Intent().setData(Uri.parse("content://media/external/images/1")));
        assertEquals(Uri.parse("content://media/external/images/1"), chosen[0][0]);

        // A second chooser is opened and then cancelled; the callback then receives null.
        chrome.onShowFileChooser(view, callback, null);
        activity.onActivityResult(1, Activity.RESULT_CANCELED, null);
        assertNull(chosen[0]);
    }

    @Test
    public void purchaseResults_runThePageScripts() {
        MainWebActivity activity = start("https://m.shop.example/", null);
        // Request code 201 passes the result to thisPage.addPayOrder as a double-quoted string.
        activity.onActivityResult(201, Activity.RESULT_OK, new Intent().putExtra("extra_purchase_result", "OK1"));
        assertEquals("javascript:thisPage.addPayOrder(\"OK1\")", web(activity).getLastLoadedUrl());
        // Request code 202 passes result, message and key to thisPage.addUPlusXPay as
        // single-quoted arguments.
        activity.onActivityResult(202, Activity.RESULT_OK, new Intent().putExtra("extra_purchase_result", "r")
            .putExtra("extra_purchase_msg", "m").putExtra("extra_purchase_key", "k"));
        assertEquals("javascript:thisPage.addUPlusXPay('r','m','k')", web(activity).getLastLoadedUrl());
        // For request code 203 the result string itself is run as the script after javascript:.
        activity.onActivityResult(203, Activity.RESULT_OK, new Intent().putExtra("extra_purchase_result", "done()"));
        assertEquals("javascript:done()", web(activity).getLastLoadedUrl());
    }
}
