/*
 * Revision entry of the config response: its number plus start and expire dates read from JSON.
 */
package com.lge.cic.mall.network.model;

import com.squareup.moshi.Json;

import java.util.Date;

public final class RevisionInfo {
    @Json(name = "rev") public int revision;
    @Json(name = "start") public Date startDate;
    @Json(name = "expire") public Date expireDate;
}
