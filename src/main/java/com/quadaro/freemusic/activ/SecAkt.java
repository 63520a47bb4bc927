/*
 * Shows a web page in a WebView once write access to external storage is granted, hides parts of
 * that page with injected script, and hands every download the page starts to the system
 * DownloadManager. One banner slot is filled by a cascade: the Facebook banner is tried first, its
 * error loads an AdMob request, an AdMob failure loads AdinCube, and an AdinCube error adds a
 * StartApp banner, with each callback leaving only its own container visible. A five-second
 * CountDownTimer shows an interstitial when CoM.isSecad() allows it, then starts a Handler loop
 * that calls UC.showAdd every five seconds while the activity is resumed. onPause stops that loop
 * and onResume starts it again.
 */
package com.quadaro.freemusic.activ;

import android.Manifest;
import android.annotation.SuppressLint;
import android.arch.lifecycle.Lifecycle;
import android.app.DownloadManager;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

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
import com.quadaro.freemusic.ads.CoM;
import com.quadaro.freemusic.ads.UC;
import com.startapp.android.publish.ads.banner.Banner;

public class SecAkt extends AppCompatActivity {

    //Instance variables
    com.facebook.ads.AdView facebookAdView;
    private AdView admView;
    BannerView adinCubeBanner;

    /**
     * Stays null until the Facebook banner reports an error; that callback then stores the AdMob
     * request it builds here.
     */
    AdRequest testRequest = null;

    /////////////////////////////////////////////////////////////Scene data
    private WebView webView;
    /**
     * Created in onCreate, which runs before onResume, so startAdRotation and stopAdRotation
     * always find it set.
     */
    Handler handler;
    /**
     * Started once in onCreate and cancelled in onDestroy, so its onFinish cannot restart the
     * rotation after the activity is gone.
     */
    CountDownTimer timer;

   //////Private runable
    public Runnable runnableCode = new Runnable() {
        // Each run points CMC at this activity, asks UC to show an ad, then reposts itself 5000 ms
        // later; once posted it repeats until removeCallbacks takes it off the handler's queue.
        @Override
        public void run() {
            //Rotate ads
            CMC.getSingletonObject().setbaseActivity(SecAkt.this);
            UC.showAdd(getApplicationContext());
            handler.postDelayed(this,5000);
        }
    };
    ////////////////////////// onCreate
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature must come before setContentView, because the platform rejects
        // feature requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.lyractiv);

        //AdinCube
        AdinCube.setAppKey(getString(R.string.adincube));
        // The AdinCube key is set just above, before the banner view is used; checkPermission
        // below either loads the site at once or leaves it to onRequestPermissionsResult.
        adinCubeBanner = findViewById(R.id.bannerView);
        //Call permission
        checkPermission();
        //Facebook
        final RelativeLayout facebookContainer = findViewById(R.id.facebookViewContainer);
        // The Facebook banner is built in code at 50 dp height and added to its container, not
        // inflated from the layout.
        facebookAdView = new com.facebook.ads.AdView(this, this.getString(R.string.faceBanID), AdSize.BANNER_HEIGHT_50);
        //Startapp
        final LinearLayout startAppContainer = findViewById(R.id.startAppLayout);

        // The AdMob view comes from the layout; it is only loaded from the Facebook error
        // callback.
        this.admView = this.findViewById(R.id.adViewContainer);

        //Floor advertising
        facebookContainer.addView(facebookAdView);
        // Starts the first step of the cascade; the listener set next decides which container
        // stays visible.
        facebookAdView.loadAd();

