/*
 * Retrofit interface with two GET calls relative to the base url, returning the image config and
 * the version list.
 */
package com.lge.cic.mall.network.retrofit;

import com.lge.cic.mall.network.response.ConfigResponse;
import com.lge.cic.mall.network.response.VersionResponse;

import retrofit2.Call;
import retrofit2.http.GET;

public interface ConfigService {
    @GET("GetAppLoadImageList")
    Call<ConfigResponse> splashImageContainer();

    @GET("GetVersionRec")
    Call<VersionResponse> versionContainer();
}
