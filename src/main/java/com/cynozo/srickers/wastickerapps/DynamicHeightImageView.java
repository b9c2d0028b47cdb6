/*
 * Image view whose height is its measured width times a ratio, keeping a fixed aspect at any
 * column width. With a ratio of zero or less it measures like a plain ImageView.
 */
package com.cynozo.srickers.wastickerapps;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * ImageView whose height is its measured width multiplied by a height ratio.
 */

public class DynamicHeightImageView extends ImageView {
    /**
     * Zero until set, which selects normal measuring.
     */
    private double heightRatio;

    public DynamicHeightImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DynamicHeightImageView(Context context) {
        super(context);
    }

    public void setHeightRatio(double ratio) {
        // An exact comparison skips the relayout when the same ratio is set again.
        if (ratio != heightRatio) {
            heightRatio = ratio;
            requestLayout();
        }
    }

    public double getHeightRatio() {
        return heightRatio;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (heightRatio > 0.0) {
            // set the image views size
            int width = View.MeasureSpec.getSize(widthMeasureSpec);
            // Width 300 with ratio 1.5 gives 450, truncated to int; the height spec is ignored in
            // this branch.
            int height = (int) (width * heightRatio);
            setMeasuredDimension(width, height);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
