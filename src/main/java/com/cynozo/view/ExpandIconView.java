package com.cynozo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * A chevron that turns from pointing up (fraction 0, panel closed) to pointing down
 * (fraction 1, panel open).
 */
public class ExpandIconView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private float fraction = 0f;

    public ExpandIconView(Context context) {
        this(context, null);
    }

    public ExpandIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(4f * getResources().getDisplayMetrics().density);
    }

    /**
     * @param fraction 0 points up, 1 points down; values between are in-between shapes
     * @param animate  ignored: the shape always changes at once
     */
    public void setFraction(float fraction, boolean animate) {
        this.fraction = Math.max(0f, Math.min(1f, fraction));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        float left = getPaddingLeft() + w * 0.2f;
        float right = getPaddingLeft() + w * 0.8f;
        float centerX = getPaddingLeft() + w / 2f;
        float top = getPaddingTop() + h * 0.35f;
        float bottom = getPaddingTop() + h * 0.65f;
        // the tip moves from the top (pointing up) to the bottom (pointing down)
        float tipY = top + (bottom - top) * fraction;
        float sideY = bottom - (bottom - top) * fraction;
        path.reset();
        path.moveTo(left, sideY);
        path.lineTo(centerX, tipY);
        path.lineTo(right, sideY);
        canvas.drawPath(path, paint);
    }
}
