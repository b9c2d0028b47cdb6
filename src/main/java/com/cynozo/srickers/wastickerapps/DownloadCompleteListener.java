package com.cynozo.srickers.wastickerapps;

/**
 * Told on the main thread how a FileDownloader download ended.
 */
public interface DownloadCompleteListener {
    void onDownloadComplete();

    void onDownloadError(DownloadError error);
}
