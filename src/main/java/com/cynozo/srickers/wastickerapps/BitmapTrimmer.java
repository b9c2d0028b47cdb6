package com.cynozo.srickers.wastickerapps;

import android.graphics.Bitmap;

public class BitmapTrimmer {
    /**
     * A pixel counts when its ARGB value is not 0, so one with zero alpha but colour bits set is
     * kept.
     */
    public static Bitmap trimTransparent(Bitmap bitmap) {
        // bounds of all non-transparent pixels
        int minX = bitmap.getWidth();
        int minY = bitmap.getHeight();
        int maxX = 0;
        int maxY = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                if (bitmap.getPixel(x, y) != 0) {
                    if (minY > y) {
                        minY = y;
                    }
                    if (maxY < y) {
                        maxY = y;
                    }
                    if (minX > x) {
                        minX = x;
                    }
                    if (maxX < x) {
                        maxX = x;
                    }
                }
            }
        }
        int cropWidth = maxX - minX + 1;
        int cropHeight = maxY - minY + 1;
        // With no counted pixel, minX stays at the width and maxX at 0, so the size is not
        // positive and the original bitmap is returned.
        if (cropWidth > 0 && cropHeight > 0) {
            return Bitmap.createBitmap(bitmap, minX, minY, cropWidth, cropHeight);
        }
        return bitmap;
    }
}
