/*
 * Plain int codes 0 to 3 for download states; the private constructor keeps the class from being
 * instantiated.
 */
package com.lge.cic.mall.network.download;

/**
 * States of a DownloadTask.
 */
public final class DownloadStatus {
    public static final int Pending = 0;
    public static final int Downloading = 1;
    public static final int Completed = 2;
    public static final int Failed = 3;

    private DownloadStatus() {
    }
}
