/*
 * Lets the page's JavaScript open a URL in another MainWebActivity, and read and write string
 * entries in the application-wide preferences held by MyApplication. Opening a window is handed to
 * the UI thread, which then starts an Intent carrying the URL. The preference calls run directly
 * on the bridge thread and return plain strings the script can test.
 */
package com.lge.cic.mall.bridge;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.lge.cic.mall.activities.MainWebActivity;
import com.lge.cic.mall.app.MyApplication;
import com.lge.cic.mall.util.StringUtils;
import com.lge.cic.mall.util.WebUtils;

public final class BrowserBridge {
	private Activity activity;
	private WebView webView;
	
	public BrowserBridge(Activity activity, WebView webView) {
		this.activity = activity;
		this.webView = webView;
	}
	
	/**
	 * 변수 webUrl에 담긴 URL을 새 MainWebActivity 화면으로 띄움
	 */
	@JavascriptInterface
	public final void newWindow(String url) {
		final String webUrl = url;
		// Bridge methods are invoked off the main thread, so the activity start is posted to the
		// UI thread.
		activity.runOnUiThread(() -> openUrlInNewActivity(webUrl));
	}
	
	/**
	 * 변수 webUrl에 담긴 URL을 새 MainWebActivity 화면으로 띄움
	 */
	private void openUrlInNewActivity(String webUrl) {
		
   		// 인스턴스 생성
   		Bundle bundle = new Bundle();

   		// The address travels under the "extra_url" key, the same key PurchaseBridge uses for its
   		// target address.
   		bundle.putString( "extra_url", webUrl );
   		Intent intent2 = new Intent(activity.getApplicationContext(), MainWebActivity.class);
   		// 번들 설정한 값을 인텐트에 넣음
   		intent2.putExtras(bundle); 
   		activity.startActivity(intent2); // 액티비티 띄우기
	}
	
	/**
	 * APP Preference에서 유형(key 명)에 해당하는 값을 리턴함.
	 * 값이 없거나 key가 비어 있을 경우에는 ""(empty String)값을 반환.
	 */
	@JavascriptInterface
	public final String getPreference(String key) {
		if(StringUtils.isEmpty(key)) return "";
		SharedPreferences preferences = ((MyApplication) activity.getApplication()).preferences; 
		return preferences.getString(key, "");
	}
	
    /**
     * APP Preference에 저장 및 클리어 시 사용 JS 펑션
     * 저장 결과를 String("empty", "false", "true")으로 반환
     */
    @JavascriptInterface
    public final String putPreference(String key, String value) {
    	if(StringUtils.isEmpty(key) || value == null) {
    		return "empty";
    	}

    	getPreference("AutoLogin");
			SharedPreferences preferences = ((MyApplication) activity.getApplication()).preferences; 
			// commit writes synchronously, so the read-back below already sees the new value.
			preferences.edit().putString(key, value).commit();
			
			if(value.isEmpty()) {
				// Saving an empty value acts as a clear: the entry is stored as "" and the web
				// view's data is cleared as well.
				WebUtils.clearWebData(webView, true);
			}
    	
		if(value.isEmpty()) {
			return "empty";
		} else if ( getPreference(key).isEmpty() ) {
			return "false";
		} else {
			return "true";
		}
    }    
}
