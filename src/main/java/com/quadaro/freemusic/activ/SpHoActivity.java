/*
 * Start screen that initializes StartApp, AdMob and Firebase Analytics, loads the saved "Code"
 * preference and a country list into CoM, and, when no code is stored, gives CoM a stack of lookup
 * URLs before calling UC.getInfo. It fills a banner slot through the same cascade as the other ad
 * screens: Facebook first, then AdMob, AdinCube, and a StartApp banner added to mainLayout.
 * Pressing the start button shows a loading bar and, after Deg.SPLASH_TIME_OUT, opens MainActivity
 * and finishes this screen. A five-second CountDownTimer shows an interstitial and records a date
 * through UC when CoM.isWelad() is true.
 */
package com.quadaro.freemusic.activ;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.adincube.sdk.AdinCube;
import com.adincube.sdk.AdinCubeBannerEventListener;
import com.adincube.sdk.BannerView;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.quadaro.freemusic.R;
import com.quadaro.freemusic.ads.Add;
import com.quadaro.freemusic.ads.CMC;
import com.quadaro.freemusic.ads.CoM;
import com.quadaro.freemusic.ads.Deg;
import com.quadaro.freemusic.ads.UC;
import com.startapp.android.publish.ads.banner.Banner;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class SpHoActivity extends Activity {

    //Instance variables
    TextView licenseInfoView;
    TextView tosView;
    ProgressBar loadingBar;
    Button startButton;
    Handler handler;
    CountDownTimer timer;
    AdView facebookAdView;
    private com.google.android.gms.ads.AdView goAdView;
    BannerView adinCubeBanner;

    /**
     * Fetched in onCreate, where collection is switched on.
     */
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Null until the Facebook banner reports an error; that callback stores the AdMob request it
     * builds.
     */
    AdRequest adRequest = null;

    ///////////////Private runable
    private Runnable runnableCode = new Runnable() {
        // When run, it points CMC at this activity, asks UC for an ad and reposts itself every
        // 5000 ms until stopAdRotation removes it.
        @Override
        public void run() {
            //Rotate ads
            CMC.getSingletonObject().setbaseActivity(SpHoActivity.this);
            UC.showAdd(getApplicationContext());
            handler.postDelayed(this,5000);
        }
    };

    ///////////////onCreate//////////////////////
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        // StartApp is initialized and its splash ad disabled before super.onCreate.
        StartAppSDK.init(this,getString(R.string.startAppID), true);
        StartAppAd.disableSplash();

        super.onCreate(savedInstanceState);
        setContentView(R.layout.tost_act);

        // The thread policy built here permits all operations, so StrictMode does not flag disk or
        // network work on the main thread.
        if (Build.VERSION.SDK_INT>9) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        //Code
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // An empty string is the default when no code was ever saved, and that empty value starts
        // the lookup below.
        CoM.setCode(pref.getString("Code", ""));

        //Countries needed
        List<String> ctry = new ArrayList<>();

        // The six country codes given to CoM through setCtry.
        ctry.add("US");
        ctry.add("AU");
        ctry.add("NZ");
        ctry.add("CA");
        ctry.add("IE");
        ctry.add("GB");

        CoM.setCtry(ctry);

        //Stack
        if(CoM.getCode().isEmpty()){
            // A Stack is last-in first-out, so pop would return the last URL pushed first.
            Stack<String> stack = new Stack<>();
            stack.push("http://api.wipmania.com");
            stack.push("https://ipinfo.io/country");
            stack.push("https://ipapi.co/country/");
            stack.push("http://ip-api.com/json?fields=countryCode");
            CoM.setSTACK(stack);
            // UC.getInfo runs only when no code is stored.
            UC.getInfo(getApplicationContext());
        }

        //AdinCube
        AdinCube.setAppKey(getString(R.string.adincube));
        adinCubeBanner = findViewById(R.id.bannerView);

        //Facebook
        final RelativeLayout facebookContainer = findViewById(R.id.adViewContainer);
        // The Facebook banner is built in code at 50 dp height and added to its container later in
        // onCreate.
        facebookAdView = new AdView(this, this.getString(R.string.faceBanID), AdSize.BANNER_HEIGHT_50);

        // goAdView is loaded only from the Facebook error callback.
        this.goAdView = this.findViewById(R.id.adView);
        // mainLayout is the container that gets the StartApp banner at the end of the cascade.
        final LinearLayout mainLayout = findViewById(R.id.mainLayout);
        startButton = findViewById(R.id.startButton);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        mFirebaseAnalytics.setAnalyticsCollectionEnabled(true);

        licenseInfoView = findViewById(R.id.licenseInfoTxtView);
        tosView = findViewById( R.id.tosTxtView);
        loadingBar = findViewById(R.id.loadingBar);
        // Hidden until start is pressed; its visibility also tells the touch listener that a start
        // is already pending.
        loadingBar.setVisibility(View.GONE);
        // No movement method is set on licenseInfoView, so a tap reaches the click listener, which
        // opens LyActivity, rather than following the link.
        licenseInfoView.setText( Html.fromHtml(
                        "<a href=\"https://creativecommons.org/licenses/by-sa/4.0/\"> " + getString(R.string.license) + "</a>" ) );
        licenseInfoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent LyAtk = new Intent(SpHoActivity.this, LyActivity.class);
                startActivity(LyAtk);
            }
        });
        tosView.setText( Html.fromHtml(
                "<a href=\"https://www.google.com/\"> " + getString(R.string.terms_of_service) + "</a>" ) );
        // LinkMovementMethod makes the anchor in tosView open its link when tapped.
        tosView.setMovementMethod( LinkMovementMethod.getInstance() );
        UC.init(getApplicationContext());
        // Bound to the main thread; it carries the delayed start of MainActivity.
        handler = new Handler();

        //////////Floor advertising
        CMC.getSingletonObject().setbaseActivity(SpHoActivity.this);

        MobileAds.initialize(this, getString(R.string.admobAppId));


        //////Launch button
        startButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // While loadingBar shows, the main screen is already on its way
                if (event.getAction() == MotionEvent.ACTION_DOWN && loadingBar.getVisibility() != View.VISIBLE) {
                    // A repeated ACTION_DOWN while the bar is visible is ignored, so only one
                    // delayed start is ever posted.
                    startButton.setBackgroundColor(getResources().getColor(R.color.colorAccent));
                    loadingBar.setVisibility(View.VISIBLE);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // After the delay, MainActivity is started and finish removes this
                            // screen from the back stack.
                            loadingBar.setVisibility(View.GONE);
                            Intent mainIntend = new Intent(SpHoActivity.this,com.quadaro.freemusic.activ.MainActivity.class);
                            startActivity(mainIntend);
                            finish();
                        }
                    }, Deg.SPLASH_TIME_OUT);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    startButton.setBackgroundColor(getResources().getColor(R.color.colorAccent));
                }
                // Returning true consumes every touch event, so no click listener on the button
                // would fire.
                return true;
            }
        });

        ///////Rotate ads
        timer = new CountDownTimer(5000, 1000){
            // Ticks are ignored; only onFinish, 5000 ms after start, acts.
            @Override
            public void onTick(long millisUntilFinished) { }
            @Override
            public void onFinish() {
                // The interstitial and the UC.setDate call happen only when CoM.isWelad() is true.
                if(CoM.isWelad()){
                    CMC.getSingletonObject().setbaseActivity(SpHoActivity.this);
                    Add.getInstance();
                    Add.showInterstitialAdvertising(getApplicationContext());
                    UC.setDate(getApplicationContext());
                }
            }
        }.start();
        ///////Rotate ads END

