/*
 * Contract for objects that may consume a WebView URL and report whether they handled it.
 */
package com.lge.cic.mall.network.web;

import android.webkit.WebView;

public interface UrlHandler {
    boolean handleUrl(WebView view, String url);
}
