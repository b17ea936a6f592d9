/*
 * Describes one image from the config response and maps its url to a stable local file path,
 * grouped by revision under the app's external files directory.
 */
package com.lge.cic.mall.network.model;

import android.content.Context;

import com.lge.cic.mall.util.StringUtils;
import com.squareup.moshi.Json;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class ImageInfo {
    @Json(name = "url") public String url;

    /**
     * Memoised path: once set, later calls return it even if another revision or context is
     * passed.
     */
    private String cachedPath;

    public final String getLocalPath(Context context, int revision) {
        if (StringUtils.isEmpty(this.cachedPath)) {
            try {
                String url = this.url;
                String hashed;
                // the local file name is the hex SHA-256 of the url
                MessageDigest md = MessageDigest.getInstance("SHA-256");
                md.reset();
                byte[] digested = md.digest(StringUtils.toBytes(url, "UTF-8"));
                StringBuilder sb = new StringBuilder();
                for (byte b : digested) {
                    // Adding 0x100 forces three hex digits and dropping the first leaves two, so
                    // byte 0x0a becomes 10a and then 0a, giving 64 characters in all.
                    sb.append(Integer.toString((b & 0xff) + 0x100, 16).substring(1));
                }
                hashed = sb.toString();
                File dir = new File(context.getExternalFilesDir(null), String.valueOf(revision));
                this.cachedPath = new File(dir, hashed).getAbsolutePath();
            } catch (NoSuchAlgorithmException ignore) {
            }
        }
        return this.cachedPath;
    }
}
