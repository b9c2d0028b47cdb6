/*
 * An ImageView that lets the image draw first, then strokes a rectangle over the view's full
 * bounds with one Paint built at construction.
 */
package com.a.b.aa.b;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that strokes a frame along its bounds; the frame's paint is transparent, so no frame shows.
 */
public class FramedImageView extends ImageView {

    /**
     * Built once in initPaint and reused by every onDraw, so drawing allocates no Paint.
     */
    private Paint paint;

    public FramedImageView(Context context) {
        this(context, null);
    }

    public FramedImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        // Only the one- and two-argument constructors clear the padding; calling the
        // three-argument constructor directly keeps any padding from attrs.
        setPadding(0, 0, 0, 0);
    }

    public FramedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.TRANSPARENT);
        // On Android a stroke width of 0 means a one-pixel hairline, not an invisible line.
        paint.setStrokeWidth(0);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Drawn after super.onDraw, so the frame lies over the image, not under it.
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
    }
}
