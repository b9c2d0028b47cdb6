// Stand-in for Google Mobile Ads (com.google.android.gms.ads), which is not served here. Ads never fill here.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }

    public void onAdOpened() {
    }
}
