// Stand-in for Google Mobile Ads (com.google.android.gms.ads), which is not served here. Ads never fill here.
package com.google.android.gms.ads;

public class AdRequest {

    /** Error code a listener gets when no ad is available. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
