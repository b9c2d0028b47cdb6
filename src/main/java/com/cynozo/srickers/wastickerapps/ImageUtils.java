/*
 * Fits bitmaps to a fixed size and runs work on a background thread behind a modal progress
 * dialog. scaleAndCrop either centres a bitmap that is too small on a transparent canvas, or
 * scales it to cover the target and cuts out the middle. runWithProgress shows the dialog on the
 * calling thread, which must be the UI thread. A ProgressTask then runs the work on a new thread
 * and posts the dismissal through the given handler. The task also registers with HostActivity, so
 * the activity can hide, show or finish the dialog.
 */
package com.cynozo.srickers.wastickerapps;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Handler;

public class ImageUtils {

    public static Bitmap scaleAndCrop(Matrix matrix, Bitmap bitmap, int maxWidth, int maxHeight, boolean allowUpscale) {
        // a bitmap smaller than the target is centered on an empty canvas unless upscaling is allowed
        boolean drawCentered = !allowUpscale && (bitmap.getWidth() - maxWidth < 0 || bitmap.getHeight() - maxHeight < 0);
        // Example: a 600x200 bitmap with a 512x512 target gives left 88/2 = 44 and top 0, so the
        // source rect is (44,0,556,200). The destination is (0,156,512,356): the middle 512
        // columns are drawn unscaled, centred vertically.
        if (drawCentered) {
            int left = bitmap.getWidth() - maxWidth;
            int top = bitmap.getHeight() - maxHeight;
            Bitmap centered = Bitmap.createBitmap(maxWidth, maxHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(centered);
            left /= 2;
            left = Math.max(0, left);
            top /= 2;
            top = Math.max(0, top);
            Rect rect = new Rect(left, top, Math.min(maxWidth, bitmap.getWidth()) + left, Math.min(maxHeight, bitmap.getHeight()) + top);
            left = (maxWidth - rect.width()) / 2;
            top = (maxHeight - rect.height()) / 2;
            canvas.drawBitmap(bitmap, rect, new Rect(left, top, maxWidth - left, maxHeight - top), null);
            return centered;
        }
        Bitmap scaled = bitmap;
        float srcWidth = (float) bitmap.getWidth();
        float srcHeight = (float) bitmap.getHeight();
        float dstWidth = (float) maxWidth;
        float dstHeight = (float) maxHeight;
        // scale so that the bitmap covers the target, skipping scales close to 1
        if (srcWidth / srcHeight > dstWidth / dstHeight) {
            float scale = dstHeight / srcHeight;
            if (scale < 0.9f || scale > 1.0f) {
                // setScale overwrites the caller's matrix, so the caller sees the scale
                // afterwards.
                matrix.setScale(scale, scale);
            } else {
                matrix = null;
            }
        } else {
            float scale = dstWidth / srcWidth;
            if (scale < 0.9f || scale > 1.0f) {
                matrix.setScale(scale, scale);
            } else {
                matrix = null;
            }
        }
        if (matrix != null) {
            scaled = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        Bitmap cropped = Bitmap.createBitmap(scaled, Math.max(0, scaled.getWidth() - maxWidth) / 2, Math.max(0, scaled.getHeight() - maxHeight) / 2, maxWidth, maxHeight);
        // Only an intermediate bitmap made here is recycled; the input bitmap is left to the
        // caller.
        if (scaled != bitmap) {
            scaled.recycle();
        }
        return cropped;
    }

    public static void runWithProgress(HostActivity hostActivity, String title, String message, Runnable runnable, Handler handler) {
        new Thread(new ProgressTask(hostActivity, runnable, ProgressDialog.show(hostActivity, title, message, true, false), handler)).start();
    }

    /**
     * Bridges the worker thread and the activity. It runs the task, and its listener callbacks let
     * HostActivity hide, show or finish the dialog.
     */
    static class ProgressTask extends HostActivity.ProgressListener implements Runnable {
        /**
         * Unregisters from the host and dismisses the dialog. The dismiss is skipped when the
         * dialog has no window.
         */
        private final Runnable finishCallback = new Runnable() {
            @Override
            public void run() {
                ProgressTask.this.host.removeProgressListener(ProgressTask.this);
                if (ProgressTask.this.dialog.getWindow() != null) {
                    ProgressTask.this.dialog.dismiss();
                }
            }
        };
        private final HostActivity host;
        private final Runnable task;
        private final ProgressDialog dialog;
        private final Handler handler;


        public ProgressTask(HostActivity hostActivity, Runnable runnable, ProgressDialog progressDialog, Handler handler) {
            this.host = hostActivity;
            this.dialog = progressDialog;
            this.task = runnable;
            // Registering in the constructor means the listener is already active before the
            // thread starts.
            this.host.addProgressListener(this);
            this.handler = handler;
        }

        @Override
        public void run() {
            try {
                this.task.run();
            } finally {
                // Being in finally, the dismissal is posted even when the task throws; the
                // exception still ends the thread.
                this.handler.post(this.finishCallback);
            }
        }

        @Override
        public void onTaskFinished(HostActivity hostActivity) {
            this.finishCallback.run();
            // Drops a copy already posted but not yet run, so that copy does not run again.
            this.handler.removeCallbacks(this.finishCallback);
        }

        @Override
        public void onHideProgress(HostActivity hostActivity) {
            // hide, unlike dismiss, keeps the dialog so onShowProgress can show it again.
            this.dialog.hide();
        }

        @Override
        public void onShowProgress(HostActivity hostActivity) {
            this.dialog.show();
        }
    }
}
