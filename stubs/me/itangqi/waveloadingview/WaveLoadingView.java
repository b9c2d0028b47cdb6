// Stand-in for WaveLoadingView (me.itangqi.waveloadingview), which is not served here: a view that draws its
// progress value as a filled level with a wavy top, inside its shape and border, with its center and bottom titles.
// The wave is drawn still, so the animation duration is kept but not played.
package me.itangqi.waveloadingview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class WaveLoadingView extends View {

    /**
     * Two shapes only; the real WaveLoadingView also offers TRIANGLE and RECTANGLE.
     */
    public enum ShapeType {
        CIRCLE,
        SQUARE
    }

    private final Paint wavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint centerTitlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bottomTitlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path shapePath = new Path();
    private final Path wavePath = new Path();

    private ShapeType shapeType = ShapeType.CIRCLE;
    private int progressValue;
    /** Height of the wave, in thousandths of the view's size. */
    private int amplitudeRatio = 50;
    private long animDuration = 2000;
    private String centerTitle;
    private String bottomTitle;

    public WaveLoadingView(Context context) {
        this(context, null);
    }

    /**
     * Custom XML attributes are not read here, so a layout's wave, border and title settings take
     * effect only through the setters; the real view reads them from its own styleable attributes.
     */
    public WaveLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        wavePaint.setColor(Color.GRAY);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.GRAY);
        centerTitlePaint.setTextAlign(Paint.Align.CENTER);
        bottomTitlePaint.setTextAlign(Paint.Align.CENTER);
        setCenterTitleSize(22f);
        setBottomTitleSize(18f);
    }

    public void setShapeType(ShapeType shapeType) {
        this.shapeType = shapeType;
        invalidate();
    }

    /** @param progressValue 0 (empty) to 100 (full). */
    public void setProgressValue(int progressValue) {
        this.progressValue = Math.max(0, Math.min(100, progressValue));
        invalidate();
    }

    public void setAmplitudeRatio(int amplitudeRatio) {
        this.amplitudeRatio = amplitudeRatio;
        invalidate();
    }

    public void setAnimDuration(long animDuration) {
        this.animDuration = animDuration;
    }

    public void setWaveColor(int color) {
        wavePaint.setColor(color);
        invalidate();
    }

    public void setBorderColor(int color) {
        borderPaint.setColor(color);
        invalidate();
    }

    /** @param width in pixels. */
    public void setBorderWidth(float width) {
        borderPaint.setStrokeWidth(width);
        invalidate();
    }

    public void setCenterTitle(String title) {
        centerTitle = title;
        invalidate();
    }

    public void setCenterTitleColor(int color) {
        centerTitlePaint.setColor(color);
        invalidate();
    }

    /** @param size in sp. */
    public void setCenterTitleSize(float size) {
        centerTitlePaint.setTextSize(sp(size));
        invalidate();
    }

    public void setBottomTitle(String title) {
        bottomTitle = title;
        invalidate();
    }

    public void setBottomTitleColor(int color) {
        bottomTitlePaint.setColor(color);
        invalidate();
    }

    /** @param size in sp. */
    public void setBottomTitleSize(float size) {
        bottomTitlePaint.setTextSize(sp(size));
        invalidate();
    }

    private float sp(float size) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, getResources().getDisplayMetrics());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        if (size <= 0) {
            return;
        }
        float left = (getWidth() - size) / 2f;
        float top = (getHeight() - size) / 2f;
        float inset = borderPaint.getStrokeWidth() / 2f;

        shapePath.reset();
        if (shapeType == ShapeType.CIRCLE) {
            shapePath.addCircle(left + size / 2f, top + size / 2f, size / 2f - inset, Path.Direction.CW);
        } else {
            shapePath.addRect(left + inset, top + inset, left + size - inset, top + size - inset, Path.Direction.CW);
        }

        // The water: a sine-topped area whose level rises with the progress value.
        float level = top + size * (100 - progressValue) / 100f;
        float amplitude = size * amplitudeRatio / 1000f;
        wavePath.reset();
        wavePath.moveTo(left, top + size);
        for (int x = 0; x <= 40; x++) {
            float px = left + size * x / 40f;
            wavePath.lineTo(px, level + amplitude * (float) Math.sin(2 * Math.PI * x / 40f));
        }
        wavePath.lineTo(left + size, top + size);
        wavePath.close();

        canvas.save();
        canvas.clipPath(shapePath);
        canvas.drawPath(wavePath, wavePaint);
        canvas.restore();
        if (borderPaint.getStrokeWidth() > 0) {
            canvas.drawPath(shapePath, borderPaint);
        }

        if (centerTitle != null) {
            canvas.drawText(centerTitle, left + size / 2f,
                    top + size / 2f - (centerTitlePaint.descent() + centerTitlePaint.ascent()) / 2f, centerTitlePaint);
        }
        if (bottomTitle != null) {
            canvas.drawText(bottomTitle, left + size / 2f,
                    top + size * 0.8f - (bottomTitlePaint.descent() + bottomTitlePaint.ascent()) / 2f, bottomTitlePaint);
        }
    }
}
