/*
 * Drives MainActivity's saved-music tab under Robolectric. Before each test it fakes media
 * playback and records every created player. openSaved creates empty files in the music folder and
 * only then switches to the tab, because the list is read when the fragment's view is built. tap
 * opens a row's options popup and fires one of its items. Each test then checks the effect of that
 * item on the files, the player, the media store, the settings screen, notifications or the share
 * intent.
 */
package com.quadaro.freemusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.NotificationManager;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.example.jean.jcplayer.JcPlayerView;
import com.quadaro.freemusic.activ.MainActivity;
import com.quadaro.freemusic.adap.VaLiAdap;
import com.quadaro.freemusic.ads.Deg;
import com.quadaro.freemusic.frag.AraFrag;
import com.quadaro.freemusic.frag.VaLiFrag;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SavedTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private File folder;
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        folder = new File(Environment.getExternalStorageDirectory().getPath() + Deg.REPOSITORY_PATH);
        // Every data source reports a 1000 ms duration, so any file path can be prepared and
        // started without real audio.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Players are collected in creation order, and the last one is the player started by the
        // most recent tap.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // setup runs the activity through create, start and resume, which leaves the search tab in
        // front.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    private RecyclerView openSaved(String... names) throws Exception {
        folder.mkdirs();
        for (String name : names) {
            new File(folder, name).createNewFile();
        }
        ((BottomNavigationView) activity.findViewById(R.id.navigation_bottom)).setSelectedItemId(R.id.nav_downloaded_list);
        // Runs the pending fragment transaction so that the saved list and its rows exist before
        // they are looked up.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.findViewById(R.id.thingList);
    }

    private void tap(RecyclerView list, int row, int item) {
        ((VaLiAdap.ViewHolder) list.findViewHolderForAdapterPosition(row)).thingOptionItem.performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The popup's listener is called directly, with the menu item found by id.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(item));
    }

    @Test
    public void tabsSwapTheFragmentAndTitle() {
        BottomNavigationView nav = activity.findViewById(R.id.navigation_bottom);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.blank_fragment) instanceof AraFrag);
        nav.setSelectedItemId(R.id.nav_downloaded_list);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.blank_fragment) instanceof VaLiFrag);
        assertEquals(activity.getString(R.string.musics), activity.getSupportActionBar().getTitle());
        nav.setSelectedItemId(R.id.nav_searched_list);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.blank_fragment) instanceof AraFrag);
        assertEquals(activity.getString(R.string.find), activity.getSupportActionBar().getTitle());
    }

    @Test
    public void savedListShowsTheMp3FilesAndPlaysFromTheTappedRowUntilDestroyed() throws Exception {
        // notes.txt is ignored, and sorting puts a.mp3 in row 0 and b.mp3 in row 1, so row 1 plays
        // b.
        RecyclerView list = openSaved("b.mp3", "a.mp3", "notes.txt");
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(View.GONE, activity.findViewById(R.id.emptyText).getVisibility());

        tap(list, 1, R.id.runThingItem);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowMediaPlayer player = players.get(players.size() - 1);
        assertEquals(DataSource.toDataSource(new File(folder, "b.mp3").getPath()), player.getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        JcPlayerView playerView = activity.findViewById(R.id.player_view);
        assertEquals("b", ((TextView) playerView.getChildAt(0)).getText().toString());
        // The playlist holds both saved tracks, not only the tapped one.
        assertEquals(2, playerView.getMyPlaylist().size());

        // Pausing the activity while playing is expected to post a notification titled with the
        // track name.
        controller.pause();
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("b", shadowOf(shadowOf(notifications).getAllNotifications().get(0)).getContentTitle());
        // Destroying the activity must release the player, which the shadow reports as END.
        controller.stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, player.getState());
    }

    @Test
    public void emptyFolderShowsTheEmptyState() throws Exception {
        openSaved();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.emptyText).getVisibility());
    }

    @Test
    public void deleteAsksThenRemovesTheFileAndShowsTheEmptyState() throws Exception {
        RecyclerView list = openSaved("a.mp3");
        tap(list, 0, R.id.deleteThingItem);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The file still exists here, so deletion waits for the dialog's positive button.
        assertTrue(new File(folder, "a.mp3").exists());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(new File(folder, "a.mp3").exists());
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.emptyText).getVisibility());
    }

    @Test
    public void ringtoneNeedsTheWriteSettingsGrant() throws Exception {
        RecyclerView list = openSaved("a.mp3");
        AppOpsManager appOps = (AppOpsManager) activity.getSystemService(Context.APP_OPS_SERVICE);
        // MODE_ERRORED denies write-settings access, so the first tap is expected to open the
        // system screen for granting it instead of changing the ringtone.
        shadowOf(appOps).setMode(AppOpsManager.OP_WRITE_SETTINGS, Process.myUid(),
                activity.getPackageName(), AppOpsManager.MODE_ERRORED);
        tap(list, 0, R.id.setRingtoneThingItem);
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        shadowOf(appOps).setMode(AppOpsManager.OP_WRITE_SETTINGS, Process.myUid(),
                activity.getPackageName(), AppOpsManager.MODE_ALLOWED);
        // With access allowed, the media store row gets its title "a" from the file name and is
        // marked as a ringtone.
        tap(list, 0, R.id.setRingtoneThingItem);
        Uri ringtone = RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE);
        try (Cursor row = activity.getContentResolver().query(ringtone, null, null, null, null)) {
            assertTrue(row.moveToFirst());
            assertEquals("a", row.getString(row.getColumnIndex(MediaStore.MediaColumns.TITLE)));
            assertEquals(1, row.getInt(row.getColumnIndex(MediaStore.Audio.Media.IS_RINGTONE)));
        }
    }

    @Test
    public void shareSendsTheFile() throws Exception {
        RecyclerView list = openSaved("a.mp3");
        tap(list, 0, R.id.shareThingItem);
        // The started activity is the chooser, which carries the real share intent in
        // EXTRA_INTENT.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("audio/*", share.getType());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The authority is the package name plus ".provider", as built by UC.shareAudioFile.
        assertEquals("com.quadaro.freemusic.provider", stream.getAuthority());
        assertTrue(stream.getPath().endsWith("a.mp3"));
    }
}
