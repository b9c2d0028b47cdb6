// Stand-in for Facebook Audience Network (com.facebook.ads), which is not served here. Ads never fill here.
package com.facebook.ads;

public final class AdSize {
    /** Full width, 50dp high; -1 means "match parent". */
    public static final AdSize BANNER_HEIGHT_50 = new AdSize(-1, 50);

    private final int width;
    private final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
