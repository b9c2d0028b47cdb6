package com.cynozo.srickers.wastickerapps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.view.MotionEvent;

import java.util.List;

import myy.photocutpaste.erase.PhotoEraserView;

/**
 * Draws a zoomed view inside a circle of radius 150, kept in the half of the canvas away from the
 * finger. setPaint must be called before drawing, because every stroke is drawn with this paint.
 */
public class Magnifier {
    private int radius = 150;
    private int centerX = 150;
    private int centerY = 150;
    private float x,y;
    Path path;
    private Paint paint;

    public Magnifier(){
        //set up a default path for magnifier
        initPath();
    }

    private void initPath() {
        path = new Path();
        path.addCircle(centerX,centerY,radius, Path.Direction.CW);
    }

    public Paint getPaint() {
        return paint;
    }

    public void setPaint(Paint paint) {
        this.paint = paint;
    }

    public void onTouchEvent(MotionEvent event){
        //remember touch position for the magnifier
        x = event.getX();
        y = event.getY();
    }

    public void drawMagnifier(Canvas canvas, Bitmap bitmap,
                              float magnifierScale, float srcImgScale, float trans_x,
                              float trans_y, float trim_y, Path strokePath, Rect dstImgRect){
        // Must run before clipPath, since it may move the circle that the clip uses.
        clampCenter(canvas.getWidth(), canvas.getHeight(), x, y);

        //***************************draw magnifier
        //save canvas state
        canvas.save();

        //clip to magnifier path
        canvas.clipPath(path);
        //re-position magnifier image
        canvas.translate(centerX -  x + trans_x, centerY  - y +trans_y);

        //re-size image
        float zoom = (1 / magnifierScale) * srcImgScale;
        //make image matrix for resize
        canvas.scale(zoom, zoom, x, y);
        // After the translate, scaling about (x, y) puts the touched point at the circle centre
        // shifted by (trans_x, trans_y). The zoom factor is srcImgScale / magnifierScale.
        canvas.drawBitmap(bitmap, null, dstImgRect, null);

        //draw stroke path with current paint
        canvas.drawPath(strokePath, paint);
        // Undoes the clip, translate and scale so later drawing on this canvas is unaffected.
        canvas.restore();

    }

    // move the magnifier to the opposite half of the canvas from the touch point
    private void clampCenter(int width, int height, float x, float y) {
        // A touch in the lower half moves a lower circle to the top-left corner. A touch in the
        // upper half moves an upper circle to the bottom-right. A touch exactly on height/2
        // (integer division) leaves it in place.
        if(y  > height/2 && centerY > height/2)  {
            centerX = radius; centerY = radius;
            path.reset();
            path.addCircle(centerX,centerY,radius,Path.Direction.CW);
        }else if(y < height /2 && centerY < height/2){
            centerX = width - radius; centerY = height - radius;
            path.reset();
            path.addCircle(centerX,centerY,radius,Path.Direction.CW);
        }

    }

    public void drawMagnifierWithStrokes(Canvas canvas, Bitmap bitmap,
                                         float magnifierScale, float srcImgScale, float trans_x,
                                         float trans_y, float trim_y,
                                         List<PhotoEraserView.Stroke> strokes, Path strokePath,
                                         Rect dstImgRect, int strokeWidth) {
        clampCenter(canvas.getWidth(), canvas.getHeight(), x, y);

        //save canvas state
        canvas.save();

        //clip to magnifier path
        canvas.clipPath(path);
        //re-position magnifier image
        canvas.translate(centerX -  x + trans_x, centerY  - y +trans_y);

        //re-size image
        float zoom = (1 / magnifierScale) * srcImgScale;
        //make image matrix for resize
        canvas.scale(zoom, zoom, x, y);
        //draw image to magnifier
        canvas.drawBitmap(bitmap, null, dstImgRect, null);

        // Each stroke sets its own width on the shared paint; the width is reset to strokeWidth
        // before the current path is drawn.
        for (PhotoEraserView.Stroke stroke: strokes) {
            paint.setStrokeWidth(stroke.getStrokeWidth());
            canvas.drawPath(stroke.getPath(), paint);
        }

        //re-set stroke width
        paint.setStrokeWidth(strokeWidth);

        //draw stroke path
        canvas.drawPath(strokePath, paint);
        //restore canvas state
        canvas.restore();
    }
}
