// Stand-in for Facebook Audience Network (com.facebook.ads), which is not served here. Ads never fill here.
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdChoicesView extends FrameLayout {
    public AdChoicesView(Context context, NativeBannerAd ad, boolean expandable) {
        super(context);
    }
}
