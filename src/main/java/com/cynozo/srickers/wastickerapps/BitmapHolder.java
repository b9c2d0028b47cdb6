package com.cynozo.srickers.wastickerapps;

import android.graphics.Bitmap;

/**
 * Static slots that share bitmaps across screens and keep them referenced until reassigned.
 */
public class BitmapHolder {
    // the picked image that CropScreen's croppers cut
    public static Bitmap bitmap;

    // the cut as the eraser screens open it
    public static Bitmap eraserBitmap;

    // the cut of the latest crop, free-hand cut or erase
    public static Bitmap cutBitmap;
}
