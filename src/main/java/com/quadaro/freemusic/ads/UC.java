/*
 * Holds the app's shared actions, all static and mostly backed by default SharedPreferences.
 * showAdd reads the "lastAd" time that init and setDate write. When CoM turns ads on and
 * AD_INTERVAL has passed, it asks Add for an interstitial and stamps the time again. getInfo fills
 * CoM's code, which drives those flags, by draining CoM's service stack until a reply holds a
 * country code. ask, the share methods, the media scan and the ringtone setter work on their own,
 * from a Context or from CMC's activity.
 */
package com.quadaro.freemusic.ads;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaScannerConnection;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.widget.Toast;

import com.quadaro.freemusic.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Stack;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The app's shared actions: ad timing, the country look-up, the rating question, sharing, media
 * scans and the ringtone.
 */
public class UC {
    private static final String TAG = "UC";
    private static final String LAST_AD = "lastAd";
    private static final String ASKED = "asked";
    /** The least time between two interstitials, in ms. */
    static final long AD_INTERVAL = 60000;
    /**
     * Takes the first standalone pair of capital letters in the reply. A body of
     * {"countryCode":"DE"} yields DE, but any earlier token of two capitals would be taken
     * instead.
     */
    private static final Pattern COUNTRY = Pattern.compile("\\b([A-Z]{2})\\b");

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /** Keeps the time of the first start as the last-ad time, if none is saved. */
    public static void init(Context context) {
        // Only the first start writes the time, so the first interstitial comes no sooner than
        // AD_INTERVAL after install.
        if (!prefs(context).contains(LAST_AD)) {
            setDate(context);
        }
    }

    public static void setDate(Context context) {
        prefs(context).edit().putLong(LAST_AD, System.currentTimeMillis()).apply();
    }

    /** Shows the interstitial when ads are on and AD_INTERVAL has passed since the last one. */
    public static void showAdd(Context context) {
        // With no saved time the default is 0, so the gap is huge and an ad is due at once.
        long last = prefs(context).getLong(LAST_AD, 0);
        // For example, with last = 100000 an ad is skipped at 150000 because the gap is 50000 ms,
        // and is shown at 160000 because the gap is 60000 ms.
        if (CoM.isAds() && System.currentTimeMillis() - last >= AD_INTERVAL) {
            Add.showInterstitialAdvertising(context);
            // The time is stamped even when Add returned for want of an activity or the ad never
            // loads, so the next attempt waits a full interval.
            setDate(context);
        }
    }

    /** Asks CoM's services in turn until one answers a country code, and saves it as "Code". */
    public static void getInfo(Context context) {
        // Lifts the thread policy so that the blocking network reads below are not stopped when
        // getInfo runs on the main thread.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
        // This is CoM's own stack, not a copy, so each service tried is removed for good. The last
        // one pushed is asked first, and a later call tries only the services still left.
        Stack<String> stack = CoM.getSTACK();
        while (!stack.isEmpty()) {
            String service = stack.pop();
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(service).openConnection();
                connection.setConnectTimeout(3000);
                connection.setReadTimeout(3000);
                StringBuilder body = new StringBuilder();
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()))) {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        body.append(line).append('\n');
                    }
                } finally {
                    connection.disconnect();
                }
                Matcher matcher = COUNTRY.matcher(body);
                if (matcher.find()) {
                    CoM.setCode(matcher.group(1));
                    prefs(context).edit().putString("Code", matcher.group(1)).apply();
                    return;
                }
            } catch (Exception e) {
                Log.e(TAG, service + ": " + e);
            }
        }
    }

    /** Asks once, on CMC's activity, to rate the app; yes opens its store page. */
    public static void ask(Context context) {
        final Activity activity = CMC.getSingletonObject().getbaseActivity();
        if (activity == null || prefs(context).getBoolean(ASKED, false)) {
            return;
        }
        // The flag is saved before the dialog opens, so a dismissed or declined question still
        // counts and is never asked again.
        prefs(context).edit().putBoolean(ASKED, true).apply();
        new AlertDialog.Builder(activity)
                .setMessage(R.string.rate_message)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + activity.getPackageName())));
                    }
                })
                .setNegativeButton(R.string.no, null)
                .show();
    }

    public static void shareAudioUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, url);
        // NEW_TASK is needed because the context may be a non-activity context, from which
        // startActivity would fail without it.
        context.startActivity(Intent.createChooser(intent, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public static void shareAudioFile(Context context, String path) {
        // The authority, the package name plus ".provider", must match a registered FileProvider,
        // and the file must lie under a path that provider exposes, or getUriForFile throws.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", new File(path));
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("audio/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(intent, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /** Lets the media scanner see what changed at path. */
    public static void triggerForThings(Context context, String path) {
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }

    /** Puts the file into MediaStore as a ringtone and makes it the default one. */
    public static void setAsRingtone(Context context, String path, String title) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.TITLE, title);
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg");
        values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
        ContentResolver resolver = context.getContentResolver();
        Uri ringtone;
        // Before Q the row's DATA column points the media store at the file in place, so nothing
        // is copied.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            values.put(MediaStore.MediaColumns.DATA, path);
            ringtone = resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        } else {
            // From Q on MediaStore takes no path: it gets a copy of the file.
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, new File(path).getName());
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_RINGTONES);
            ringtone = resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
            // The row exists before the bytes are written, so a failed copy leaves a ringtone
            // entry without its content.
            try (OutputStream out = resolver.openOutputStream(ringtone)) {
                Files.copy(new File(path).toPath(), out);
            } catch (IOException e) {
                Log.e(TAG, e.toString());
                // On a failed copy the default ringtone and the toast are skipped.
                return;
            }
        }
        RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, ringtone);
        Toast.makeText(context, R.string.ringtone_set, Toast.LENGTH_SHORT).show();
    }
}
