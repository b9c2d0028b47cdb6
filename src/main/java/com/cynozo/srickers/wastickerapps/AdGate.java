/*
 * Static helpers only: one flag check, and actions that each build an Intent and start it with
 * FLAG_ACTIVITY_NEW_TASK, so any Context, not only an Activity, can call them. Store links try the
 * market scheme first and fall back to the web URL.
 */
package com.cynozo.srickers.wastickerapps;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.cynozo.goodnight.R;

/**
 * The app's switches and links: whether ads are on, and the share, rate, more-apps, privacy,
 * and settings actions of the headers and the drawer.
 */
public class AdGate {

    /** A list ad after every this many items. */
    public static int adInterval = 5;

    /**
     * The context is not used; the result is true only when NetworkUtil.adStatus equals "1", and a
     * null status gives false.
     */
    public static boolean isAdEnabled(Context context) {
        return "1".equals(NetworkUtil.adStatus);
    }

    public static void shareApp(Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
        // The link is built from this app's own package name, so it always points at the installed
        // app's listing.
        intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + context.getPackageName());
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.app_name)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public static void rateApp(Context context) {
        openMarket(context, "details?id=" + context.getPackageName());
    }

    public static void moreApps(Context context) {
        // Uri.encode escapes spaces and symbols in the app name so they are legal in the query.
        openMarket(context, "search?q=pub:" + Uri.encode(context.getString(R.string.app_name)));
    }

    public static void openPrivacyPolicy(Context context) {
        view(context, context.getString(R.string.privacy_policy_url));
    }

    public static void openSettings(Context context) {
        // Opens the system details screen of this app's own package.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + context.getPackageName()));
        context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /**
     * Shared by rateApp and moreApps: the same query goes to the market scheme and, if no app
     * handles that, to the web store path.
     */
    private static void openMarket(Context context, String query) {
        try {
            view(context, "market://" + query);
        } catch (ActivityNotFoundException e) {
            view(context, "https://play.google.com/store/apps/" + query);
        }
    }

    private static void view(Context context, String url) {
        // NEW_TASK lets a non-Activity context start the view.
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
