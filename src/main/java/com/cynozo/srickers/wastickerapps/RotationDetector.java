/*
 * Turns two-finger touch events into a rotation angle in degrees. When the second finger touches
 * down, both fingers' positions are stored. Each later move computes the signed angle between the
 * line through the fingers then and now, and calls the listener. getRotation adds that angle to a
 * total from earlier gestures, and it joins the total when the last finger lifts. Every event of a
 * gesture must reach onTouchEvent in order, because pointer ids carry across events.
 */
package com.cynozo.srickers.wastickerapps;

import android.view.MotionEvent;

public class RotationDetector {
    private float x3,y3,x4,y4;
    private float accumulatedAngle = 0;
    private int pointerCount = 0;
    private int id1, id2;
    private RotationListener listener;
    private float currentAngle;

    public RotationDetector(RotationListener listener){
        this.listener = listener;
        this.id1 = -1;
        this.id2 = -1;
    }

    public float getRotation() {
        return accumulatedAngle + currentAngle;
    }

    public boolean onTouchEvent(MotionEvent event){
        pointerCount = event.getPointerCount();
        switch (event.getActionMasked()){
            case MotionEvent.ACTION_DOWN:
                id1 = event.getPointerId(event.getActionIndex());
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                id2 = event.getPointerId(event.getActionIndex());
                x3 = event.getX(event.findPointerIndex(id1));
                y3 = event.getY(event.findPointerIndex(id1));
                x4 = event.getX(event.findPointerIndex(id2));
                y4 = event.getY(event.findPointerIndex(id2));
                break;
            case MotionEvent.ACTION_MOVE:
                // Moves count only while both fingers are tracked and at least two pointers are
                // down.
                if (id1 != -1 && id2 != -1 && pointerCount > 1) {
                    float x1 = event.getX(event.findPointerIndex(id2));
                    float y1 = event.getY(event.findPointerIndex(id2));
                    float x2 = event.getX(event.findPointerIndex(id1));
                    float y2 = event.getY(event.findPointerIndex(id1));
                    currentAngle = computeAngle(x1, y1, x2, y2, x3, y3, x4, y4);
                    if (listener != null) {
                        listener.onRotate(this);
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting the second finger stops updates but keeps currentAngle; it joins
                // accumulatedAngle only when the last finger lifts. When the first finger lifts, a
                // finger still down takes its place.
                if (event.getPointerId(event.getActionIndex()) == id1) {
                    // Takes the finger at index 1 if the lifting one is at index 0, else the one
                    // at index 0.
                    id1 = event.getPointerId(event.getActionIndex() == 0 ? 1 : 0);
                }
                id2 = -1;
                break;
            case MotionEvent.ACTION_UP:
                // Example: a total of 30 and a gesture of 45 leave 75 in accumulatedAngle and 0 in
                // currentAngle.
                accumulatedAngle += currentAngle;
                currentAngle = 0;
                id1 = -1;
                break;
        }
        return true;
    }

    /**
     * Returns the current finger line's direction minus the stored one, wrapped into -180..180.
     * Example: a stored direction of -170 and a current direction of 170 give 340, which wraps to
     * -20.
     */
    private float computeAngle(float x1, float y1, float x2, float y2, float x3, float y3, float x4, float y4) {
//        x1,y1 (second finger) and x2,y2 (first finger) are the current coordinates of the two fingers
//
//        x3,y3 (first finger) and x4,y4 (second finger) are their coordinates when the second finger touched down

        float angle = (float) Math.toDegrees((float) Math.atan2(y1 - y2, x1 - x2) - (float) Math.atan2(y4 - y3, x4 - x3)) % 360;
        if (angle < -180.f)
            angle += 360.0f;
        if (angle > 180.f)
            angle -= 360.0f;
        return angle;
    }

    /**
     * Replaces the total; the current gesture's angle still adds on top of it in getRotation.
     */
    public void setAccumulatedAngle(float accumulatedAngle) {
        this.accumulatedAngle = accumulatedAngle;
    }

    /**
     * Called on each counted move; the listener reads getRotation for the combined angle.
     */
    public interface RotationListener {
        void onRotate(RotationDetector detector);
    }
}
