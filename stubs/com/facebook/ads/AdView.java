// Stand-in for Facebook Audience Network (com.facebook.ads), which is not served here.
// Ads never fill here: loadAd always ends in onError(this, AdError.NO_FILL), posted on the main looper.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class AdView extends FrameLayout implements Ad {
    private AdListener adListener;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    public void setAdListener(AdListener listener) {
        this.adListener = listener;
    }

    @Override
    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onError(AdView.this, AdError.NO_FILL);
                }
            }
        });
    }
}
