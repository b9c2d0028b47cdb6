/*
 * Application subclass holding static ad unit and placement identifiers, which the screens read
 * when they build AdMob and Facebook Audience Network requests.
 */
package com.cynozo.goodnight;

import android.app.Application;

public class ConstantDataAds extends Application {
    /**
     * These are static and non-final, so any code can reassign them before ads load.
     */
    public static String admobBannerUnitId = "YOUR_ADMOB_BANNER_UNIT_ID";
    public static String admobInterstitialUnitId = "YOUR_ADMOB_INTERSTITIAL_UNIT_ID";
    public static String facebookBannerPlacementId = "YOUR_FACEBOOK_BANNER_PLACEMENT_ID" ;
    public static String facebookInterstitialPlacementId = "YOUR_FACEBOOK_PLACEMENT_ID_TWO" ;
    public static String facebookListAdPlacementId = "YOUR_FACEBOOK_LIST_AD_PLACEMENT_ID" ;
    public static String facebookNativeBannerPlacementId = "YOUR_FACEBOOK_NATIVE_BANNER_PLACEMENT_ID" ;
}
