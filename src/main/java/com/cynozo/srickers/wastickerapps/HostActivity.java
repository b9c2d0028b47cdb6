/*
 * An Activity that passes its start, stop and destroy steps on to registered ProgressListener
 * objects as show, hide and finished calls, each after the superclass step has run.
 */
package com.cynozo.srickers.wastickerapps;

import android.app.Activity;

import java.util.ArrayList;

/**
 * An Activity that tells its registered progress listeners when it is shown, hidden or destroyed.
 */
public class HostActivity extends Activity {
    private final ArrayList<ProgressListener> listeners = new ArrayList<>();

    public void addProgressListener(ProgressListener listener) {
        // contains uses equals, so the same listener added twice is called once per event.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeProgressListener(ProgressListener listener) {
        listeners.remove(listener);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Iterating a copy lets a listener add or remove listeners during its callback without a
        // ConcurrentModificationException.
        for (ProgressListener listener : new ArrayList<>(listeners)) {
            listener.onShowProgress(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        for (ProgressListener listener : new ArrayList<>(listeners)) {
            listener.onHideProgress(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        for (ProgressListener listener : new ArrayList<>(listeners)) {
            listener.onTaskFinished(this);
        }
    }

    /**
     * Abstract with empty bodies, so a subclass overrides only the events it needs.
     */
    public abstract static class ProgressListener {
        public void onTaskFinished(HostActivity hostActivity) {
        }

        public void onHideProgress(HostActivity hostActivity) {
        }

        public void onShowProgress(HostActivity hostActivity) {
        }
    }
}
