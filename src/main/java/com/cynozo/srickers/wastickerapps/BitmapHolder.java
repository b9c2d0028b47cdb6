package com.cynozo.srickers.wastickerapps;

import android.graphics.Bitmap;

/**
 * Static slots that share bitmaps across screens and keep them referenced until reassigned.
 */
public class BitmapHolder {
    // the picked image that CropScreen's croppers cut
    public static Bitmap bitmap;

    public static Bitmap firstBitmap;

    public static Bitmap secondBitmap;
}
