// Stand-in for Google Mobile Ads' interstitial: no ad network is here, so a load answers "no ad"
// and nothing is ever shown.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private AdListener listener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        AdRequest.noFill(listener);
    }

    /** Only called after onAdLoaded, which never comes here. */
    public void show() {
    }
}
