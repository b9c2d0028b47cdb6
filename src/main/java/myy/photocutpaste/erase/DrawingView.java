/*
 * Edits a copy of an image by erasing, flood-erasing by colour, or restoring original pixels with
 * a brush. It draws the result scaled to fit and centred in the view. Touches are mapped from view
 * to bitmap coordinates through the inverse of the fit matrix, which is rebuilt on each draw and
 * touch. Each finished edit is stored as an Action in bitmap coordinates. Undo rebuilds the
 * working bitmap from the untouched original by replaying the remaining actions, and redo applies
 * a saved action again. getFinalBitmap hands out a copy of the working pixels.
 */
package myy.photocutpaste.erase;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * The erase canvas: shows a bitmap fitted in the view and edits a working copy of it.
 * Modes: 0 zoom (no drawing), 1 manual erase, 2 auto erase (clears the touched colour and the
 * touching pixels near it, within threshold), 4 restore (paints the original pixels back),
 * 5 overlay (drawn half transparent, no touch). The brush is drawn offset pixels above the finger.
 * Every edit is kept as an action, so undo replays the rest on the original and redo re-applies.
 */
public class DrawingView extends View {
    public static final int MODE_ZOOM = 0;
    public static final int MODE_MANUAL = 1;
    public static final int MODE_AUTO = 2;
    public static final int MODE_RESTORE = 4;
    public static final int MODE_OVERLAY = 5;

    /**
     * originalBitmap is never drawn on. Undo restarts from it, and restore strokes take their
     * pixels from it.
     */
    private Bitmap originalBitmap;
    private Bitmap bitmap;
    private final ArrayList<Action> actions = new ArrayList<>();
    private final ArrayList<Action> redoActions = new ArrayList<>();
    private Action currentAction;
    private float lastX, lastY;

    private int mode = MODE_ZOOM;
    private boolean touchEnabled = true;
    private int threshold = 30;
    private int radius = 28;
    private int offset = 0;

    private final Matrix toView = new Matrix();
    private final Matrix toBitmap = new Matrix();
    private float fitScale = 1;
    private boolean showBrush;
    private float brushX, brushY, fingerX, fingerY;
    private final Paint brushPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint overlayPaint = new Paint();

