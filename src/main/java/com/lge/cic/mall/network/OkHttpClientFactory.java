/*
 * Supplies an OkHttp builder preset with a 3-second connect timeout and 30-second read and write
 * timeouts; callers add settings and build.
 */
package com.lge.cic.mall.network;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public final class OkHttpClientFactory {

  public static OkHttpClient.Builder newClientBuilder() {
    return new OkHttpClient().newBuilder().connectTimeout(3, TimeUnit.SECONDS).writeTimeout(30, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS);
  }
}
