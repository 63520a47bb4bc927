/*
 * Drives MainActivity's search, play, share and download flows end to end under Robolectric,
 * against a local MusicServer serving the files in stubs/server/music. setUp sets CoM's static
 * country state, builds the activity, and starts the server on the port taken from the
 * music_server string resource, so the app's requests reach it. Every ShadowMediaPlayer is made
 * playable and recorded in players. The search helper types a query and polls the main looper
 * until an answer arrives. The tap helper opens a row's options popup and fires one menu item on
 * it. Tests check the views, intents, download requests and toasts that result.
 */
package com.quadaro.freemusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.example.jean.jcplayer.JcPlayerView;
import com.quadaro.freemusic.activ.MainActivity;
import com.quadaro.freemusic.adap.SaLiAdap;
import com.quadaro.freemusic.ads.CoM;
import com.quadaro.freemusic.ads.Deg;
import com.quadaro.freemusic.mod.Sar;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.MusicServer;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    /**
     * Started fresh in each setUp and stopped in tearDown, so no test sees another's server.
     */
    private HttpServer server;
    private MainActivity activity;
    /**
     * Holds every player shadow created during a test, in creation order, so the last entry
     * belongs to the most recent play.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // CoM's state is static and outlives each test, so it is set before the activity is built;
        // with "US" both listed and current, UCTest shows that all of CoM's flags are on.
        CoM.setCtry(Arrays.asList("US"));
        CoM.setCode("US");
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        server = MusicServer.start(URI.create(activity.getString(R.string.music_server)).getPort(),
                new File("stubs/server/music"));
        // Gives every data source a 1000 ms duration and no preparation delay, so prepareAsync
        // completes as soon as the main looper idles.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * Waits at most 100 × 50 ms, about 5 s, idling the main looper on each pass so results posted
     * from the search land. The loop ends early once the list has an adapter (results) or any
     * toast shows (a refusal or an error). The list is returned even if neither came, so the
     * caller's asserts report the failure.
     */
    private RecyclerView search(String query) throws InterruptedException {
        ((EditText) activity.findViewById(R.id.searchText)).setText(query);
        activity.findViewById(R.id.searchButton).performClick();
        RecyclerView list = activity.findViewById(R.id.thingList);
        for (int i = 0; i < 100 && list.getAdapter() == null && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return list;
    }

    /**
     * The first idle lets the RecyclerView lay out and bind its rows, since
     * findViewHolderForAdapterPosition gives null for an unbound row. The menu item is then fired
     * through the popup's listener rather than through the popup's own views.
     */
    private void tap(RecyclerView list, int row, int item) {
        shadowOf(Looper.getMainLooper()).idle();
        ((SaLiAdap.ViewHolder) list.findViewHolderForAdapterPosition(row)).thingOptionItem.performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(item));
    }

    @Test
    public void searchListsTheServersAnswer() throws Exception {
        RecyclerView list = search("piano");
        // The server answers "piano" with two tracks; the idle after this binds the rows so
        // position 1 has a view holder.
        assertEquals(2, list.getAdapter().getItemCount());
        shadowOf(Looper.getMainLooper()).idle();
        SaLiAdap.ViewHolder row = (SaLiAdap.ViewHolder) list.findViewHolderForAdapterPosition(1);
        assertEquals("Night Piano", row.thingName.getText().toString());
        assertEquals("4.1 KB", row.thingSize.getText().toString());
    }

    @Test
    public void emptyQueryIsRefused() throws Exception {
        // A query of blank spaces is refused with a toast, which also ends the search wait early;
        // no adapter is ever set.
        RecyclerView list = search("  ");
        assertEquals(activity.getString(R.string.empty_query), ShadowToast.getTextOfLatestToast());
        assertNull(list.getAdapter());
    }

    @Test
    public void playAndShareFromTheSearchList() throws Exception {
        RecyclerView list = search("piano");
        tap(list, 1, R.id.runThingItem);
        shadowOf(Looper.getMainLooper()).idle();
        String address = server.getAddress().toString().replace("/", "http://") + "/files/Night%20Piano.mp3";
        // Playing creates a new player, so the newest shadow is the one this play set up.
        ShadowMediaPlayer player = players.get(players.size() - 1);
        assertEquals(DataSource.toDataSource(address), player.getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        JcPlayerView playerView = activity.findViewById(R.id.player_view);
        // The player view's first child is the text view showing the playing title.
        assertEquals("Night Piano", ((TextView) playerView.getChildAt(0)).getText().toString());

        // Row 0 is the Calm Piano track, so the shared text is the same URL with "Night" replaced
        // by "Calm".
        tap(list, 0, R.id.shareThingItem);
        // The share is wrapped in a chooser, and the real share intent travels in the chooser's
        // EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(address.replace("Night", "Calm"), share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void downloadLandsInTheMusicFolder() throws Exception {
        RecyclerView list = search("calm");
        tap(list, 0, R.id.downloadThingItem);
        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager downloads = shadowOf(manager);
        // The expected destination is external storage plus Deg.REPOSITORY_PATH plus the track
        // title plus ".mp3".
        String path = Environment.getExternalStorageDirectory().getPath() + Deg.REPOSITORY_PATH + "Calm Piano.mp3";
        ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(0));
        assertEquals(Uri.fromFile(new File(path)), request.getDestination());

        // A failed download can be asked for again
        request.setStatus(DownloadManager.STATUS_FAILED);
        // Advancing the looper clock by a second lets any delayed status check run and see the
        // failed state.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        tap(list, 0, R.id.downloadThingItem);
        // The failed request stays in the shadow's list, so the retry is request 1 and the count
        // is 2.
        assertEquals(2, downloads.getRequestCount());
        request = shadowOf(downloads.getRequest(1));
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // After a successful download, the file's path is handed to the media scanner and a dialog
        // is showing.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(path));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        // A third tap on a track already downloaded only shows the "Exist" toast and adds no
        // request.
        tap(list, 0, R.id.downloadThingItem);
        assertEquals("Exist", ShadowToast.getTextOfLatestToast());
        assertEquals(2, downloads.getRequestCount());
    }

    @Test
    public void downloadRefusesANameLeavingTheFolder() {
        Sar track = new Sar();
        track.setIsim("../escape");
        track.setAdres("http://127.0.0.1/escape.mp3");
        RecyclerView list = activity.findViewById(R.id.thingList);
        list.setAdapter(new SaLiAdap(activity, new ArrayList<>(Arrays.asList(track))));
        tap(list, 0, R.id.downloadThingItem);
        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(0, shadowOf(manager).getRequestCount());
        assertEquals(false, track.isDurum());
        assertEquals(false, new File(Environment.getExternalStorageDirectory(), "escape.mp3").exists());
    }
}
