/*
 * Turns touches on a view into dragging and pinch-zooming by changing the view's translation and
 * scale properties. One finger moves the view by the screen-space distance the finger has
 * travelled. A second finger switches to scaling until every finger is lifted or the gesture is
 * cancelled. State is kept per gesture in the fields, so one instance should serve one view at a
 * time.
 */
package com.cynozo.srickers.wastickerapps;

import android.view.MotionEvent;
import android.view.View;

/**
 * Moves the touched view with one finger and scales it with two (pinch), through its translation
 * and scale.
 */
public class ZoomTouchListener implements View.OnTouchListener {
    private float lastRawX, lastRawY;
    private float startSpacing, startScale;
    private boolean pinching;

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Raw coordinates are screen-based and do not shift as the view is translated;
                // view-relative ones would move with the view and make the drag jitter.
                lastRawX = event.getRawX();
                lastRawY = event.getRawY();
                pinching = false;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // spacing on screen: the event's points are in the view's own, unscaled units
                startSpacing = spacing(event) * view.getScaleX();
                startScale = view.getScaleX();
                pinching = true;
                break;
            case MotionEvent.ACTION_MOVE:
                if (pinching) {
                    // Once pinching, a single remaining finger neither scales nor drags until the
                    // next ACTION_DOWN. startSpacing > 0 avoids dividing by zero when both fingers
                    // touched at one point.
                    if (event.getPointerCount() > 1 && startSpacing > 0) {
                        float scale = startScale * spacing(event) * view.getScaleX() / startSpacing;
                        view.setScaleX(scale);
                        view.setScaleY(scale);
                    }
                } else {
                    view.setTranslationX(view.getTranslationX() + event.getRawX() - lastRawX);
                    view.setTranslationY(view.getTranslationY() + event.getRawY() - lastRawY);
                    lastRawX = event.getRawX();
                    lastRawY = event.getRawY();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pinching = false;
                break;
        }
        // Returning true keeps every event of the gesture coming to this listener.
        return true;
    }

    private static float spacing(MotionEvent event) {
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }
}
