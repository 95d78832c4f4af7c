// Stand-in for the AdMob banner of Google Mobile Ads (com.google.android.gms.ads), an ad
// service that is not rebuilt here: the banner's size.
package com.google.android.gms.ads;

public final class AdSize {
    public static final AdSize SMART_BANNER = new AdSize();

    private AdSize() {
    }
}
