/*
 * Holds process-wide static values shared between screens: the current pack's identifier, name,
 * publisher and folder, the ad switches, a cache of fetched packs, and the tray icon's name and
 * path. It also offers two stateless checks, one for connectivity and one for runtime permissions.
 */
package com.cynozo.srickers.wastickerapps;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.support.v4.content.ContextCompat;

import com.cynozo.srickers.model.Sticker_packs;

import java.util.ArrayList;

public class NetworkUtil {
    public static String packIdentifier = "";
    public static String packName = "";
    public static String publisherName = "";
    public static String packFolder = "";
    public static String separator = " ";
    /** Server ad switches: adStatus "1" turns ads on; adType picks the kind of ad. */
    public static String adStatus = "1";
    public static String adType = "1";

    /**
     * Starts empty and lives for the whole process; nothing in this class clears it.
     */
    public static ArrayList<Sticker_packs> cachedPacks = new ArrayList<>();
    /** Nothing sets it yet, so the store's refresh takes its plain fetch. */
    public static NetworkInfo networkState;

    public static String trayIconName = "";
    public static String trayIconPath = "";

    /**
     * On API 23 and up, the active network must carry the validated capability, which the system
     * sets once it has confirmed internet access. Older versions accept any network that is
     * connected or still connecting.
     */
    static public boolean isNetworkConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            NetworkCapabilities nc = connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());
            return !(nc == null || !nc.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED));
        } else {
            NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
            return !(activeNetwork == null || !activeNetwork.isConnectedOrConnecting());
        }
    }

    /**
     * Below API 23, or with a null context, returns true without checking anything. Otherwise it
     * stops at the first permission not granted, and an empty list returns true.
     */
    static public boolean hasPermissions(Context context, String... permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null) {
            for (int i = 0; i < permissions.length; i++) {
                if (ContextCompat.checkSelfPermission(context, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }
}
