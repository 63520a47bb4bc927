/*
 * Shows one fixed web page in a WebView below a banner slot that tries four ad networks in turn.
 * onCreate wires the four banner containers and their listeners, starts the Facebook load, then
 * calls loadSite. Each failure callback hides its own view and starts the next network, and each
 * success callback shows only its own view. All callbacks share the final local views from
 * onCreate and set all four containers, so after any callback exactly one is visible. Once the
 * page and its resources load, the WebViewClient injects JavaScript that hides donation elements
 * by id and class.
 */
package com.quadaro.freemusic.activ;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.adincube.sdk.AdinCube;
import com.adincube.sdk.AdinCubeBannerEventListener;
import com.adincube.sdk.BannerView;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.quadaro.freemusic.R;
import com.quadaro.freemusic.ads.Add;
import com.quadaro.freemusic.ads.CMC;
import com.startapp.android.publish.ads.banner.Banner;

public class LyActivity extends AppCompatActivity {
    /**
     * AdMob banner, second in the chain; it is made visible as soon as the Facebook load fails,
     * before its own result arrives.
     */
    private AdView admView;
    private WebView webView;
    com.facebook.ads.AdView facebookAdView;
    /**
     * Stays null until the Facebook banner reports an error; only then is the AdMob request built
     * and kept here.
     */
    AdRequest testRequest = null;
    BannerView adinCubeBanner;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content, so this call has
        // to stay above the next line.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.lyractiv);
        // The key is set here, before the only AdinCube.Banner.load call, which runs later from
        // the AdMob failure callback.
        AdinCube.setAppKey(getString(R.string.adincube));
        adinCubeBanner = findViewById(R.id.bannerView);
        final RelativeLayout facebookViewContainer = findViewById(R.id.facebookViewContainer);
        // The Facebook banner is created in code with a fixed 50 dp height rather than taken from
        // the layout, and is attached to its container a few lines below.
        facebookAdView = new com.facebook.ads.AdView(this, getString(R.string.faceBanID), AdSize.BANNER_HEIGHT_50);
        final LinearLayout startAppLayout = findViewById(R.id.startAppLayout);
        CMC.getSingletonObject().setbaseActivity(this);
        admView = findViewById(R.id.adViewContainer);
        facebookViewContainer.addView(facebookAdView);
        facebookAdView.loadAd();

        // Banner fallback chain: Facebook -> AdMob -> AdinCube -> StartApp
        facebookAdView.setAdListener(new com.facebook.ads.AdListener() {
            @Override
            public void onAdClicked(Ad arg0) {
            }

            @Override
            public void onAdLoaded(Ad arg0) {
                // Facebook succeeded, so its container is the only one shown and the later
                // networks are never asked.
                admView.setVisibility(View.GONE);
                facebookViewContainer.setVisibility(View.VISIBLE);
                startAppLayout.setVisibility(View.GONE);
                adinCubeBanner.setVisibility(View.GONE);
            }

            @Override
            public void onError(Ad arg0, AdError arg1) {
                // Facebook failed: its container is hidden and the AdMob view is shown while the
                // AdMob request loads.
                facebookViewContainer.setVisibility(View.GONE);
                startAppLayout.setVisibility(View.GONE);
                admView.setVisibility(View.VISIBLE);
                adinCubeBanner.setVisibility(View.GONE);
                // The request registers one test device id and is stored in testRequest before it
                // is passed to loadAd.
                testRequest = new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID").build();
                admView.loadAd(testRequest);
            }

            @Override
            public void onLoggingImpression(Ad arg0) {
            }
        });

