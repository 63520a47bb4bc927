// Stand-in for the AdinCube SDK's banner listener.
package com.adincube.sdk;

public interface AdinCubeBannerEventListener {
    void onAdLoaded(BannerView bannerView);

    void onAdClicked(BannerView bannerView);

    void onLoadError(BannerView bannerView, String error);

    void onAdShown(BannerView bannerView);

    void onError(BannerView bannerView, String error);
}
