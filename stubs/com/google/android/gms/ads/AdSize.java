// Stand-in for Google Mobile Ads (com.google.android.gms.ads), which is not served here. Ads never fill here.
package com.google.android.gms.ads;

public final class AdSize {
    public static final AdSize BANNER = new AdSize(320, 50);
    /** Full width of the screen; -1 and -2 mean "match parent" and "auto". */
    public static final AdSize SMART_BANNER = new AdSize(-1, -2);

    private final int width;
    private final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
