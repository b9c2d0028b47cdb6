package com.cynozo.srickers.wastickerapps;

/**
 * Why a FileDownloader download failed: the exception it ended with.
 */
public class DownloadError {
    private final Exception cause;

    public DownloadError(Exception cause) {
        this.cause = cause;
    }
}
