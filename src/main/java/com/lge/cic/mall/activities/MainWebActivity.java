/*
 * Hosts the shopping site in one WebView and routes its navigation, load errors, script dialogs,
 * file picking and payment results through native code. initContent configures the WebView,
 * installs the two client classes and four script bridges, then opens the start address through
 * loadUrlWithToken. loadUrlWithToken posts a push token and related form fields only once the
 * analytics tracker calls back. MainWebViewClient passes each navigation through a fixed chain of
 * UrlHandler instances. The fields lastUrl, redirectCount and the file callbacks are state shared
 * by those inner classes and the activity's lifecycle and result methods, and App Indexing uses
 * the client built in onCreate between onStart and onStop.
 */
package com.lge.cic.mall.activities;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.app.tracking.Tracker;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.Thing;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.Preconditions;
import com.lge.cic.mall.R;
import com.lge.cic.mall.app.MyApplication;
import com.lge.cic.mall.handler.MainHandlerGate;
import com.lge.cic.mall.bridge.BrowserBridge;
import com.lge.cic.mall.bridge.PurchaseBridge;
import com.lge.cic.mall.bridge.VoiceBridge;
import com.lge.cic.mall.bridge.WebAppBridge;
import com.lge.cic.mall.network.WebViewConfigurator;
import com.lge.cic.mall.network.web.LoadingWebViewClient;
import com.lge.cic.mall.network.web.SchemeHandler;
import com.lge.cic.mall.network.web.UrlCommand;
import com.lge.cic.mall.network.web.UrlHandler;
import com.lge.cic.mall.util.DialogUtils;
import com.lge.cic.mall.util.StringUtils;
import com.lge.cic.mall.util.WebUtils;
import com.lge.cic.mall.util.file.FilePathResolver;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainWebActivity extends BaseActivity {
    @BindView(R.id.webView)
    WebView mWebView;
    @BindView(R.id.progressBar)
    ProgressBar mProgressBar;
    /**
     * Gate for the press-twice-to-exit check in onBackPressed: its ready flag is set on the first
     * press, and its handler is sent a delayed message 0.
     */
    MainHandlerGate backPressHandler;
    /**
     * Path of the temporary JPEG made in onShowFileChooser, with a "file:" prefix; getResultUri
     * falls back to it when the picker returns no data.
     */
    String cameraImagePath;
    /**
     * Counts history updates that arrive before the current page finishes. It is reset when a
     * navigation follows a finished page, or when a home address starts loading.
     */
    int redirectCount;
    /**
     * url is the start address, from the intent extra or the shop root, and back navigation and
     * onNewIntent reuse it; redirectTargetUrl is sent as the "path" form field.
     */
    String url, redirectTargetUrl;
    /**
     * Address of the last page that started loading; onPageStarted and RefererHandler write it,
     * and RefererHandler sends it as the Referer value.
     */
    String lastUrl;
    /**
     * Pending Lollipop-and-later file chooser callback; onActivityResult answers it once and then
     * clears it.
     */
    ValueCallback<Uri[]> filePathCallback;
    /**
     * Single-Uri chooser callback used on pre-Lollipop; onActivityResult answers it and clears it.
     */
    private ValueCallback<Uri> fileChooserCallback;
    private GoogleApiClient googleApiClient;
    private Tracker analyticsTracker;
    /**
     * Advertising ID, read again from preferences on each loadUrlWithToken call; it is sent as a
     * form field, as a cookie and in the analytics hits.
     */
    private String adId;
    /**
     * Automatic reloads still allowed after load errors. handleLoadError decrements it and this
     * class never raises it, so an instance reloads at most three times.
     */
    public int retriesLeft = 3;

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Bundle extras = intent.getExtras();
        if (extras == null) return;

        redirectTargetUrl = extras.getString("extra_url_redirection_target", null);
        if (StringUtils.isEmpty(redirectTargetUrl)) return;

        // Only a new intent with a non-empty redirection target has an effect. It reopens the
        // original start url, not the current page, with the new target as the path field.
        String redirectUrl = url;
        // 토큰검증 화면 호출 이후 새로운 Intent가 들어오는 경우에는 토큰검증화면 호출로 곧바로 이어진다.
        loadUrlWithToken(redirectUrl, redirectTargetUrl);
    }

    @Override
    protected final void initContent(Bundle savedInstanceState) {
        super.initContent(savedInstanceState);
        setContentView(R.layout.activity_web);
        // 전달받은 URL 확인
        final Bundle extras = getIntent().getExtras();
        // With no extras, or an empty url extra, the shop root is used as the start address.
        if (extras != null) {
            url = extras.getString("extra_url", null);
            redirectTargetUrl = extras.getString("extra_url_redirection_target", null);
        }
        if (StringUtils.isEmpty(url)) {
            url = "https://m.shop.example/";
        }

        backPressHandler = new MainHandlerGate();


        // BoodsKnife와 View 결합
        ButterKnife.bind(this);
        // mWebView를 가져온다.
        mWebView = (WebView)findViewById(R.id.webView);
        // WebView 설정
        WebViewConfigurator.configure(mWebView);
        // WebView client 설정
        final MainWebViewClient webViewClient = new MainWebViewClient();
        // The client gets the progress bar through its progressView field before it is installed.
        // ButterKnife has already filled mProgressBar because bind runs after setContentView.
        webViewClient.progressView = mProgressBar;
        mWebView.setWebViewClient(webViewClient);
        // Console Message 처리
        mWebView.setWebChromeClient(new MainChromeClient());
        // Pinch zoom is enabled while the on-screen zoom buttons stay hidden.
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setSupportZoom(true);
        mWebView.getSettings().setDisplayZoomControls(false);
        // 모든 웹뷰 Cache와 History Clear
        WebUtils.clearWebData(mWebView, false);
        // Bridge 설정
        mWebView.addJavascriptInterface(new PurchaseBridge(this, mWebView), "pgCall");
        // Each bridge is visible to page scripts under the given global name. They are added
        // before the first load, so the start page can already call them.
        mWebView.addJavascriptInterface(new WebAppBridge(this, mWebView), "android");
        mWebView.addJavascriptInterface(new BrowserBridge(this, mWebView), "lifecare");
        mWebView.addJavascriptInterface(new VoiceBridge(this, mWebView), "chatbot");
        // 렌더링 우선순위를 높이고, KitKat 이상에서는 하드웨어 레이어를 사용
        mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        // KitKat and later render the WebView in a hardware layer; older releases use a software
        // layer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        // Appends a fixed app marker to the default user agent. This runs before loadUrlWithToken,
        // so the first request already carries it.
        String ua = mWebView.getSettings().getUserAgentString();
        ua += " shop-app-aos:6.0.28";
        mWebView.getSettings().setUserAgentString(ua);
        // createInstance must run before the getInstance calls in onPause, onResume and
        // onPageFinished on API levels below 21.
        if (Build.VERSION.SDK_INT < 21) {
            CookieSyncManager.createInstance(this);
        }
        // 로딩 URL
        loadUrlWithToken(url, redirectTargetUrl);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen stops any speech activity and sets the bridge's shared status to 1;
        // onResume sets it back to 0.
        VoiceBridge.stopTTSSTT();
        VoiceBridge.status = 1;
        if (Build.VERSION.SDK_INT < 21) {
            CookieSyncManager.getInstance().stopSync();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        VoiceBridge.status = 0;

        if (Build.VERSION.SDK_INT < 21) {
            CookieSyncManager.getInstance().startSync();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        final MyApplication application = (MyApplication)getApplication();

        // Clears the application-wide activityClass only while it still names this class, so an
        // entry set for another activity stays.
        if (application.activityClass != null && application.activityClass.equals(getClass())) {
            application.activityClass = null;
        }
    }

    @Override
    public void onBackPressed() {
        // WebView를 초기화하지 않았으면 암것도 하지 않음
        if (mWebView == null) return;
        // WebView 객체에 저장된 History가 있으면 WebView의 goBack()를 실행
        // 단, 첫 페이지는 예외 처리를 해줌.
        VoiceBridge.stopTTSSTT();
        // FIXME: back 버튼을 누르면 무조건 STT 음성인식을 종료해도 괜찮은가?

        String currentUrl = mWebView.getUrl();
        // Clearing history on a home or login page, or just after the auto-login page, makes
        // canGoBack false, so back goes to the exit branch instead of returning to those pages.
        if (isHomeUrl(currentUrl) || isAutoLoginPreviousPage() || isLoginUrl(currentUrl)) mWebView.clearHistory();


        // Otherwise the WebView steps back one history entry.
        if (mWebView.canGoBack()) {
            mWebView.copyBackForwardList();
            mWebView.goBack();
        } else {
            // 초기 URL 값이 자체 도메인인 경우에는 백키를 한 번 더 누르면 시스템 종료. 기타 다른 URL 로 시작하는 경우에는 즉시 종료.
            if (url.startsWith("https://m.shop.example/")) {
                // 처음 페이지(Home URL)에서 백키를 누를 경우 종료 확인 toast 띄우기
                if (isHomeUrl(currentUrl) || isLoginUrl(currentUrl)) {
                    // Two-press exit: the first press shows a toast, sets ready and schedules
                    // message 0 after 2000 ms. A press while ready is true finishes the activity
                    // and removes the pending message.
                    if (backPressHandler.ready) {
                        finish();
                        backPressHandler.handler.removeMessages(0);
                    } else {
                        Toast.makeText(this, R.string.toast_terminate_when_back_pressed_again, Toast.LENGTH_SHORT).show();
                        backPressHandler.ready = true;
                        backPressHandler.handler.sendEmptyMessageDelayed(0, 2000L);
                    }
                } else
                    loadUrlWithToken(url, null);
            } else {
                // A start address outside the shop prefix skips the two-press check and uses
                // default back handling. A shop page that is not home or login and has no history
                // reloads the start address with no path.
                super.onBackPressed();
            }
        }
    }

    /**
     * 메인 URL과 동일한 URL인지 여부 체크
     */
    private static boolean isHomeUrl(String urlString) {
        // Compares only host and path, case-sensitively, and ignores the query. For example,
        // "/Home/Main?x=1" on the shop host gives true, "/home/main" gives false, and an
        // unparsable string gives false.
        URL url = null;
        try {
            url = new URL(urlString);
        } catch (MalformedURLException e) {
            return false;
        }
        String host = url.getHost();
        String path = url.getPath();

        boolean isHomePath = "m.shop.example".equals(host) && ("/".equals(path) || "/Home/Main".equals(path) || "/m/Home/Main".equals(path));
        return isHomePath;
    }

    /**
     * 이전페이지가 자동로그인 페이지일떄에 대한 여부체크
     */
    private boolean isAutoLoginPreviousPage() {
        // Reads the entry just before the current one. If that read throws, for example when the
        // current page is the first entry, the default home-main address remains; its path never
        // matches, so the result is false.
        WebBackForwardList wbfl = mWebView.copyBackForwardList();
        String url = "https://m.shop.example/Home/Main";
        try {
            url = wbfl.getItemAtIndex(wbfl.getCurrentIndex() - 1).getUrl();
        } catch (Exception x) {
        }

        URL urlObj = null;
        try {
            urlObj = new URL(url);
        } catch (MalformedURLException e) {
            return false;
        }
        String host = urlObj.getHost();
        String path = urlObj.getPath();

        // Only the path is compared, so that page on any host counts.
        boolean isAutoLoginPreviousPage = "/mw/cuser/login/partnerSsoLogin.ez".equals(path);
        return isAutoLoginPreviousPage;
    }

    /**
     * 앱 자체 도메인(m.shop.example, m.mall.example)이 아닌 http(s) URL인지 여부 체크. 브릿지가 있는 WebView 대신 외부 앱으로 연다.
     */
    private static boolean isOutsideUrl(String urlString) {
        // The "http" prefix test also covers https. Any web address whose host is neither the shop
        // nor the mall host gives true; other schemes, such as intent links, give false and go on
        // to the handler chain.
        String host = Uri.parse(urlString).getHost();
        return urlString.startsWith("http") && !"m.shop.example".equals(host) && !"m.mall.example".equals(host);
    }

    private static boolean isLoginUrl(String urlString) {
        URL url = null;
        try {
            url = new URL(urlString);
        } catch (MalformedURLException e) {
            return false;
        }
        String host = url.getHost();
        String path = url.getPath();

        // Paths must match exactly, including the trailing slash on the Login variants, so
        // "/User/Login" without the slash gives false.
        boolean isHomePath = "m.shop.example".equals(host) && ("/User/Login/".equals(path) || "/m/User/Login/".equals(path) || "/m/User/AutoLogin".equals(path) || "/User/AutoLogin".equals(path));
        return isHomePath;
    }

    final class HomeUrlHandler implements UrlHandler {

        @Override
        public final boolean handleUrl(WebView view, String url2) {
            String destUrl = url2;
            // Matches only the exact root string. It consumes the navigation and replaces it with
            // the token POST, so a root link always carries fresh form fields.
            if ("https://m.shop.example/".equals(destUrl)) {
                // Home Url의 경우 Main URL을 다시 로딩
                loadUrlWithToken(destUrl, null);
                return true;
            }

            return false;
        }


    }

    final class RefererHandler implements UrlHandler {
        @Override
        public final boolean handleUrl(WebView view, String url2) {
            // Non-web schemes pass on to later handlers. Every http(s) URL returns true here,
            // which shouldOverrideUrlLoading turns into false, so the WebView also performs its
            // default load and later handlers only ever see non-web URLs.
            if (!url2.startsWith("http") && !url2.startsWith("https")) {
                return false;
            }

            // Nothing extra happens while lastUrl is null or the URL contains "Chatbot". A URL
            // equal to lastUrl steps back; any other URL is also loaded with lastUrl as its
            // Referer, and lastUrl moves to it.
            if (lastUrl != null) {
                if ((url2 != null && !url2.contains("Chatbot"))) {
                    if (url2.equals(lastUrl)) {
                        view.goBack();
                    } else {
                        Map<String, String> noReferral = new HashMap<>();
                        // On release strings 4.4.3 and 4.4.4 the header name carries a trailing
                        // space; all other releases use the plain name.
                        if ("4.4.3".equals(Build.VERSION.RELEASE) || "4.4.4".equals(Build.VERSION.RELEASE)) {
                            noReferral.put("Referer ", lastUrl);
                        } else {
                            noReferral.put("Referer", lastUrl);
                        }

                        view.loadUrl(url2, noReferral);
                        lastUrl = url2;
                    }
                }
            }

            return true;
        }
    }

    final class WebFunctionHandler implements UrlHandler {
        private String prefix;

        public WebFunctionHandler(String prefix) {
            this.prefix = prefix;
        }

        @Override
        public final boolean handleUrl(WebView view, String url2) {
            String s = url2;
            // After the prefix check, the URI host is mapped to a UrlCommand. An unknown host
            // returns false so the chain continues.
            if (!s.startsWith(prefix)) {
                return false;
            }

            Uri uri = Uri.parse(s);
            UrlCommand urlCommand = UrlCommand.fromValue(uri.getHost());
            if (urlCommand == null) {
                return false;
            }

            switch (urlCommand) {
                case TERMINATE:
                    finish();
                    break;
                case HISTORY_BACK_OR_FORWARD:
                    // A missing or non-numeric count throws NumberFormatException, and
                    // parseInt(null) does too, so nothing moves but the URL is still consumed. A
                    // count of -2 moves two entries back only if that many exist; an out-of-range
                    // step is ignored.
                    int dir = 0;
                    try {
                        dir = Integer.parseInt(uri.getQueryParameter("count"));
                    } catch (NumberFormatException e) {
                        break;
                    }

                    if (view.canGoBackOrForward(dir)) {
                        view.goBackOrForward(dir);
                    }
                    break;
                case REFRESH:
                    view.reload();
                    break;
            }
            // Every recognised command consumes the URL, even when it has no effect.
            return true;
        }
    }

    final class MainWebViewClient extends LoadingWebViewClient {
        HomeUrlHandler homeUrlHandler;
        RefererHandler refererHandler;
        WebFunctionHandler webFunctionHandler;
        SchemeHandler externalUrlHandler;

        /**
         * False from onPageStarted until onPageFinished; it decides whether history updates count
         * toward redirectCount.
         */
        boolean pageFinished;

        {
            homeUrlHandler = new HomeUrlHandler();
            refererHandler = new RefererHandler();
            webFunctionHandler = new WebFunctionHandler("webfunc");
            externalUrlHandler = new SchemeHandler(MainWebActivity.this);
        }

        public MainWebViewClient() {}

        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every navigation request stops speech first. A Chatbot URL installs a touch listener
            // that cancels speech recognition on any touch; it returns false so the touch still
            // reaches the WebView, and it stays installed for later pages.
            VoiceBridge.stopTTSSTT();
            if (url.contains("Chatbot") ) {
                view.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public final boolean onTouch(View view, MotionEvent event) {
                        VoiceBridge.cancelSTT();
                        return false;
                    }
                });
            }

            // External targets are checked before the handler chain and handed to the system with
            // ACTION_VIEW, so they never load inside the bridged WebView.
            if (url.contains("LPointNewCard") || url.contains("unipass.customs.go.kr") || isOutsideUrl(url)) {
                // 외부 앱 호출
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);
                return true;
            }
            
            // Resetting after a finished page limits the count to the redirects of a single load.
            if (pageFinished) redirectCount = 0;

            // The order matters because the first handler that matches wins. RefererHandler's true
            // maps to false here so that the WebView itself proceeds.
            if (homeUrlHandler.handleUrl(view, url)) return true;
            if (refererHandler.handleUrl(view, url)) return false;
            if (webFunctionHandler.handleUrl(view, url)) return true;
            if (externalUrlHandler.handleUrl(view, url)) return true;

            // Non-web URLs that no handler claimed go to the base loading client.
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // This legacy callback reports only main-frame failures, so every call uses the retry
            // logic.
            super.onReceivedError(view, errorCode, description, failingUrl);
            VoiceBridge.stopTTSSTT();
            handleLoadError(MainWebActivity.this, view);
        }

        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public final void onReceivedError(WebView view, WebResourceRequest webRequest, WebResourceError resError) {
            // Subresource failures are ignored; only a failing main frame stops speech and goes
            // through handleLoadError.
            if (!webRequest.isForMainFrame()) return;
            VoiceBridge.stopTTSSTT();
            resError.getErrorCode();
            handleLoadError(MainWebActivity.this, view);
        }


        @Override
        public final void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // FIXME: 문제가 발생할 소지가 있는가? 아니면 인증서 에러창을 자동으로 무시하게 하는게 맞는가?
            if (error == null) return;

            try {
                URL url = new URL(StringUtils.toSafeString(error.getUrl()));
                new StringBuilder("<").append(url.getHost()).append('>');
            } catch (MalformedURLException e) {
            }

            // The dialog cannot be dismissed, so the load waits until a button is tapped. Both
            // buttons cancel the handler, so the page with the certificate error never proceeds;
            // Cancel also steps the WebView back.
            final String message = getString(R.string.error_dialog_message_ssl_cert_invalid);
            final DialogInterface.OnClickListener okayListener = new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialog, int which) {
                    handler.cancel();
                }
            };

            final DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialog, int which) {
                    handler.cancel();
                    mWebView.goBack();
                }
            };

            final androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(MainWebActivity.this);
            builder.setMessage(message).setCancelable(false).setPositiveButton(android.R.string.ok, okayListener).setNegativeButton(android.R.string.cancel, cancelListener).create().show();
        }

        @Override
        public final void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // A new load clears pageFinished and records lastUrl; a home page also restarts the
            // redirect count.
            pageFinished = false;
            lastUrl = url;

            if (isHomeUrl(url)) {
                redirectCount = 0;
            }
        }

        @Override
        public final void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            pageFinished = true;
            // Cookies are persisted each time a page finishes, through the legacy sync manager
            // below API 21 and CookieManager.flush otherwise.
            if (Build.VERSION.SDK_INT < 21) {
                CookieSyncManager.getInstance().sync();
            } else {
                CookieManager.getInstance().flush();
            }
        }

        @Override
        public final void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            super.doUpdateVisitedHistory(view, url, isReload);
            // Updates arriving while a load is unfinished are counted. For example, three updates
            // before onPageFinished leave redirectCount at 3, unless a home page started in
            // between.
            if (!pageFinished) {
                ++redirectCount;
            }
        }
    }

    final class MainChromeClient extends WebChromeClient {
        @Override
        public final boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            return super.onConsoleMessage(consoleMessage);
        }

        @Override
        public final void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // Progress runs from 0 to 100 and is mirrored directly to the bar.
            mProgressBar.setProgress(newProgress);
        }

        @Override
        public final boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            final DialogInterface.OnClickListener okayListener = new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialog, int which) {
                    handleAlertClick(result, dialog, which);
                }
            };

            final androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(MainWebActivity.this);

            // Returning true suppresses the WebView's own alert. The dialog cannot be dismissed,
            // so the script stays blocked until OK confirms the result; a null message is passed
            // through toSafeString.
            builder.setTitle(getString(R.string.app_name)).setMessage(StringUtils.toSafeString(message)).setPositiveButton(android.R.string.ok, okayListener).setCancelable(false).setIcon(R.mipmap.ic_launcher).create().show();
            return true;
        }

        private void handleAlertClick(JsResult result, DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    result.confirm();
                    break;
            }
        }

        @Override
        public final boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
            final DialogInterface.OnClickListener okayCancelListener = new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialog, int which) {
                    handleConfirmClick(result, dialog, which);
                }
            };

            final androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(MainWebActivity.this);

            // Both buttons share one listener that dispatches on which, and because the dialog
            // cannot be dismissed, every confirm ends in exactly one confirm or cancel.
            builder.setTitle(getString(R.string.app_name)).setMessage(StringUtils.toSafeString(message)).setPositiveButton(android.R.string.ok, okayCancelListener).setNegativeButton(android.R.string.cancel, okayCancelListener).setCancelable(false).setIcon(R.mipmap.ic_launcher).create().show();
            return true;
        }

        private void handleConfirmClick(JsResult result, DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    result.confirm();
                    break;

                case DialogInterface.BUTTON_NEGATIVE:
                    result.cancel();
                    break;
            }
        }

        @Override
        public final void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            // Access is granted only for the positive button. The third argument is false, so the
            // answer is not kept and the prompt can appear again.
            final DialogInterface.OnClickListener answerListener = (dialog, which) -> callback.invoke(origin, which == DialogInterface.BUTTON_POSITIVE, false);
            new androidx.appcompat.app.AlertDialog.Builder(MainWebActivity.this).setTitle(getString(R.string.app_name)).setMessage(origin + "\n위치 정보 사용을 허용하시겠습니까?").setPositiveButton(android.R.string.ok, answerListener).setNegativeButton(android.R.string.cancel, answerListener).setCancelable(false).setIcon(R.mipmap.ic_launcher).create().show();
        }

        @Override
        public final boolean onShowFileChooser(
                WebView webView, ValueCallback<Uri[]> filePathCallback,
                FileChooserParams fileChooserParams) {

            System.out.println("WebViewActivity A>5, OS Version : " + Build.VERSION.SDK_INT + "\t onSFC(WV,VCUB,FCP), n=3");


            // Either storage permission is enough to open the picker.
            if (hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE) || hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // Double check that we don't have any existing callbacks
                if (MainWebActivity.this.filePathCallback != null) {
                    MainWebActivity.this.filePathCallback = null;
                }
                // Replaces any earlier pending callback with the new one, which onActivityResult
                // answers.
                MainWebActivity.this.filePathCallback = filePathCallback;

                MainWebActivity.this.filePathCallback = MainWebActivity.this.filePathCallback;
                File imageStorageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                File file;
                try {
                    // The temp file name starts with a timestamp and ends in .jpg, in the public
                    // pictures directory. Its path is kept with a "file:" prefix so getResultUri
                    // can return it when the picker sends no data.
                    file = File.createTempFile("pcdoc_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()), ".jpg", imageStorageDir);

                    cameraImagePath = "file:" + file.getAbsolutePath();
                    Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
                    contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
                    contentSelectionIntent.setData(Uri.fromFile(file));
                    contentSelectionIntent.setType("image/*");
                    // Request code 1 is the one onActivityResult matches for chooser results.
                    startActivityForResult(contentSelectionIntent, 1);
                } catch (IOException ex) {
                    // If the file cannot be created, the callback is cleared and false tells the
                    // WebView that no chooser is shown.
                    MainWebActivity.this.filePathCallback = null;
                    return false;
                }
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Without permission, both storage permissions are requested with code 2003,
                    // the same on every API level, and false is returned.
                    ActivityCompat.requestPermissions(MainWebActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2003);
                } else {
                    ActivityCompat.requestPermissions(MainWebActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2003);
                }
                return false;
            }
            return true;
        }

    }

    private boolean hasPermission(String permission) {
        return ContextCompat.checkSelfPermission(getApplicationContext(), permission) == PackageManager.PERMISSION_GRANTED;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // A successful chooser result goes to whichever callback type fits the API level. This
        // branch returns early, so the payment handling below is skipped.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (filePathCallback == null) {
                    super.onActivityResult(requestCode, resultCode, intent);
                    return;
                }
                // One-element array whose element is null when the picker sent no data and no
                // camera path exists.
                Uri[] res = {getResultUri(intent)};
                filePathCallback.onReceiveValue(res);
                filePathCallback = null;

            } else {
                if (fileChooserCallback == null) {
                    super.onActivityResult(requestCode, resultCode, intent);
                    return;
                }
                Uri res = getResultUri(intent);
                fileChooserCallback.onReceiveValue(res);
                fileChooserCallback = null;
            }
            super.onActivityResult(requestCode, resultCode, intent);
            return;
        } else {
            // Any other request code, or a result that is not OK, answers pending chooser
            // callbacks with null and clears them. This releases the page's chooser after a
            // cancelled pick, and it also runs for the payment codes.
            if (filePathCallback != null) filePathCallback.onReceiveValue(null);
            if (fileChooserCallback != null) fileChooserCallback.onReceiveValue(null);
            filePathCallback = null;
            fileChooserCallback = null;
        }
        super.onActivityResult(requestCode, resultCode, intent);
        // Payment codes 201 to 203 pass intent extras to page scripts through javascript: URLs. A
        // missing intent leaves the values null, which toSafeString converts for 201 and 202.
        if (requestCode == 201 || requestCode == 202 || requestCode == 203) {
            switch (requestCode) {
                // 결제 완료 후 처리
                case 201: {
                    String status = null;
                    if (intent != null) {
                        status = intent.getStringExtra("extra_purchase_result");
                    }
                    // The purchase status goes in as one double-quoted argument.
                    mWebView.loadUrl("javascript:thisPage.addPayOrder(\"" + StringUtils.toSafeString(status) + "\")");
                    break;
                }
                case 202: {
                    String result2 = null;
                    String message = null;
                    String tno = null;
                    if (intent != null) {
                        result2 = intent.getStringExtra("extra_purchase_result");
                        message = intent.getStringExtra("extra_purchase_msg");
                        tno = intent.getStringExtra("extra_purchase_key");
                    }
                    // Result, message and key go in as three single-quoted arguments, in that
                    // order.
                    String str = "javascript:thisPage.addUPlusXPay('" + StringUtils.toSafeString(result2) + "','" + StringUtils.toSafeString(message) + "','" + StringUtils.toSafeString(tno) + "')";
                    mWebView.loadUrl(str);
                    break;
                }
                case 203: {
                    String status = null;
                    if (intent != null) {
                        status = intent.getStringExtra("extra_purchase_result");
                    }

                    // The extra string is appended directly as the script body.
                    mWebView.loadUrl("javascript:" + status);
                    break;
                }
                default:
                    break;
            }
        }
    }

    private Uri getResultUri(Intent data) {
        Uri result = null;
        // With no data, the camera path is used and the result stays null if there is none.
        // Otherwise Lollipop and later use the data string as it is, and older releases resolve a
        // file path and add "file:".
        if (data == null || TextUtils.isEmpty(data.getDataString())) {
            // If there is not data, then we may have taken a photo
            if (cameraImagePath != null) {
                result = Uri.parse(cameraImagePath);
            }
        } else {
            String filePath = "";


            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                filePath = data.getDataString();
            } else {
                filePath = "file:" + FilePathResolver.getPath(this, data.getData());
            }
            result = Uri.parse(filePath);

        }
        return result;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // NOTE: This is enough to connect the API client to Google Play Services.
        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(this);
        // Registers the App Indexing API by writing the builder's API map directly, with null
        // options and empty scope lists. The built client is kept for onStart and onStop, so
        // onCreate must run before them.
        Api<Object> api = AppIndex.API;
        Preconditions.checkNotNull(api, "Api must not be null");
        builder.apis.put(api, null);
        List list = Collections.emptyList();
        builder.allRequestedScopes.addAll(list);
        builder.requiredScopes.addAll(list);
        googleApiClient = builder.build();
    }

    private static Action buildAppIndexAction() {

        // Built fresh on each call, so onStart and onStop pass equal actions with a fixed name,
        // address, view type and completed status.
        Thing recommend = new Thing.Builder().setName("MainWeb Page").setUrl(Uri.parse("http://[ENTER-YOUR-URL-HERE]")).build();

        return new Action.Builder("http://schema.org/ViewAction").setObject(recommend).setActionStatus("http://schema.org/CompletedActionStatus").build();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Connects and then starts indexing; onStop does the reverse, ending the action before
        // disconnecting.
        googleApiClient.connect();
        AppIndex.AppIndexApi.start(googleApiClient, buildAppIndexAction());
    }

    @Override
    public void onStop() {
        super.onStop();

        AppIndex.AppIndexApi.end(googleApiClient, buildAppIndexAction());
        googleApiClient.disconnect();
    }


    /**
     * 로딩 시 에러 발생
     */
    public final void handleLoadError(Context context, WebView view) {
        // Each call uses one retry and reloads the current page, except that the order-basket
        // address uses a retry without reloading. For example, three errors allow up to three
        // reloads, and a fourth error reaches the else branch.
        if (retriesLeft > 0) {
            retriesLeft--;
            String desturl = view.getUrl();
            if (desturl.startsWith("https://m.shop.example/m/BestMall/Shop/Order/?BasketTypeCd")) {
                return;
            }
            view.reload();
        } else {
            String title = context.getResources().getString(R.string.error_dialog_message_invalid);
            String message = getResources().getString(R.string.app_name);
        }
    }

    protected final void loadUrlWithToken(String url, String path) {
        // Prefernce 에서 토큰 값 읽어오기
        String token = ((MyApplication)getApplication()).preferences.getString("pref_fcm_token", null);
        adId  = ((MyApplication)getApplication()).preferences.getString("pref_google_adid","");
        if (StringUtils.isEmpty(token)) {
            String title = getResources().getString(R.string.main_not_pushtoken);
            DialogUtils.showMessageDialog(this,title).show();
        } else {
            BrowserBridge browserBridge = new BrowserBridge(this, mWebView);
            // The AutoLogin preference is read through a new BrowserBridge. A non-empty value is
            // sent as a form field and the auto-login path is joined directly to the URL, so a
            // start ending in "/" becomes that start plus "m/User/AutoLogin".
            String autoLoginRequest = browserBridge.getPreference("AutoLogin");
            // The form body is encoded before the URL changes, with fields from buildParams.
            final byte[] postData = WebUtils.encodeFormBytes(buildParams(token,path,autoLoginRequest,adId));
            if(!autoLoginRequest.equals("")){
                url = url + "m/User/AutoLogin";
            }
            final String targetUrl = url;

            // The tracker must be assigned here, before sendAdIdEvent uses it.
            analyticsTracker = Tracker.getInstance();
            sendAdIdEvent();
            // The load is deferred: when the tracker dispatches a string, that string is posted
            // with the form body on the UI thread. The no-argument dispatch sets the visitor ID to
            // the target URL.
            this.analyticsTracker.parameter = new Tracker.DispatchListener() {
                @Override
                public final void onDispatched(final String s) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public final void run() {
                            mWebView.postUrl(s, postData);
                        }
                    });
                }
                @Override
                public final void onDispatched() {
                    Tracker.setVisitorId(targetUrl);
                }
            };

            CookieManager mCookieManager = CookieManager.getInstance();
            mCookieManager.acceptCookie();
            // The ad-ID cookie is set for the shop root before the tracker's setCookies call on
            // the target URL.
            mCookieManager.setCookie("https://m.shop.example/", "DC_IDFA_ADID=" + adId);
            analyticsTracker.setCookies(targetUrl, "clientID");
        }
    }


    private static List<Pair<String, String>> buildParams(String token, String path,String autoLoginRequest,String adIdValue) {
        // Fields keep this order: token, then path, AutoLogin and AdId, each added only when
        // non-empty. For example, token "t", path null, AutoLogin "" and adId "a" give [token=t,
        // AdId=a].
        List result = new ArrayList();
        result.add(new Pair("token", token));
        if (!StringUtils.isEmpty(path)) {
            result.add(new Pair("path", path));
        }
        if (!StringUtils.isEmpty(autoLoginRequest)) {
            result.add(new Pair("AutoLogin", autoLoginRequest));
        }
        if (!StringUtils.isEmpty(adIdValue)) {
            result.add(new Pair("AdId", adIdValue));
        }
        return result;
    }
    private void sendAdIdEvent() {

        // Sends a custom-dimension hit keyed by integer indices with the ad ID among the values,
        // then an event hit with the ad ID as its label. It relies on analyticsTracker already
        // being set.
        Map<Integer,String> lsaCustomDimentionRepot = new HashMap<>();
        lsaCustomDimentionRepot.put(18, "O");
        lsaCustomDimentionRepot.put(200,adId);
        lsaCustomDimentionRepot.put(192,"ShopCorp");
        lsaCustomDimentionRepot.put(193,"ShopApp");
        lsaCustomDimentionRepot.put(1,"App");
        lsaCustomDimentionRepot.put(195,"Native");
        analyticsTracker.sendCustomHit(lsaCustomDimentionRepot);

        Map<String, String> lsaRpt = new HashMap<>();
        lsaRpt.put("app_event_category", "SHOP_APP_MA_공통");
        lsaRpt.put("app_event_action", "ADID_data");
        lsaRpt.put("app_event_label", adId);
        analyticsTracker.sendHit(lsaRpt);
    }
}
