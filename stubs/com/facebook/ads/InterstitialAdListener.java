// Stand-in for Facebook Audience Network (com.facebook.ads), which is not served here. Ads never fill here.
package com.facebook.ads;

public interface InterstitialAdListener extends AdListener {
    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);
}
