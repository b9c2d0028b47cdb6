package com.cynozo.srickers.wastickerapps;

import android.graphics.Bitmap;

public class BitmapUtil {
    /**
     * A mutable ARGB_8888 copy, so later edits never touch the original.
     */
    public static Bitmap copy(Bitmap bitmap) {
        return bitmap.copy(Bitmap.Config.ARGB_8888, true);
    }
}
