/*
 * Config response body that carries the image list and the list of revision metadata.
 */
package com.lge.cic.mall.network.response;

import com.lge.cic.mall.network.model.ImageInfo;
import com.lge.cic.mall.network.model.RevisionInfo;
import com.squareup.moshi.Json;

import java.util.List;

public final class ConfigResponse {
    @Json(name = "images") public List<ImageInfo> images;
    @Json(name = "meta") public List<RevisionInfo> meta;

    /**
     * Returns the first meta entry, or null when the list is absent or empty, so callers must
     * check before using it.
     */
    public final RevisionInfo firstRevision() {
        return (this.meta == null || this.meta.isEmpty()) ? null :
            this.meta.get(0);
    }
}
