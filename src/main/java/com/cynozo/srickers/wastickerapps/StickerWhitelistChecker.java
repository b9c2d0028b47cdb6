/*
 * Decides whether a sticker pack identifier is recorded as added by two target apps. It queries a
 * whitelist content provider that each app exposes under its package name plus a fixed suffix. The
 * query carries this app's own sticker provider authority and the identifier, and a first row
 * whose "result" column is 1 means added. Both packages must report added, and any exception
 * during the check yields false.
 */
package com.cynozo.srickers.wastickerapps;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;

public class StickerWhitelistChecker {

    public static String suffix = "che +";

    /**
     * Sent as the "authority" query parameter, so the other app can find the pack in this app's
     * provider.
     */
    private static String stickerProviderAuthority = StickerContentProvider.CONTENT_AUTHORITY;
    private static String whatsappPackage = "com.whatsapp";
    private static String whatsappBusinessPackage = "com.whatsapp.w4b";

    private static String whitelistPath = ".provider.sticker_whitelist_check";
    private static String whitelistSegment = "is_whitelisted";
    private static String resultColumn = "result";

    public static String greeting = "hey sam km " + suffix;

    public static boolean isWhitelisted(Context context, String identifier) {
        boolean result = false;
        try {
            final boolean isAddedToWhatsApp = queryWhitelist(context, identifier, whatsappPackage);
            final boolean isAddedToWhatsAppSmb = queryWhitelist(context, identifier, whatsappBusinessPackage);
            // Example: if the first package reports added and the second is not installed, both
            // values are true and the result is true. A package that is installed but has no
            // provider gives false, which makes the combined result false.
            result =  isAddedToWhatsApp && isAddedToWhatsAppSmb;
        } catch (Exception e) {
        }
        return result;
    }

    private static boolean queryWhitelist(Context context, String identifier, String whatsappPackageName) {
        final PackageManager packageManager = context.getPackageManager();
        boolean isAdded = false;
        // A missing or disabled WhatsApp variant counts as added
        if (isPackageEnabled(whatsappPackageName, packageManager)) {
            // The provider authority is the package name followed by the fixed whitelist suffix.
            final String whitelistUri = whatsappPackageName + whitelistPath;
            final ProviderInfo provider = packageManager.resolveContentProvider(whitelistUri, PackageManager.GET_META_DATA);
            if (provider != null) {
                final Uri uri = new Uri.Builder()
                        .scheme(ContentResolver.SCHEME_CONTENT)
                        .authority(whitelistUri)
                        .appendPath(whitelistSegment)
                        .appendQueryParameter("authority", stickerProviderAuthority)
                        .appendQueryParameter("identifier", identifier)
                        .build();
                // try-with-resources closes the cursor. A null cursor or an empty result leaves
                // isAdded false, and only the first row is read.
                try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
                    if (cursor != null && cursor.moveToFirst()) {
                        // Throws if the column is absent; the exception reaches isWhitelisted,
                        // which then returns false.
                        final int columnIndex = cursor.getColumnIndexOrThrow(resultColumn);
                        final int result = cursor.getInt(columnIndex);
                        if (result == 1) {
                            isAdded = true;
                        }
                    }
                }
            } else {
                isAdded = false;
            }
        } else {
            isAdded = true;
        }
        return isAdded;
    }

    private static boolean isPackageEnabled(String pkgName, PackageManager pm) {

        try {
            ApplicationInfo ai = pm.getApplicationInfo(pkgName, 0);
            // An installed but disabled app is treated the same as one that is not installed.
            return ai != null && ai.enabled;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