    public DrawingView(Context context) {
        super(context);
        brushPaint.setStyle(Paint.Style.STROKE);
        brushPaint.setStrokeWidth(3);
        brushPaint.setColor(Color.RED);
        overlayPaint.setAlpha(100);
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    public void setImageBitmap(Bitmap image) {
        // Both are fresh ARGB_8888 copies, so alpha can be cleared; only the working copy is
        // mutable. Loading a new image drops all undo and redo history.
        originalBitmap = image.copy(Bitmap.Config.ARGB_8888, false);
        bitmap = image.copy(Bitmap.Config.ARGB_8888, true);
        actions.clear();
        redoActions.clear();
        invalidate();
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setThreshold(int threshold) {
        this.threshold = threshold;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getOffset() {
        return offset;
    }

    public void undo() {
        if (actions.isEmpty()) {
            return;
        }
        redoActions.add(actions.remove(actions.size() - 1));
        // Replaying on a fresh copy of the original is what removes the undone edit; the other
        // actions are drawn again in their original order.
        bitmap = originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
        for (Action action : actions) {
            action.apply();
        }
        invalidate();
    }

    public void redo() {
        if (redoActions.isEmpty()) {
            return;
        }
        Action action = redoActions.remove(redoActions.size() - 1);
        action.apply();
        actions.add(action);
        invalidate();
    }

    /** A copy of the edited pixels; erased ones are transparent. */
    public Bitmap getFinalBitmap() {
        return bitmap.copy(Bitmap.Config.ARGB_8888, true);
    }

    private void updateMatrix() {
        // Fit-centre. Example: a 1000x800 view and a 500x500 bitmap give a scale of min(2, 1.6) =
        // 1.6, an 800x800 image and a translation of (100, 0). toBitmap inverts this so touch
        // points land on bitmap pixels.
        fitScale = Math.min(getWidth() / (float) bitmap.getWidth(), getHeight() / (float) bitmap.getHeight());
        toView.setScale(fitScale, fitScale);
        toView.postTranslate((getWidth() - bitmap.getWidth() * fitScale) / 2,
                (getHeight() - bitmap.getHeight() * fitScale) / 2);
        toView.invert(toBitmap);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) {
            return;
        }
        updateMatrix();
        // The half-transparent paint applies only in overlay mode; other modes draw the bitmap
        // normally.
        canvas.drawBitmap(bitmap, toView, mode == MODE_OVERLAY ? overlayPaint : null);
        if (showBrush) {
            // The brush circle is drawn at its screen position, and the line joins it to the
            // finger when an offset is set.
            canvas.drawCircle(brushX, brushY, radius, brushPaint);
            canvas.drawLine(fingerX, fingerY, brushX, brushY, brushPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false turns down the gesture in zoom, overlay or any other mode, so this view
        // gets none of its later events.
        if (!touchEnabled || bitmap == null
                || (mode != MODE_MANUAL && mode != MODE_AUTO && mode != MODE_RESTORE)) {
            return false;
        }
        updateMatrix();
        fingerX = event.getX();
        fingerY = event.getY();
        brushX = fingerX;
        // The brush sits offset screen pixels above the finger so the finger does not hide it, and
        // only that offset point is mapped into the bitmap.
        brushY = fingerY - offset;
        float[] point = {brushX, brushY};
        toBitmap.mapPoints(point);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                showBrush = true;
                if (mode != MODE_AUTO) {
                    // The radius is in screen pixels and is divided by the fit scale to get bitmap
                    // pixels. Example: radius 28 at scale 0.5 gives a stroke 56 bitmap pixels in
                    // radius, 112 wide.
                    currentAction = new Action(mode, radius / fitScale);
                    currentAction.path.moveTo(point[0], point[1]);
                    // The path stored for replay starts with the same single-point segment that
                    // drawSegment paints now, so a tap without movement also survives undo.
                    currentAction.path.lineTo(point[0], point[1]);
                    currentAction.drawSegment(point[0], point[1], point[0], point[1]);
                    lastX = point[0];
                    lastY = point[1];
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (currentAction != null) {
                    currentAction.path.lineTo(point[0], point[1]);
                    // The live bitmap gets only the newest segment, while the full path is kept so
                    // undo can replay the whole stroke.
                    currentAction.drawSegment(lastX, lastY, point[0], point[1]);
                    lastX = point[0];
                    lastY = point[1];
                }
                break;
            case MotionEvent.ACTION_UP:
                showBrush = false;
                Action done = currentAction;
                currentAction = null;
                // Auto erase runs once, where the brush is when the finger lifts. Its size field
                // holds the colour threshold, not a radius.
                if (mode == MODE_AUTO) {
                    done = new Action(MODE_AUTO, threshold);
                    done.x = (int) point[0];
                    done.y = (int) point[1];
                    done.apply();
                }
                if (done != null) {
                    actions.add(done);
                    // Any new edit discards the redo history.
                    redoActions.clear();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                showBrush = false;
                break;
        }
        invalidate();
        return true;
    }

    /** Clears the pixels joined to (x, y) whose colour is within threshold of the colour there. */
    private void autoErase(int x, int y, float threshold) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (x < 0 || y < 0 || x >= width || y >= height) {
            return;
        }
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        // The fill compares against this seed colour throughout, not against each neighbour, so
        // colour drift along a gradient is not followed. A transparent seed erases nothing.
        int seed = pixels[y * width + x];
        if (Color.alpha(seed) == 0) {
            return;
        }
        // Each pixel is made transparent as it is pushed, and isNear rejects transparent pixels,
        // so no index is pushed twice and width*height slots are enough.
        int[] stack = new int[width * height];
        int size = 0;
        stack[size++] = y * width + x;
        pixels[y * width + x] = Color.TRANSPARENT;
        while (size > 0) {
            int index = stack[--size];
            int px = index % width;
            int py = index / width;
            // Four neighbours, with -1 at the image edges. For example, with width 10, index 19 is
            // in the last column, so 20, the start of the next row, is not taken as its right
            // neighbour.
            int[] next = {px > 0 ? index - 1 : -1, px < width - 1 ? index + 1 : -1,
                    py > 0 ? index - width : -1, py < height - 1 ? index + width : -1};
            for (int n : next) {
                if (n >= 0 && isNear(pixels[n], seed, threshold)) {
                    pixels[n] = Color.TRANSPARENT;
                    stack[size++] = n;
                }
            }
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
    }

    private static boolean isNear(int color, int seed, float threshold) {
        if (Color.alpha(color) == 0) {
            return false;
        }
        int dr = Color.red(color) - Color.red(seed);
        int dg = Color.green(color) - Color.green(seed);
        int db = Color.blue(color) - Color.blue(seed);
        // This is Euclidean distance in RGB, and alpha counts only to skip fully transparent
        // pixels. Example: seed (200,100,50) against (210,110,60) is √300 ≈ 17.3, which is within
        // the default threshold of 30.
        return Math.sqrt(dr * dr + dg * dg + db * db) <= threshold;
    }

    /** One edit in bitmap coordinates: a manual or restore stroke, or an auto erase at (x, y). */
    private class Action {
        final int mode;
        final float size;
        final Path path = new Path();
        int x, y;

        Action(int mode, float size) {
            this.mode = mode;
            this.size = size;
        }

        private Paint paint() {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(size * 2);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeJoin(Paint.Join.ROUND);
            if (mode == MODE_RESTORE) {
                // Stroke coordinates are bitmap pixels, so the shader lays original pixels exactly
                // where they were. SRC replaces the working pixels, restoring alpha too.
                paint.setShader(new BitmapShader(originalBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
            } else {
                // CLEAR makes every pixel under the stroke fully transparent.
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            }
            return paint;
        }

        void drawSegment(float x1, float y1, float x2, float y2) {
            Path segment = new Path();
            segment.moveTo(x1, y1);
            segment.lineTo(x2, y2);
            // This draws straight into the working bitmap; the view shows the change only after
            // the invalidate in onTouchEvent.
            new Canvas(bitmap).drawPath(segment, paint());
        }

        void apply() {
            if (mode == MODE_AUTO) {
                // The flood fill reads the current working bitmap, so on replay the result depends
                // on the actions applied before it.
                autoErase(x, y, size);
            } else {
                new Canvas(bitmap).drawPath(path, paint());
            }
        }
    }
}
