/*
 * Builder collects the URL, directory, file name, tag and priority; build wraps it in a
 * FileDownloader whose listener setters return this for chaining. The worker thread checks the
 * status code, streams the body in 8 KB reads while posting progress about every 64 KB, checks the
 * byte count against the announced length, then moves the part file into place. Each run ends by
 * posting exactly one complete or error callback through the main-thread Handler.
 */
package com.cynozo.srickers.wastickerapps;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a URL into dirPath/fileName over HttpURLConnection on a background thread. Callers
 * never call a start method: the download starts when the complete listener is set. Both
 * listeners are called on the main thread. The bytes go to a ".part" file first, which is renamed
 * to fileName only when the download has finished, so fileName never holds half a download.
 */
public class FileDownloader {
    /**
     * The Builder's configuration, read directly by the worker thread.
     */
    private final Builder request;
    /**
     * Set progressListener before setCompleteListener, because the worker may already be posting
     * progress once that call returns.
     */
    private DownloadProgressListener progressListener;
    private DownloadCompleteListener completeListener;
    /**
     * Bound to the main looper, so every callback runs on the UI thread whichever thread posts it.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private FileDownloader(Builder request) {
        this.request = request;
    }

    public static Builder create(String url, String dirPath, String fileName) {
        return new Builder(url, dirPath, fileName);
    }

    public FileDownloader setProgressListener(DownloadProgressListener progressListener) {
        this.progressListener = progressListener;
        return this;
    }

    /** Sets the listener and starts the download. */
    public FileDownloader setCompleteListener(DownloadCompleteListener completeListener) {
        this.completeListener = completeListener;
        // Every call starts a new thread, so it should be called once per downloader.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                download();
            }
        }, "FileDownloader-" + request.tag);
        thread.setPriority(request.priority.threadPriority);
        thread.start();
        return this;
    }

    private void download() {
        File target = new File(request.dirPath, request.fileName);
        File part = new File(request.dirPath, request.fileName + ".part");
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(request.url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            int code = connection.getResponseCode();
            // Integer division keeps only the hundreds digit: 200 and 206 give 2 and pass, while
            // 304 gives 3 and 404 gives 4 and fail.
            if (code / 100 != 2) {
                throw new IOException("HTTP " + code + " for " + request.url);
            }
            // HttpURLConnection gives -1 here when the server sends no length.
            final long total = connection.getContentLength();
            long done = 0;
            long lastReported = 0;
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(part);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    done += n;
                    // With full 8192-byte reads the first report comes after eight reads, at 65536
                    // bytes, then about every 64 KB after that.
                    if (done - lastReported >= 64 * 1024) {
                        lastReported = done;
                        postProgress(done, total);
                    }
                }
            } finally {
                // The finally closes both streams even when a read or write fails partway.
                out.close();
                in.close();
            }
            // Skipped when the total is -1; otherwise a short body, such as 900 of 1000 bytes,
            // counts as a failure.
            if (total >= 0 && done != total) {
                throw new IOException("got " + done + " of " + total + " bytes for " + request.url);
            }
            // A last report always goes out, so the listener sees the final byte count even when
            // it is under 64 KB.
            postProgress(done, total);
            // && binds tighter than ||: it fails when an existing target cannot be deleted, and
            // only then is the rename skipped; otherwise it fails when the rename fails.
            if (target.exists() && !target.delete() || !part.renameTo(target)) {
                throw new IOException("cannot write " + target);
            }
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (completeListener != null) {
                        completeListener.onDownloadComplete();
                    }
                }
            });
        } catch (final Exception e) {
            // Any failure removes the partial file, so the next attempt starts from an empty part
            // file.
            part.delete();
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (completeListener != null) {
                        completeListener.onDownloadError(new DownloadError(e));
                    }
                }
            });
        } finally {
            // Runs on both success and failure.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void postProgress(final long done, final long total) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (progressListener != null) {
                    progressListener.onProgress(done, total);
                }
            }
        });
    }

    /**
     * Fields are package-private and are read straight by FileDownloader; there are no getters.
     */
    public static class Builder {
        final String url;
        final String dirPath;
        final String fileName;
        Object tag;
        /**
         * MEDIUM is the default, so setPriority is optional.
         */
        DownloadPriority priority = DownloadPriority.MEDIUM;

        Builder(String url, String dirPath, String fileName) {
            this.url = url;
            this.dirPath = dirPath;
            this.fileName = fileName;
        }

        public Builder setTag(Object tag) {
            this.tag = tag;
            return this;
        }

        public Builder setPriority(DownloadPriority priority) {
            this.priority = priority;
            return this;
        }

        public FileDownloader build() {
            return new FileDownloader(this);
        }
    }
}
