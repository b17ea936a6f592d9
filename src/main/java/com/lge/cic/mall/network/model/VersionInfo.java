/*
 * Holds one version string from the version response, along with an enum of the outcomes a version
 * check can report.
 */
package com.lge.cic.mall.network.model;

import com.squareup.moshi.Json;

public final class VersionInfo {
    public enum UpdateResult {
        NOT_COMPARABLE,
        NO_NEED_UPDATE,
        UPDATABLE,
        NEED_FORCE_UPDATE,
        WORKING_SERVER,
    }

    @Json(name = "version")
    public String version;

    public VersionInfo(String version) {
        this.version = version;
    }
}
