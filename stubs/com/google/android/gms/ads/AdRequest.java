// Stand-in for the AdMob banner of Google Mobile Ads (com.google.android.gms.ads), an ad
// service that is not rebuilt here: a request for an ad, which asks for nothing.
package com.google.android.gms.ads;

public final class AdRequest {
    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
