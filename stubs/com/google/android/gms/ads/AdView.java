// Stand-in for the AdMob banner of Google Mobile Ads (com.google.android.gms.ads), an ad
// service that is not rebuilt here: an empty banner view; loadAd shows no ad, so the view
// keeps no size (an empty FrameLayout measures to nothing).
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest request) {
    }

    // No ad was loaded, so there is nothing to release.
    public void destroy() {
    }
}