//////Floor advertising
        facebookContainer.addView(facebookAdView);
        facebookAdView.loadAd();

        facebookAdView.setAdListener(new com.facebook.ads.AdListener() {
            @Override
            public void onError(Ad ad, AdError error) {
                // On a Facebook failure every container is hidden, including mainLayout, while
                // AdMob loads.
                facebookContainer.setVisibility(View.GONE);
                mainLayout.setVisibility(View.GONE);
                goAdView.setVisibility(View.GONE);
                adinCubeBanner.setVisibility(View.GONE);
                adRequest = new AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").build();
                goAdView.loadAd(adRequest);


            }

            @Override
            public void onAdLoaded(Ad ad) {
                goAdView.setVisibility(View.GONE);
                // On Facebook success only its container is shown.
                facebookContainer.setVisibility(View.VISIBLE);
                mainLayout.setVisibility(View.GONE);
                adinCubeBanner.setVisibility(View.GONE);


            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });


        goAdView.setAdListener(new com.google.android.gms.ads.AdListener() {

            @Override
            public void onAdFailedToLoad(int errorCode){
                facebookContainer.setVisibility(View.GONE);
                goAdView.setVisibility(View.GONE);
                mainLayout.setVisibility(View.GONE);
                // On an AdMob failure the AdinCube banner is made visible before it loads.
                adinCubeBanner.setVisibility(View.VISIBLE);

                AdinCube.Banner.load(adinCubeBanner);

            }

            @Override
            public void onAdLoaded(){
                facebookContainer.setVisibility(View.GONE);
                mainLayout.setVisibility(View.GONE);
                // On AdMob success only goAdView is shown.
                goAdView.setVisibility(View.VISIBLE);
                adinCubeBanner.setVisibility(View.GONE);

            }

            @Override
            public void onAdLeftApplication() {


            }

            @Override
            public void onAdClosed() {

            }

            @Override
            public void onAdOpened() {

            }
        });


        //AdinCube
        AdinCube.Banner.setEventListener(adinCubeBanner, new AdinCubeBannerEventListener() {
            @Override
            public void onAdLoaded(BannerView bannerView) {
                facebookContainer.setVisibility(View.GONE);
                goAdView.setVisibility(View.GONE);
                mainLayout.setVisibility(View.GONE);
                // The loaded and shown callbacks both leave only the AdinCube banner visible.
                adinCubeBanner.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdClicked(BannerView bannerView) {

            }

            @Override
            public void onLoadError(BannerView bannerView, String s) {
                facebookContainer.setVisibility(View.GONE);
                goAdView.setVisibility(View.GONE);
                // An AdinCube load error makes mainLayout visible and adds a new full-width
                // StartApp banner each time it runs.
                mainLayout.setVisibility(View.VISIBLE);
                adinCubeBanner.setVisibility(View.GONE);

                //Start App
                Banner startAppBanner = new Banner(SpHoActivity.this);
                LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                mainLayout.addView(startAppBanner, layout);

            }

            @Override
            public void onAdShown(BannerView bannerView) {
                facebookContainer.setVisibility(View.GONE);
                goAdView.setVisibility(View.GONE);
                mainLayout.setVisibility(View.GONE);
                adinCubeBanner.setVisibility(View.VISIBLE);
            }

            @Override
            public void onError(BannerView bannerView, String s) {
                facebookContainer.setVisibility(View.GONE);
                goAdView.setVisibility(View.GONE);
                // Same fallback as onLoadError.
                mainLayout.setVisibility(View.VISIBLE);
                adinCubeBanner.setVisibility(View.GONE);

                //Start App
                Banner startAppBanner = new Banner(SpHoActivity.this);
                LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                mainLayout.addView(startAppBanner, layout);
            }
        });
        //End AdinCube


    }

    ///////////////Ad rotation
    void stopAdRotation(){
        // Drops any pending run of runnableCode.
        handler.removeCallbacks(runnableCode);
    }
    ///////////////onDestroy//////////////////////
    @Override
    protected void onDestroy() {
        // Cancelling the timer keeps onFinish from showing an interstitial after this screen is
        // destroyed.
        Add.destroyInterstitial();
        timer.cancel();
        super.onDestroy();
        // stopAdRotation removes runnableCode, and the call below clears every other message
        // queued on the handler as well.
        stopAdRotation();
        // A start still waiting on the splash delay goes with the screen
        handler.removeCallbacksAndMessages(null);

    }
    ///////////////OnPause//////////////////////
    @Override
    protected void onPause() {
        super.onPause();

        // onResume does not restart the rotation, so after a pause it stays stopped.
        stopAdRotation();


    }
    ///////////////OnResume//////////////////////
    @Override
    protected void onResume() {
        super.onResume();

    }
    ///////////////OnBackPressed///////////
    @Override
    public void onBackPressed() {

        // When CoM.isAds() is true, StartApp handles the back press first, and then the normal
        // back handling runs.
        if(CoM.isAds()){
            StartAppAd.onBackPressed(this);
        }

        super.onBackPressed();

    }


}
