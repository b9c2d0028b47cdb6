package com.cynozo.srickers.wastickerapps;

import android.graphics.Bitmap;

/**
 * Static slots that share bitmaps across screens and keep them referenced until reassigned.
 */
public class BitmapHolder {
    public static Bitmap firstBitmap;

    public static Bitmap secondBitmap;
}
