/*
 * Checks the app's screens under Robolectric: banners on each screen, the welcome links, the
 * licence page, the web search with its download, interstitial timing, CMC's front activity and
 * the back button. setCountry makes "US" the only listed country, so setCountry("US") turns CoM's
 * flags on and setCountry("DE") turns them off. It also saves the code in the preferences that the
 * screens read. Static state in CoM and CMC is shared between tests, so each test sets the country
 * it needs first.
 */
package com.quadaro.freemusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.quadaro.freemusic.activ.LyActivity;
import com.quadaro.freemusic.activ.MainActivity;
import com.quadaro.freemusic.activ.SecAkt;
import com.quadaro.freemusic.activ.SpHoActivity;
import com.quadaro.freemusic.ads.CMC;
import com.quadaro.freemusic.ads.CoM;
import com.startapp.android.publish.ads.banner.Banner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    private static void setCountry(String code) {
        CoM.setCtry(Arrays.asList("US"));
        CoM.setCode(code);
        // commit writes synchronously, so the code is saved before the next activity is built.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putString("Code", code).commit();
    }

    @Test
    public void bannerChainEndsOnStartAppOnEveryScreen() {
        setCountry("DE");
        // Each row pairs with the screen at the same index, and the loop reads only its view id,
        // the slot that should end in a banner.
        int[][] slots = {{R.layout.tost_act, R.id.mainLayout}, {R.layout.manis_act, R.id.mainLayout},
                {R.layout.lyractiv, R.id.startAppLayout}, {R.layout.lyractiv, R.id.startAppLayout}};
        Class<?>[] screens = {SpHoActivity.class, MainActivity.class, LyActivity.class, SecAkt.class};
        for (int i = 0; i < screens.length; i++) {
            Activity activity = Robolectric.buildActivity(screens[i].asSubclass(Activity.class)).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            ViewGroup slot = activity.findViewById(slots[i][1]);
            assertEquals(screens[i].getSimpleName(), View.VISIBLE, slot.getVisibility());
            assertTrue(screens[i].getSimpleName(), slot.getChildAt(slot.getChildCount() - 1) instanceof Banner);
            // The slot is visible and ends in a Banner, while bannerView is hidden, with the flags
            // off on every screen.
            assertEquals(View.GONE, activity.findViewById(R.id.bannerView).getVisibility());
        }
    }

    @Test
    public void welcomeLinksOpenTheLicenceAndTheTerms() {
        setCountry("DE");
        SpHoActivity activity = Robolectric.buildActivity(SpHoActivity.class).setup().get();
        activity.findViewById(R.id.licenseInfoTxtView).performClick();
        assertEquals(LyActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        Spanned terms = (Spanned) ((TextView) activity.findViewById(R.id.tosTxtView)).getText();
        // The terms text must carry at least one URL span, and the first one must point to an
        // https address.
        assertTrue(terms.getSpans(0, terms.length(), URLSpan.class)[0].getURL().startsWith("https://"));
    }

    @Test
    public void licencePageShowsOnceLoaded() {
        LyActivity activity = Robolectric.buildActivity(LyActivity.class).setup().get();
        WebView web = activity.findViewById(R.id.web_view);
        String page = "https://creativecommons.org/licenses/by-nc/4.0/";
        assertEquals(page, shadowOf(web).getLastLoadedUrl());
        // The web view stays invisible until onPageFinished is called, and only then is shown.
        assertEquals(View.INVISIBLE, web.getVisibility());
        shadowOf(web).getWebViewClient().onPageFinished(web, page);
        assertEquals(View.VISIBLE, web.getVisibility());
    }

    @Test
    public void webSearchLoadsAfterTheGrantAndDownloads() {
        SecAkt activity = Robolectric.buildActivity(SecAkt.class).setup().get();
        WebView web = activity.findViewById(R.id.web_view);
        // No page loads before the storage grant, and request code 2 with PERMISSION_GRANTED
        // triggers the first load.
        assertEquals(null, shadowOf(web).getLastLoadedUrl());
        activity.onRequestPermissionsResult(2, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://"));

        // The file name comes from the content-disposition, so the request must save it as
        // song.mp3 in the public Downloads folder, and a dialog must appear.
        shadowOf(web).getDownloadListener().onDownloadStart("http://127.0.0.1/x/song.mp3", "agent",
                "attachment; filename=song.mp3", "audio/mpeg", 10);
        ShadowDownloadManager downloads = shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE));
        File target = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "song.mp3");
        assertEquals(Uri.fromFile(target), shadowOf(downloads.getRequest(0)).getDestination());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void interstitialComesFiveSecondsAfterStartOnlyWhenTheFlagIsOn() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        for (String code : new String[]{"DE", "US"}) {
            setCountry(code);
            // A lastAd of 1 makes the interval long past, so only the country flag decides whether
            // an ad is requested.
            prefs.edit().putLong("lastAd", 1).commit();
            Robolectric.buildActivity(MainActivity.class).setup();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
            // With an interval long past, only the flag decides. showAdd stamps lastAd above 1
            // with US and leaves it at 1 with DE.
            assertEquals(code, code.equals("US"), prefs.getLong("lastAd", 0) > 1);
        }
        // Paused (flag off) or left (flag on) within five seconds, the web search stays behind
        for (String code : new String[]{"DE", "US"}) {
            setCountry(code);
            // With DE the web search is only paused, and with US it is also destroyed, before
            // LyActivity is built in front of it.
            ActivityController<SecAkt> web = Robolectric.buildActivity(SecAkt.class).setup().pause();
            if (code.equals("US")) {
                web.stop().destroy();
            }
            Activity front = Robolectric.buildActivity(LyActivity.class).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
            // After six idle seconds CMC must still hold LyActivity, so neither case of the web
            // search may put itself back as the front activity.
            assertSame(code, front, CMC.getSingletonObject().getbaseActivity());
        }
    }

    @Test
    public void backLeavesTheScreen() {
        setCountry("US");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Back on the main screen finishes the activity instead of moving to another tab.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
