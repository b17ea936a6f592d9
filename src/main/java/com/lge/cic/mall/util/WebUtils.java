/*
 * Helpers for web views: form-encoding key-value pairs into a UTF-8 request body, and wiping a web
 * view's cookies, history, form data and cache.
 */
package com.lge.cic.mall.util;

import android.os.Build;
import android.util.Pair;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

/**
 * 웹뷰에서 사용되는 유틸 Class
 */
public final class WebUtils {

  /**
   * 생성자
   */
  private WebUtils() {
  }

  /**
   * 웹 뷰 전송용 Post 전용 유틸, 인코딩은 UTF-8
   *
   * @param data Pair<String, String> 리스트
   * @return 바이트 배열
   */
  public static byte[] encodeFormBytes(List<Pair<String, String>> data) {
    String encodedFormBody = buildQueryString(data, "UTF-8");
    return toUtf8Bytes(encodedFormBody);
  }

  /**
   * Joins pairs as key=value with & between them; code points 61 and 38 are the = and &
   * characters. Keys are always URL-encoded as UTF-8 and values in the given encoding, and a null
   * value becomes the text null. Example: (a, "1 2") and (b, null) give a=1+2&b=null, and an empty
   * list gives an empty string.
   */
  public static String buildQueryString(List<Pair<String, String>> parameters, String encoding) {
    StringBuilder result = new StringBuilder();
    boolean first = true;
    for (Pair<String, String> parameter : parameters) {
      if (!first) {
        result.append((char) 38);
      }
      result.append(encodeString(parameter.first));
      result.append((char) 61);
      result.append(encodeString(String.valueOf(parameter.second), encoding));
      first = false;
    }
    return result.toString();
  }

  /**
   * An unsupported encoding name leaves the value unencoded instead of failing.
   */
  private static String encodeString(String value, String encoding) {
    try {
      return URLEncoder.encode(value, encoding);
    } catch (UnsupportedEncodingException unsupportedCharset) {
      // fall back to the raw value
    }
    return value;
  }

  private static String encodeString(String value) {
    try {
      return URLEncoder.encode(value, "UTF-8");
    } catch (UnsupportedEncodingException unsupportedCharset) {
      // will never occur.
    }
    return value;
  }

  public static byte[] toUtf8Bytes(String content) {
    try {
      return content.getBytes("UTF-8");
    } catch (UnsupportedEncodingException unsupportedCharset) {
      // will never occur.
    }
    return content.getBytes();
  }

  /**
   * @param wv WebView
   * @param clearCookies 쿠키 삭제 여부
   */
  public static void clearWebData(WebView wv, boolean clearCookies) {
    if (clearCookies) {
      // API 22 and later clear cookies asynchronously and flush to storage; older versions go
      // through CookieSyncManager to push the removal to storage.
      if (Build.VERSION.SDK_INT >= 22) {
        CookieManager.getInstance().removeAllCookies(null);
        CookieManager.getInstance().flush();
      } else {
        CookieSyncManager cookieSyncMgr = CookieSyncManager.createInstance(wv.getContext());
        CookieManager cookieManager = CookieManager.getInstance();
        cookieSyncMgr.startSync();
        cookieManager.removeAllCookie();
        cookieManager.removeSessionCookie();
        cookieSyncMgr.stopSync();
        cookieSyncMgr.sync();
      }
    }
    wv.clearHistory();
    wv.clearFormData();
    // Passing true also deletes the disk cache files, not only the memory cache.
    wv.clearCache(true);
  }



}
