package com.cynozo.srickers.wastickerapps;

/**
 * How urgently a FileDownloader download runs: the priority of its background thread.
 */
public enum DownloadPriority {
    MEDIUM(Thread.NORM_PRIORITY);

    final int threadPriority;

    DownloadPriority(int threadPriority) {
        this.threadPriority = threadPriority;
    }
}
