/*
 * Applies one fixed setup to a WebView. It sets up a cache under "webview-cache" in the external
 * cache directory, JavaScript, DOM and database storage, and pinch zoom with on-screen controls
 * hidden. It also turns on geolocation, plus mixed-content compatibility and third-party cookies
 * on API 21 and above. Settings that matter only on older API levels are gated by the private
 * version helpers, so one call covers every level. Content debugging follows the app's debuggable
 * flag.
 */
package com.lge.cic.mall.network;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.io.File;

public final class WebViewConfigurator {

    public static void configure(WebView web) {
        Context context = web.getContext();
        File cacheDir = new File(context.getExternalCacheDir(), "webview-cache");
        WebSettings webSettings = web.getSettings();
        boolean isLollipop = isLollipopOrNewer();
        webSettings.setAppCacheEnabled(true);
        webSettings.setAppCachePath(cacheDir.getAbsolutePath());
        webSettings.setCacheMode(2);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSaveFormData(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setGeolocationEnabled(true);
        // The geolocation database path is set only below API 24.
        if (!(Build.VERSION.SDK_INT >= 24)) {
            webSettings.setGeolocationDatabasePath(context.getFilesDir().getPath());
        }
//  Enable web page inspect using Chrome in debuggable builds
        if ((Build.VERSION.SDK_INT >= 19)) {
            // The debuggable bit from the application's flags decides this, so non-debuggable
            // builds turn content debugging off.
            WebView.setWebContentsDebuggingEnabled((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        }

        // Render priority is set only below API 18, and the database path only below API 19.
        if (isBeforeJellyBeanMr2()) {
            webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        }
        if (isBeforeKitKat()) {
            webSettings.setDatabasePath(context.getDir("database", Context.MODE_PRIVATE).getPath());
        }
        // isLollipop is computed once and reused by both API 21 blocks.
        if (isLollipop) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        if (isLollipop) {
            final CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            // Third-party cookie acceptance is set per WebView, so it takes this instance.
            cookieManager.setAcceptThirdPartyCookies(web, true);
        }
    }

    private static boolean isBeforeKitKat() {
        return Build.VERSION.SDK_INT < 19;
    }

    private static boolean isBeforeJellyBeanMr2() {
        return Build.VERSION.SDK_INT < 18;
    }

    private static boolean isLollipopOrNewer() {
        return Build.VERSION.SDK_INT >= 21;
    }
}
