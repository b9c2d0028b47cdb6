// Stand-in for Facebook Audience Network (com.facebook.ads), which is not served here. Ads never fill here.
package com.facebook.ads;

public class AdError {
    public static final AdError NO_FILL = new AdError();

    private AdError() {
    }
}
