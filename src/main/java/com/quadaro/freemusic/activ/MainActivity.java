/*
 * Hosts the music screen: a bottom navigation swaps two fragments in one container, a JcPlayerView
 * plays tracks passed in through oynatNesne, and a banner slot falls back through four ad
 * networks. onCreate shows AraFrag first, wires the navigation and player listeners, starts a
 * five-second timer for a one-off interstitial, and starts the Facebook banner load. The handler,
 * timer and playerView created in onCreate are released in onDestroy, and the handler's pending
 * posts are also removed in onPause. Fragment switches and playback both call into CMC and UC
 * before changing the screen.
 */
package com.quadaro.freemusic.activ;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.design.internal.BottomNavigationMenuView;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.adincube.sdk.AdinCube;
import com.adincube.sdk.AdinCubeBannerEventListener;
import com.adincube.sdk.BannerView;
import com.example.jean.jcplayer.JcAudio;
import com.example.jean.jcplayer.JcPlayerView;
import com.example.jean.jcplayer.JcStatus;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.quadaro.freemusic.R;
import com.quadaro.freemusic.ara.oynatArayuz;
import com.quadaro.freemusic.frag.AraFrag;
import com.quadaro.freemusic.frag.BasFrag;
import com.quadaro.freemusic.frag.VaLiFrag;
import com.quadaro.freemusic.mod.Sar;
import com.quadaro.freemusic.ads.Add;
import com.quadaro.freemusic.ads.CMC;
import com.quadaro.freemusic.ads.CoM;
import com.quadaro.freemusic.ads.UC;
import com.startapp.android.publish.ads.banner.Banner;
import com.startapp.android.publish.adsCommon.StartAppAd;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity implements JcPlayerView.JcPlayerViewStatusListener,
        JcPlayerView.OnInvalidPathListener, oynatArayuz {

    /**
     * Title chosen by the last navigation selection and applied to the action bar; it keeps its
     * previous value if the selected id matches neither case.
     */
    String currentTitle = "";
    JcPlayerView playerView;
    BottomNavigationView bottomNav;
    Handler handler;
    CountDownTimer timer;
    Bundle savedInstanceState;
    private AdView goAdView;
    AdRequest testRequest = null;
    BannerView adinCubeBanner;
    com.facebook.ads.AdView facebookAdView;

    /**
     * Each run passes this activity to CMC, calls UC.showAdd and reposts itself 5000 ms later, so
     * once posted it repeats every five seconds until stopPeriodicAds removes it.
     */
    public Runnable runnableCode = new Runnable() {
        @Override
        public void run() {
            CMC.getSingletonObject().setbaseActivity(MainActivity.this);
            UC.showAdd(MainActivity.this.getApplicationContext());
            handler.postDelayed(this, 5000L);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.savedInstanceState = savedInstanceState;
        setContentView(R.layout.manis_act);
        AdinCube.setAppKey(getString(R.string.adincube));
        adinCubeBanner = findViewById(R.id.bannerView);
        final RelativeLayout facebookViewContainer = findViewById(R.id.adViewContainer);
        facebookAdView = new com.facebook.ads.AdView(this, getString(R.string.faceBanID), AdSize.BANNER_HEIGHT_50);
        goAdView = findViewById(R.id.adView);
        final LinearLayout mainLayout = findViewById(R.id.mainLayout);
        handler = new Handler();

        // commitAllowingStateLoss lets this first transaction commit even after state has been
        // saved, at the cost of the change being lost if that state is later restored.
        MainActivity.this.getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.blank_fragment, new AraFrag())
                .commitAllowingStateLoss();

        getSupportActionBar().setTitle(getString(R.string.musics));
        bottomNav = findViewById(R.id.navigation_bottom);
        // Relies on the menu view being child 0 of the BottomNavigationView; a different child
        // type there makes this cast throw.
        BottomNavigationMenuView menuView = (BottomNavigationMenuView) bottomNav.getChildAt(0);
        View itemView = menuView.findViewById(R.id.nav_searched_list);
        itemView.setVisibility(View.VISIBLE);
        CMC.getSingletonObject().setbaseActivity(MainActivity.this);

        bottomNav.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                // Only the two handled ids produce a fragment; any other id leaves
                // selectedFragment null and currentTitle unchanged.
                BasFrag selectedFragment = null;
                switch (item.getItemId()) {
                    case R.id.nav_searched_list:
                        selectedFragment = new AraFrag();
                        currentTitle = getString(R.string.find);
                        break;
                    case R.id.nav_downloaded_list:
                        selectedFragment = new VaLiFrag();
                        currentTitle = getString(R.string.musics);
                        break;
                }
                CMC.getSingletonObject().setbaseActivity(MainActivity.this);
                // The ad call runs on every tab selection, before the fragment is replaced.
                UC.showAdd(MainActivity.this.getApplicationContext());
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.blank_fragment, selectedFragment);
                getSupportActionBar().setTitle(currentTitle);

                // Unlike the first transaction, this uses commit(), which throws
                // IllegalStateException if the activity state has already been saved.
                transaction.commit();
                // Returning true tells the BottomNavigationView to mark the tapped item as
                // selected.
                return true;
            }
        });


        playerView = findViewById(R.id.player_view);
        // This activity receives both path errors and status changes, but every one of those
        // callbacks below is empty.
        playerView.registerInvalidPathListener(this);
        playerView.registerStatusListener(this);

        // Show the main interstitial five seconds after start, if enabled
        timer = new CountDownTimer(5000, 1000) {
            @Override
            public void onTick(long l) {
            }

            @Override
            public void onFinish() {


                // The interstitial fires once, 5000 ms after onCreate unless the screen was destroyed
                // first, and only when the CoM flag is set. UC.setDate is called only in that case.
                if (CoM.isMainad()) {

                    CMC.getSingletonObject().setbaseActivity(MainActivity.this);
                    Add.getInstance();
                    Add.showInterstitialAdvertising(getApplicationContext());
                    UC.setDate(getApplicationContext());
                }

            }
        };
        timer.start();

        // Same four-step chain as the lyrics screen, except that StartApp banners go into
        // mainLayout.
        facebookViewContainer.addView(facebookAdView);
        facebookAdView.loadAd();

        // Banner fallback chain: Facebook -> AdMob -> AdinCube -> StartApp
        facebookAdView.setAdListener(new com.facebook.ads.AdListener() {
            @Override
            public void onAdClicked(Ad arg0) {
            }

            @Override
            public void onAdLoaded(Ad arg0) {
                goAdView.setVisibility(View.GONE);
                facebookViewContainer.setVisibility(View.VISIBLE);
                mainLayout.setVisibility(View.GONE);
                adinCubeBanner.setVisibility(View.GONE);
            }

            @Override
            public void onError(Ad arg0, AdError arg1) {
                // Unlike the lyrics screen, the AdMob view stays hidden while its request loads;
                // only its own onAdLoaded makes it visible.
                facebookViewContainer.setVisibility(View.GONE);
                mainLayout.setVisibility(View.GONE);
                goAdView.setVisibility(View.GONE);
                adinCubeBanner.setVisibility(View.GONE);
                testRequest = new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID").build();
                goAdView.loadAd(testRequest);
            }

            @Override
            public void onLoggingImpression(Ad arg0) {
            }
        });

        goAdView.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdLoaded() {
                facebookViewContainer.setVisibility(View.GONE);
                mainLayout.setVisibility(View.GONE);
                goAdView.setVisibility(View.VISIBLE);
                adinCubeBanner.setVisibility(View.GONE);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // AdMob failed: the AdinCube view is shown and then loaded, and its listener below
                // decides the final visibility.
                facebookViewContainer.setVisibility(View.GONE);
                goAdView.setVisibility(View.GONE);
                mainLayout.setVisibility(View.GONE);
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
                // AdinCube failed to load: a new StartApp Banner is appended to mainLayout on
                // every call, and banners added earlier stay in it.
                facebookViewContainer.setVisibility(View.GONE);
                goAdView.setVisibility(View.GONE);
                mainLayout.setVisibility(View.VISIBLE);
                adinCubeBanner.setVisibility(View.GONE);
                Banner startAppBanner = new Banner(MainActivity.this);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                mainLayout.addView(startAppBanner, params);
            }

            @Override
            public void onAdLoaded(BannerView bannerView) {
                // onAdLoaded and onAdShown apply the same visibility, so either one alone leaves
                // only the AdinCube view visible.
                facebookViewContainer.setVisibility(View.GONE);
                goAdView.setVisibility(View.GONE);
                mainLayout.setVisibility(View.GONE);
                adinCubeBanner.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdShown(BannerView bannerView) {
                facebookViewContainer.setVisibility(View.GONE);
                goAdView.setVisibility(View.GONE);
                mainLayout.setVisibility(View.GONE);
                adinCubeBanner.setVisibility(View.VISIBLE);
            }

            @Override
            public void onError(BannerView bannerView, String s) {
                // The generic AdinCube error takes the same StartApp path as onLoadError.
                facebookViewContainer.setVisibility(View.GONE);
                goAdView.setVisibility(View.GONE);
                mainLayout.setVisibility(View.VISIBLE);
                adinCubeBanner.setVisibility(View.GONE);

                Banner startAppBanner = new Banner(MainActivity.this);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                mainLayout.addView(startAppBanner, params);
            }
        });
    }

    /**
     * Removes only pending posts of runnableCode and has no effect when none are queued; it is
     * called from both onPause and onDestroy.
     */
    void stopPeriodicAds() {
        handler.removeCallbacks(runnableCode);
    }

    @Override
    protected void onDestroy() {
        // The interstitial, its timer, the periodic ad posts and the player are all released before
        // super.onDestroy.
        Add.destroyInterstitial();
        timer.cancel();
        stopPeriodicAds();
        // playerView is assigned in onCreate; the null check covers a destroy that happens before
        // that assignment.
        if (playerView != null) {
            playerView.kill();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // The periodic ad posts stop while the activity is paused, and the player view is asked to
        // create its notification before the activity leaves the foreground.
        stopPeriodicAds();
        if (playerView != null) {
            playerView.createNotification();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // The StartApp back-press hook runs only when CoM.isAds() is true; the normal back
        // handling below always runs.
        if (CoM.isAds()) {
            StartAppAd.onBackPressed(MainActivity.this);
        }
        super.onBackPressed();
    }

    /**
     * The player status callbacks exist only to satisfy JcPlayerViewStatusListener and change no
     * state.
     */
    @Override
    public void onPreparedAudioStatus(JcStatus jcStatus) {

    }

    @Override
    public void onPlayingStatus(JcStatus jcStatus) {

    }

    @Override
    public void onPausedStatus(JcStatus jcStatus) {

    }

    @Override
    public void onContinueAudioStatus(JcStatus jcStatus) {

    }

    @Override
    public void onCompletedAudioStatus(JcStatus jcStatus) {

    }

    @Override
    public void onTimeChangedStatus(JcStatus jcStatus) {

    }

    /**
     * Invalid paths reported by the player are ignored here.
     */
    @Override
    public void onPathError(JcAudio jcAudio) {

    }

    /**
     * i indexes trackList, and the type is compared without case. For "notsaved", only track i is
     * wrapped from its URL into a one-item playlist, which is played from index 0. For "saved",
     * every track is wrapped from its file path and track i is played. For example, with five
     * saved tracks and i = 2, the playlist holds five items and the third plays. Any other type
     * only shows the player and runs the ad call.
     */
    @Override
    public void oynatNesne(int i, String type, List<Sar> trackList) {
        playerView.setVisibility(View.VISIBLE);
        CMC.getSingletonObject().setbaseActivity(MainActivity.this);
        UC.showAdd(MainActivity.this.getApplicationContext());

        if (type.equalsIgnoreCase("notsaved")) {

            try {
                ArrayList<JcAudio> jcAudios = new ArrayList<>();
                // An i outside trackList makes get throw; the exception is caught below and
                // printed, and playback does not start.
                jcAudios.add(JcAudio.createFromURL(trackList.get(i).getIsim(), trackList.get(i).getAdres()));
                playerView.initPlaylist(jcAudios);
                playerView.playAudio(playerView.getMyPlaylist().get(0));
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (type.equalsIgnoreCase("saved")) {

            try {
                ArrayList<JcAudio> jcAudios = new ArrayList<>();
                // The playlist keeps trackList order, so position i in it is the same track as
                // trackList.get(i).
                for (int k = 0; k < trackList.size(); k++) {
                    jcAudios.add(JcAudio.createFromFilePath(trackList.get(k).getIsim(), trackList.get(k).getYol()));
                }
                playerView.initPlaylist(jcAudios);
                playerView.playAudio(playerView.getMyPlaylist().get(i));
            } catch (Exception e) {
                // Exceptions from building or starting the saved playlist, including an
                // out-of-range i, are logged with their stack trace rather than rethrown.
                Log.e("MainActivity", e.getMessage(), e);
            }
        }

    }
}
