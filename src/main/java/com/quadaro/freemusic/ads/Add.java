/*
 * Requests an interstitial on the activity that CMC holds and shows it as soon as it loads. Only
 * the newest request may show: each call replaces the static interstitial field, and a loaded ad
 * shows only while it is still the one stored there. After destroyInterstitial, pending loads show
 * nothing. The getInstance singleton holds no state of its own.
 */
package com.quadaro.freemusic.ads;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.quadaro.freemusic.R;

/**
 * The interstitial: loaded on CMC's activity and shown there as soon as it arrives.
 */
public class Add {
    private static Add instance;
    private static InterstitialAd interstitial;

    public static synchronized Add getInstance() {
        if (instance == null) {
            instance = new Add();
        }
        return instance;
    }

    /**
     * The context is used only to read the ad unit id. The ad is built on CMC's activity, and with
     * no activity set the call returns without requesting anything.
     */
    public static void showInterstitialAdvertising(Context context) {
        Activity activity = CMC.getSingletonObject().getbaseActivity();
        if (activity == null) {
            return;
        }
        final InterstitialAd ad = new InterstitialAd(activity);
        interstitial = ad;
        ad.setAdUnitId(context.getString(R.string.admobInterstitial));
        ad.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // A newer request or destroyInterstitial replaces or clears the field, so an older
                // ad that finishes loading late is not shown.
                if (interstitial == ad) {
                    ad.show();
                }
            }
        });
        ad.loadAd(new AdRequest.Builder().build());
    }

    public static void destroyInterstitial() {
        interstitial = null;
    }
}
