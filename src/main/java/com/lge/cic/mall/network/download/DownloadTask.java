/*
 * Holds one download's source url and target file, plus the status, error message, total and
 * downloaded byte counts that Downloader fills in.
 */
package com.lge.cic.mall.network.download;

import java.io.File;

public final class DownloadTask {
    String url;
    File file;
    public int status;
    String errorMessage;
    long totalBytes;
    long downloadedBytes;

    private DownloadTask(String url, File file) {
        this.url = url;
        this.file = file;
    }

    public DownloadTask(String url, String path) {
        this(url, new File(path));
    }
}