        facebookAdView.setAdListener(new com.facebook.ads.AdListener() {
            @Override
            public void onError(Ad ad, AdError error) {
                // On a Facebook failure all four containers are hidden while AdMob loads; the
                // AdMob listener then makes one of them visible.
                facebookContainer.setVisibility(View.GONE);
                startAppContainer.setVisibility(View.GONE);
                SecAkt.this.admView.setVisibility(View.GONE);
                adinCubeBanner.setVisibility(View.GONE);
                // A fixed test device id is added to the request, so the device with that id gets
                // test ads from AdMob.
                testRequest = new AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").build();
                SecAkt.this.admView.loadAd(testRequest);


            }

            @Override
            public void onAdLoaded(Ad ad) {
                // On Facebook success only its container stays visible; AdMob, AdinCube and
                // StartApp are never loaded on this path.
                SecAkt.this.admView.setVisibility(View.GONE);
                startAppContainer.setVisibility(View.GONE);
                facebookContainer.setVisibility(View.VISIBLE);
                adinCubeBanner.setVisibility(View.GONE);


            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });


        admView.setAdListener(new com.google.android.gms.ads.AdListener() {

            @Override
            public void onAdFailedToLoad(int errorCode){
                // On an AdMob failure the AdinCube container is made visible before its load
                // starts; AdinCube's own listener picks the next step.
                facebookContainer.setVisibility(View.GONE);
                SecAkt.this.admView.setVisibility(View.GONE);
                startAppContainer.setVisibility(View.GONE);
                adinCubeBanner.setVisibility(View.VISIBLE);

                AdinCube.Banner.load(adinCubeBanner);

            }

            @Override
            public void onAdLoaded(){
                // On AdMob success only the AdMob view is shown.
                facebookContainer.setVisibility(View.GONE);
                startAppContainer.setVisibility(View.GONE);
                SecAkt.this.admView.setVisibility(View.VISIBLE);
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
                // The loaded and shown callbacks both leave only the AdinCube banner visible.
                facebookContainer.setVisibility(View.GONE);
                SecAkt.this.admView.setVisibility(View.GONE);
                startAppContainer.setVisibility(View.GONE);
                adinCubeBanner.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdClicked(BannerView bannerView) {

            }

            @Override
            public void onLoadError(BannerView bannerView, String s) {
                // An AdinCube load error falls back to StartApp: a new Banner is created and added
                // at full width each time this callback runs, so repeated errors add more banners
                // to the container.
                facebookContainer.setVisibility(View.GONE);
                SecAkt.this.admView.setVisibility(View.GONE);
                startAppContainer.setVisibility(View.VISIBLE);
                adinCubeBanner.setVisibility(View.GONE);

                //Start App
                Banner startAppBanner = new Banner(SecAkt.this);
                LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                startAppContainer.addView(startAppBanner, layout);

            }

            @Override
            public void onAdShown(BannerView bannerView) {
                facebookContainer.setVisibility(View.GONE);
                SecAkt.this.admView.setVisibility(View.GONE);
                startAppContainer.setVisibility(View.GONE);
                adinCubeBanner.setVisibility(View.VISIBLE);
            }

            @Override
            public void onError(BannerView bannerView, String s) {
                // Does the same as onLoadError, so either AdinCube failure path ends in a StartApp
                // banner.
                facebookContainer.setVisibility(View.GONE);
                SecAkt.this.admView.setVisibility(View.GONE);
                startAppContainer.setVisibility(View.VISIBLE);
                adinCubeBanner.setVisibility(View.GONE);

                //Start App
                Banner startAppBanner = new Banner(SecAkt.this);
                LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                startAppContainer.addView(startAppBanner, layout);
            }
        });


        ////////////////////////Scene data


        CMC.getSingletonObject().setbaseActivity(SecAkt.this);
        // onCreate runs on the main thread, so this handler and every run of runnableCode use the
        // UI thread.
        handler = new Handler();

        ///////Rotate ads
        timer = new CountDownTimer(5000, 1000){
            // Ticks are ignored; only onFinish, 5000 ms after start, does anything.
            @Override
            public void onTick(long millisUntilFinished) { }
            @Override
            public void onFinish() {
                // The interstitial is shown only when CoM.isSecad() is true; the rotation check
                // below runs either way.
                if(CoM.isSecad()){
                    CMC.getSingletonObject().setbaseActivity(SecAkt.this);
                    Add.getInstance();
                    Add.showInterstitialAdvertising(getApplicationContext());
                }
                // While paused, onResume starts the rotation again
                if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                    // startAdRotation first removes any loop that onResume already started, so the
                    // timer and onResume together still leave one loop.
                    startAdRotation();
                }
            }
        }.start();



    }

    //////////////////Ads Rot
    void startAdRotation(){
        // One rotation at a time: a pending one is replaced
        handler.removeCallbacks(runnableCode);
        // post runs the first ad at once instead of waiting 5000 ms; later runs are spaced by
        // runnableCode's own repost.
        handler.post(runnableCode);
    }

    void stopAdRotation(){
        // Removing runnableCode also drops its pending repost, which ends the loop.
        handler.removeCallbacks(runnableCode);
    }

