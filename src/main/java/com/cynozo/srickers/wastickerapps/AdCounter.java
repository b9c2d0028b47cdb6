/*
 * Static helpers that read and write two int counters, the ad count and the cut guide count, in
 * the app's preferences. Each getter opens the preferences with the package name as the file name,
 * and each setter writes one key with commit, so the value is on disk when the call returns.
 */
package com.cynozo.srickers.wastickerapps;

import android.content.Context;

/**
 * Every counter is an int in the private preferences file named after the package.
 */
public class AdCounter {
    /**
     * Getters look values up under these key strings as written, so changing one makes earlier
     * saved counts unreadable and the getters fall back to their defaults.
     */
    private static String adsCountKey = "adscount";
    private static String cutGuideKey = "aqaqass";
    public static String appName = "My Sticker Maker";
    private static String finishRenameKey = "finishrename";
    private static String galleryUrlKey = "galleyurl";
    private static String openKey = "open";
    private static String photoKey = "photooo";
    private static String someViewCountKey = "hownamytimesomeview";
    private static String textKey = "texx";

    public static int getAdsCount(Context context) {
        // Defaults to 1 when never stored; the cut guide count defaults to 0.
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getInt(adsCountKey, 1);
    }

    public static void setAdsCount(Context context, int count) {
        // commit blocks the calling thread until the write finishes, and its boolean result is not
        // checked.
        context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit().putInt(adsCountKey, count).commit();
    }

    public static int getCutGuideCount(Context context) {
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getInt(cutGuideKey, 0);
    }

    public static void setCutGuideCount(Context context, int count) {
        context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit().putInt(cutGuideKey, count).commit();
    }
}
