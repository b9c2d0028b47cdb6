package com.cynozo.srickers.wastickerapps;

import android.graphics.Rect;

public class RectUtils {
    /**
     * Result is centred in a width x height area; only r's size is used, never its position. With
     * fitToMax false, r's size is kept only when it is strictly smaller in both dimensions.
     */
    public static Rect fitRect(Rect r, int width, int height, boolean fitToMax, boolean keepAspectRatio) {
        Rect fitRect = new Rect();

        if(fitToMax) {
            if(keepAspectRatio)
                fitRect = computeFitRect(r.width(), r.height(), width, height);
            else
                fitRect = new Rect(0,0, width, height);
        }

        else if(width > r.width() && height > r.height())
            fitRect.set(r.left,r.top, r.right, r.bottom);

        else if(keepAspectRatio)
            fitRect = computeFitRect(r.width(), r.height(), width, height);

        else
            fitRect = new Rect(0,0, width, height);
        // move fitRect to middle of maximum Rect
        int x = (width  - fitRect.width() ) / 2;
        int y = ( height - fitRect.height() ) / 2;
        fitRect.offsetTo(x, y);

        return fitRect;
    }

    /**
     * Largest rect with the imgW:imgH ratio inside the bounds, at the origin. Example: 400x200
     * into 300x300 gives 300x150, which fitRect then moves to y = 75.
     */
    public static Rect computeFitRect(int imgW, int imgH, int maxWidth, int maxHeight) {
        float imgRatio = imgW / (float) imgH;
        float maxRatio = maxWidth / (float) maxHeight;
        // math to fit rect
        if (imgRatio > maxRatio)
            return new Rect(0,0, maxWidth, (int) (maxWidth / imgRatio));
        else
            return new Rect(0,0,(int) (maxHeight * imgRatio), maxHeight);
    }

}
