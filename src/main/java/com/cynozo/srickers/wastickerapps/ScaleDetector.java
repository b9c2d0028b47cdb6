package com.cynozo.srickers.wastickerapps;

import android.view.MotionEvent;

/**
 * Tracks a pinch as an additive scale starting at 1.0 and never below minScale. Each move compares the
 * finger spacing with the spacing at the previous move.
 */
public class ScaleDetector {
    private float x1,y1,x2,y2;
    private float lastDistance, distance;
    private float accumulatedScale = 1.0f;
    private float minScale = 1.0f;
    private float scaleFactor = 0;
    private int pointerCount = 0;
    private int id1, id2;
    private ScaleListener listener;

    public ScaleDetector(ScaleListener listener){
        this.listener = listener;
        this.id1 = -1;
        this.id2 = -1;
    }

    public float getScaleFactor() {
        return accumulatedScale;
    }

    public void setScaleFactor(float scale) {
        accumulatedScale = scale;
    }

    public boolean onTouchEvent(MotionEvent event){
        pointerCount = event.getPointerCount();
        switch (event.getActionMasked()){
            case MotionEvent.ACTION_DOWN:
                    id1 = event.getPointerId(event.getActionIndex());
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                id2 = event.getPointerId(event.getActionIndex());
                x1 = event.getX(event.findPointerIndex(id1));
                y1 = event.getY(event.findPointerIndex(id1));
                x2 = event.getX(event.findPointerIndex(id2));
                y2 = event.getY(event.findPointerIndex(id2));
                // Both start at the touch-down spacing; lastDistance then holds the spacing of the
                // last move.
                distance = (float) Math.sqrt(Math.pow(Math.abs(x1 - x2), 2) + Math.pow(Math.abs(y1 - y2), 2));
                lastDistance = (float) Math.sqrt(Math.pow(Math.abs(x1 - x2), 2) + Math.pow(Math.abs(y1 - y2), 2));
                break;
            case MotionEvent.ACTION_MOVE:
                if (id1 != -1 && id2 != -1 && pointerCount > 1) {
                    float x3 = event.getX(event.findPointerIndex(id1));
                    float y3 = event.getY(event.findPointerIndex(id1));
                    float x4 = event.getX(event.findPointerIndex(id2));
                    float y4 = event.getY(event.findPointerIndex(id2));
                    distance = (float) Math.sqrt(Math.pow(Math.abs(x3 - x4), 2) + Math.pow(Math.abs(y3 - y4), 2));
                    // Example: spacing 100 to 120 gives scaleFactor 1.2 and adds 0.2. Going from
                    // 120 back to 100 also gives 1.2 and subtracts 0.2, so spreading and pinching
                    // by the same amount cancel out.
                    if (lastDistance < distance) { // two fingers moving away from each other
                        scaleFactor = distance / lastDistance;
                        accumulatedScale = accumulatedScale + (scaleFactor - 1);
                        lastDistance = distance;
                    }
                    else if (lastDistance > distance) { // two fingers moving toward each other
                        scaleFactor = lastDistance / distance;
                        accumulatedScale = accumulatedScale - (scaleFactor - 1);
                        lastDistance = distance;
                    }
                    // Clamp so the result never drops below minScale.
                    accumulatedScale = accumulatedScale >= minScale ? accumulatedScale : minScale;
                    if (listener != null) {
                        listener.onScale(this);
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // When the first finger lifts, a finger still down takes its place.
                if (event.getPointerId(event.getActionIndex()) == id1) {
                    id1 = event.getPointerId(event.getActionIndex() == 0 ? 1 : 0);
                }
                id2 = -1;
                // Cleared so the next second finger starts from fresh spacing; the accumulated
                // scale is kept.
                distance=0;
                lastDistance=0;
                break;
            case MotionEvent.ACTION_UP:
                id1 = -1;
                distance=0;
                lastDistance=0;
                break;
        }
        return true;
    }

    public interface ScaleListener{
        void onScale(ScaleDetector detector);
    }
}
