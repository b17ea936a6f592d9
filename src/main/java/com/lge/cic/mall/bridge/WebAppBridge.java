/*
 * Holds the activity and the web view it is constructed with, as references for the bridge's
 * lifetime.
 */
package com.lge.cic.mall.bridge;

import android.app.Activity;
import android.webkit.WebView;

/**
 * 웹 페이지에 "android" 이름으로 등록되는 브릿지
 */
public final class WebAppBridge {
	private Activity activity;
	private WebView webView;

	public WebAppBridge(Activity activity, WebView webView) {
		this.activity = activity;
		this.webView = webView;
	}
}
