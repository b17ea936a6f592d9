/*
 * Version response body: the list of version entries under the JSON key versions.
 */
package com.lge.cic.mall.network.response;

import com.lge.cic.mall.network.model.VersionInfo;
import com.squareup.moshi.Json;

import java.util.List;

public final class VersionResponse {
    @Json(name = "versions") public List<VersionInfo> versions;
}
