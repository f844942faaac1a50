/*
 * Per-url callbacks for download failure, percent progress and completion.
 */
package com.cydalin.core.url.download;

public interface DownloadListener {

    void onError(String url);

    void onProgress(String url, int percent);

    void onComplete(String url, String path);
}
