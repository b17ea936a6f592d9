/*
 * Fetches a DownloadTask's url over HTTP and writes the body to the task's file, recording status,
 * byte counts and error text on the task instead of throwing. The whole body is read into memory
 * first, and when the existing file already has the same length nothing is written. The call is
 * synchronous and blocks the calling thread until the body has been read and written.
 */
package com.lge.cic.mall.network.download;

import android.content.Context;

import com.lge.cic.mall.R;
import com.lge.cic.mall.network.OkHttpClientFactory;
import com.lge.cic.mall.util.StringUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public final class Downloader {
    Context context;
    OkHttpClient client;

    public Downloader(Context context) {
        this.context = context;
        // Each Downloader builds its own client from the shared factory builder.
        client = OkHttpClientFactory.newClientBuilder().build();
    }

    /**
     * Status moves from Pending to Downloading and ends at Completed or Failed, and error messages
     * come from the given context's string resources.
     */
    public final void download(DownloadTask task) {
        task.status = DownloadStatus.Pending;
        // An empty url fails at once, before any network call.
        if (StringUtils.isEmpty(task.url)) {
            task.status = DownloadStatus.Failed;
            task.errorMessage = this.context.getString(R.string.error_download_invalid_url);
            return;
        }
        if (task.file == null) {
            task.status = DownloadStatus.Failed;
            task.errorMessage = this.context.getString(R.string.error_download_invalid_file);
        }
        task.status = DownloadStatus.Downloading;
        BufferedOutputStream bufferedOutputStream = null;
        BufferedInputStream bufferedInputStream = null;
        try {
            Request request = new Request.Builder().url(task.url).build();
            // execute() blocks for the response, and a network failure surfaces as IOException,
            // which the outer catch handles.
            Response response = client.newCall(request).execute();
            if (response.isSuccessful()) {
                // The body is held in memory in full, so totalBytes is known before writing, and a
                // 2 MB image needs a 2 MB array.
                byte[] bytes = response.body().bytes();
                // if the size of the file is different
                if (task.file.length() != bytes.length) {
                    // totalBytes is set only when a write happens; the unchanged-size branch
                    // leaves it at zero.
                    task.totalBytes = bytes.length;
                    // ensure the file's parent directory
                    File file = task.file.getParentFile();
                    // Creates missing parent directories so that FileOutputStream can open the
                    // target file.
                    if (!file.exists() || !file.isDirectory()) {
                        file.mkdirs();
                    }
                    FileOutputStream fileOutputStream = new FileOutputStream(task.file);
                    ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(bytes);
                    bufferedOutputStream = new BufferedOutputStream(fileOutputStream, 8 * 1024);
                    bufferedInputStream = new BufferedInputStream(byteArrayInputStream);
                    byte[] bufferedBytes = new byte[8 * 1024];
                    try {
                        int readCount;
                        // Copies in 8 KB chunks and adds each chunk to downloadedBytes, so a
                        // 20000-byte body is counted as 8192 + 8192 + 3616.
                        while ((readCount = bufferedInputStream.read(bufferedBytes)) != -1) {
                            fileOutputStream.write(bufferedBytes, 0, readCount);
                            task.downloadedBytes += readCount;
                        }
                        task.status = DownloadStatus.Completed;
                    } catch (IOException e) {
                        throw e;
                    } finally {
                        // Close failures are ignored, so a Completed status set above stands.
                        try {
                            bufferedOutputStream.close();
                            bufferedInputStream.close();
                        } catch (IOException ignore) {
                        }
                    }
                } else {
                    // A matching length counts as already downloaded; the contents are not
                    // compared.
                    task.status = DownloadStatus.Completed;
                }
            } else {
                // A non-2xx response closes the body and becomes an IOException, so it shares the
                // failure path below.
                response.close();
                throw new IOException("response is unsuccessful.");
            }
        } catch (IOException e) {
            // Any IOException ends as Failed with a generic I/O message, replacing the status set
            // earlier.
            task.status = DownloadStatus.Failed;
            task.errorMessage = this.context.getString(R.string.error_download_io_exception);
        }
    }
}
