package com.cynozo.srickers.wastickerapps;

/**
 * Told on the main thread how far a FileDownloader download has got. totalBytes is -1 when the
 * server sends no length.
 */
public interface DownloadProgressListener {
    void onProgress(long downloadedBytes, long totalBytes);
}
