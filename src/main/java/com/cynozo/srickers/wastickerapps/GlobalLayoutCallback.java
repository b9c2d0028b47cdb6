/*
 * Forwards every global layout pass of the observed view tree to the held pack loader task by
 * calling its updateColumns method.
 */
package com.cynozo.srickers.wastickerapps;

import android.view.ViewTreeObserver;

public final class GlobalLayoutCallback implements ViewTreeObserver.OnGlobalLayoutListener {
    private final DownloadedPacksFragment.PackLoaderTask callback;
    public GlobalLayoutCallback(DownloadedPacksFragment.PackLoaderTask callback) {
        this.callback = callback;
    }

    @Override
    public final void onGlobalLayout() {
        callback.updateColumns();
    }
}