        admView.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdLoaded() {
                facebookViewContainer.setVisibility(View.GONE);
                startAppLayout.setVisibility(View.GONE);
                admView.setVisibility(View.VISIBLE);
                adinCubeBanner.setVisibility(View.GONE);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // AdMob failed: the AdinCube view is shown first and then asked to load, so its
                // listener below decides what stays visible.
                facebookViewContainer.setVisibility(View.GONE);
                admView.setVisibility(View.GONE);
                startAppLayout.setVisibility(View.GONE);
                adinCubeBanner.setVisibility(View.VISIBLE);
                AdinCube.Banner.load(adinCubeBanner);
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdClosed() {
            }
        });

        AdinCube.Banner.setEventListener(adinCubeBanner, new AdinCubeBannerEventListener() {
            @Override
            public void onAdClicked(BannerView bannerView) {
            }

            @Override
            public void onLoadError(BannerView bannerView, String s) {
                // AdinCube failed to load: StartApp is the last step, and a new Banner is created
                // and appended to startAppLayout each time this runs; banners added earlier stay
                // in the layout.
                facebookViewContainer.setVisibility(View.GONE);
                admView.setVisibility(View.GONE);
                startAppLayout.setVisibility(View.VISIBLE);
                adinCubeBanner.setVisibility(View.GONE);
                Banner startAppBanner = new Banner(LyActivity.this);
                // Full width and wrap-content height let the StartApp banner span the layout and
                // take only its own height.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                startAppLayout.addView(startAppBanner, params);
            }

            @Override
            public void onAdLoaded(BannerView bannerView) {
                // AdinCube loaded; onAdShown below applies the same visibility, so either callback
                // alone leaves only the AdinCube view visible.
                facebookViewContainer.setVisibility(View.GONE);
                admView.setVisibility(View.GONE);
                startAppLayout.setVisibility(View.GONE);
                adinCubeBanner.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdShown(BannerView bannerView) {
                facebookViewContainer.setVisibility(View.GONE);
                admView.setVisibility(View.GONE);
                startAppLayout.setVisibility(View.GONE);
                adinCubeBanner.setVisibility(View.VISIBLE);
            }

            @Override
            public void onError(BannerView bannerView, String s) {
                // The generic AdinCube error takes the same StartApp path as onLoadError, adding
                // another Banner on each call.
                facebookViewContainer.setVisibility(View.GONE);
                admView.setVisibility(View.GONE);
                startAppLayout.setVisibility(View.VISIBLE);
                adinCubeBanner.setVisibility(View.GONE);

                Banner startAppBanner = new Banner(LyActivity.this);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                startAppLayout.addView(startAppBanner, params);

            }
        });
        loadSite();
    }

    /**
     * The WebView stays invisible until the first onPageFinished, JavaScript is enabled so the
     * injected scripts can run, and the client and user agent are set before loadUrl so they apply
     * to the very first request.
     */
    private void loadSite() {
        webView = findViewById(R.id.web_view);
        // INVISIBLE, unlike GONE, keeps the WebView's space in the layout while the page loads.
        webView.setVisibility(View.INVISIBLE);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                webView.setVisibility(View.VISIBLE);
                // Hide the page's donation banner elements
                String donationBarRemover = "setInterval(function(){$('.donation-bar-inner').remove();}, 10);";
                // The statements run in order inside one function, so an exception in any of them,
                // for example if $ is not defined in the page, stops the ones after it.
                String javascript = "(function(){ $('#deed-donate-slide').css('display', 'none');   " +
                        donationBarRemover +
                        "  document.getElementById('donation-bar-inner').remove();  " +
                        "document.getElementById('donation-bar-inner').style.display = 'none';  " +
                        "document.getElementById('deed-donate-slide').style.display = 'none';  })()";
                // A javascript: URL runs the script inside the page already loaded instead of
                // navigating away.
                view.loadUrl("javascript:" + javascript);
                webView.loadUrl("javascript: window.CallToAnAndroidFunction.setVisible()");
            }

            @Override
            public void onLoadResource(WebView view, String url) {

                try {
                    // Waits 100 ms before each injection; if the sleep is interrupted, the trace
                    // is printed and the script is still injected.
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // The same script as in onPageFinished, injected on every resource load so the
                // elements are hidden before the page has finished.
                String donationBarRemover = "setInterval(function(){$('.donation-bar-inner').remove();}, 10);";
                String javascript = "(function(){ $('#deed-donate-slide').css('display', 'none');   " +
                        donationBarRemover +
                        "  document.getElementById('donation-bar-inner').remove();  " +
                        "document.getElementById('donation-bar-inner').style.display = 'none';  " +
                        "document.getElementById('deed-donate-slide').style.display = 'none';  })()";

                view.loadUrl("javascript:" + javascript);
                super.onLoadResource(view, url);
            }
        });
        // A fixed desktop-browser user agent is sent with every request from this WebView.
        webView.getSettings().setUserAgentString("Mozilla/4.0 (compatible; MSIE 5.01; Windows NT 5.0)");
        webView.loadUrl("https://creativecommons.org/licenses/by-nc/4.0/");

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // The interstitial is released before super.onDestroy tears the activity down.
        Add.destroyInterstitial();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

}
