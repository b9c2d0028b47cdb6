/*
 * Persists a single integer counter in the preferences file named after the app package, reading
 * zero when nothing has been stored yet.
 */
package com.cynozo.srickers.wastickerapps;

import android.content.Context;

public class IntPrefs {
    public static int limit = 4;
    private static String assetName = "AssetAsset";
    private static String countKey = "SAD1";
    private static String doneKey = "donee";

    public static int getCount(Context context) {
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getInt(countKey, 0);
    }

    public static void setCount(Context context, int count) {
        // commit writes synchronously and blocks the caller until the value is saved.
        context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit().putInt(countKey, count).commit();
    }
}
