/*
 * Keeps a view shifted by a chosen offset from where layout placed it. captureOffsets records the
 * laid-out top and left and reapplies the offsets, so it belongs after each layout pass. The
 * setters change an offset and move the view at once.
 */
package com.cynozo.srickers.wastickerapps;

import android.support.v4.view.ViewCompat;
import android.view.View;

public class ViewOffsetHelper {
    private int layoutLeft;
    private int layoutTop;
    private int leftOffset;
    private int topOffset;
    private final View targetView;

    public ViewOffsetHelper(View view) {
        targetView = view;
    }

    public void captureOffsets() {
        layoutTop = targetView.getTop();
        layoutLeft = targetView.getLeft();
        applyOffsets();
    }

    private void applyOffsets() {
        // Moves by the gap between the wanted shift and the current one: with layout top 100,
        // current top 110 and offset 25, the view moves 15 and ends at 125.
        ViewCompat.offsetTopAndBottom(targetView, topOffset - (targetView.getTop() - layoutTop));
        ViewCompat.offsetLeftAndRight(targetView, leftOffset - (targetView.getLeft() - layoutLeft));
    }

    /**
     * Returns false and leaves the view alone when the offset is unchanged.
     */
    public boolean setTopAndBottomOffset(int offset) {
        if (topOffset == offset) {
            return false;
        }
        topOffset = offset;
        applyOffsets();
        return true;
    }

    public boolean setLeftAndRightOffset(int offset) {
        if (leftOffset == offset) {
            return false;
        }
        leftOffset = offset;
        applyOffsets();
        return true;
    }

    public int getTopAndBottomOffset() {
        return topOffset;
    }


    public int getLayoutTop() {
        return layoutTop;
    }
}