    //////////////////Load scene
    private void loadSite(){
        // Reached only after write permission is granted, either from checkPermission or from
        // onRequestPermissionsResult.
        webView = findViewById(R.id.web_view);
        // Kept invisible until 200 ms after a page finishes, so the sections the script hides are
        // not seen first.
        webView.setVisibility(View.INVISIBLE);
        webView.loadUrl("https://www.mp3juices.cc/");
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setAllowFileAccess(false);
        // Caps the app cache at 8 * 1024 = 8192 bytes.
        webView.getSettings().setAppCacheMaxSize( 8 * 1024 );
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        //WebView
        webView.setWebChromeClient(new WebChromeClient());

        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                // Runs after every finished page and hides six elements by id; if one id is
                // missing, getElementById returns null and the script stops at that statement,
                // leaving the rest shown.
                webView.loadUrl("javascript:(function(){ document.getElementById('logo').style.display = 'none';  document.getElementById('nav').style.display = 'none';  document.getElementById('form_text').style.display = 'none';  document.getElementById('text').style.display = 'none';  document.getElementById('footer').style.display = 'none';  document.getElementById('control_sources').style.display = 'none'; })()");
                // A local Handler that shadows the field; it only delays making the view visible
                // again.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        webView.setVisibility(View.VISIBLE);
                    }
                }, 200);
            }

            @Override
            public void onLoadResource(WebView view, String url) {

                try {
                    // onLoadResource runs once per resource the page loads, and each time it waits
                    // 100 ms on the calling thread before injecting; an interrupt is only printed.
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // Uses the page's jQuery ($), hides the same sections, and starts a 10 ms interval
                // that keeps removing elements; each call adds another interval. Each
                // div.properties text is cut to start at 'Time': 'Size 3 MB Time 3:20' becomes
                // 'Time 3:20', and if 'Time' is absent, indexOf returns -1, which substring treats
                // as 0, so the whole text is kept.
                view.loadUrl("javascript:(function(){ $('#control_sources').css('display', 'none');   $('#logo').css('display','none');  $('#nav').css('display','none');  $('#form_text').css('display','none');  $('#text').css('display','none');  $('#footer').css('display','none'); setInterval(function(){$('.control_cloud').remove(); $('.fa-facebook-official').parent().remove();$('.results').find('p').first().remove();}, 10);  document.getElementById('results').removeChild(document.getElementsByTagName('p')[0]); $( 'div.properties' ).each(function( i ) { var asd = $(this).text(); $(this).text(asd.substring( asd.indexOf('Time'),asd.length));});  document.getElementById('download_1').getElementsByClassName('options')[0].getElementsByClassName('control_cloud 1')[0].style.display = 'none'; document.getElementById('download_1').getElementsByClassName('options')[0].childNodes[2].style.display = 'none'; })()");
                super.onLoadResource(view, url);
            }
        });
        //DownloadListenner
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String
                    mimetype, long contentLength) {
                // Every download the page starts is queued with DownloadManager into the public
                // Downloads folder, and its notification stays after completion.
                DownloadManager.Request request = new
                        DownloadManager.Request(Uri.parse(url));
                request.setDescription("It is downloading!");
                // guessFileName gets the same url, content-disposition and mimetype both times, so
                // the title and the saved file name match.
                request.setTitle(URLUtil.guessFileName(url,contentDisposition,mimetype));
                request.allowScanningByMediaScanner();
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,URLUtil.guessFileName(url,contentDisposition,mimetype));
                DownloadManager dm = (DownloadManager)getSystemService(DOWNLOAD_SERVICE);
                dm.enqueue(request);
                // Called after enqueue, once per download started.
                UC.ask(getApplicationContext());

            }
        });
    }

    ////////////////OnPause
    @Override
    public void onPause(){
        // The rotation stops before the WebView pauses, so no ad runs while the activity is in the
        // background.
        stopAdRotation();
        // The web view only exists once the storage permission was granted
        if (webView != null) {
            webView.onPause();
        }
        super.onPause();

    }
    ////////////////OnResume
    @Override
    public void onResume() {
        // startAdRotation replaces any pending run, so resuming never stacks a second loop.
        startAdRotation();
        if (webView != null) {
            webView.onResume();
        }
        super.onResume();

    }
    //////////////////Destroy all
    @Override
    public void onDestroy() {
        // timer.cancel keeps onFinish from starting the rotation after destroy, and stopAdRotation
        // clears any loop still queued.
        Add.destroyInterstitial();
        timer.cancel();
        stopAdRotation();
        super.onDestroy();

    }


    ///////////Permission access/////////
    /*-Check permissions-*/
    void checkPermission() {
        // If permission is already granted, the site loads now; otherwise it loads from
        // onRequestPermissionsResult, and only if the user grants it.
        if (!isAllowedPermissionToAccess()) {
            requestPermissionToAccess();
        } else {
            loadSite();
        }
    }
    /*-Check permission-*/
    private boolean isAllowedPermissionToAccess() {
        return (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE ) == PackageManager.PERMISSION_GRANTED);
    }
    /*-Request permissions-*/
    private void requestPermissionToAccess() {
        ActivityCompat.shouldShowRequestPermissionRationale(SecAkt.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Request code 2 is the value onRequestPermissionsResult switches on.
        ActivityCompat.requestPermissions(SecAkt.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
    }
    /*-Permission OnResult-*/
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 2 :
                // An empty grantResults, as when the request is cancelled, counts as a denial: a
                // toast is shown, the WebView is never set up, and webView stays null for onPause
                // and onResume.
                if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(getApplicationContext(),"Check permissions!",Toast.LENGTH_LONG).show();
                } else {
                    loadSite();
                }
                break;
        }
    }
    @Override
    public void onBackPressed()
    {
        // An ad is requested through UC before the normal back handling closes the activity.
        CMC.getSingletonObject().setbaseActivity(SecAkt.this);
        UC.showAdd(getApplicationContext());
        super.onBackPressed();
    }
}
