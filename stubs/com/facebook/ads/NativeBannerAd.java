// Stand-in for Facebook Audience Network (com.facebook.ads), which is not served here.
// Ads never fill here: loadAd always ends in onError(this, AdError.NO_FILL), posted on the main looper.
// With no ad loaded, its texts are null and it has no call to action.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import java.util.List;

public class NativeBannerAd implements Ad {
    private NativeAdListener adListener;

    public NativeBannerAd(Context context, String placementId) {
    }

    public void setAdListener(NativeAdListener listener) {
        this.adListener = listener;
    }

    @Override
    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onError(NativeBannerAd.this, AdError.NO_FILL);
                }
            }
        });
    }

    public String getAdCallToAction() {
        return null;
    }

    public boolean hasCallToAction() {
        return false;
    }

    public String getAdvertiserName() {
        return null;
    }

    public String getAdSocialContext() {
        return null;
    }

    public String getSponsoredTranslation() {
        return null;
    }

    public void registerViewForInteraction(View view, AdIconView adIconView, List<View> clickableViews) {
    }

    public void unregisterView() {
    }
}
