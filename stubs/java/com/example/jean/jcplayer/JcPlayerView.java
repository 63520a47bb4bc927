// Working replacement for JcPlayer's player view (not served by any registry here): plays a
// playlist through android.media.MediaPlayer, shows the playing title with a play/pause control,
// tells its listeners, and posts a notification with the title.
package com.example.jean.jcplayer;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class JcPlayerView extends LinearLayout {
    private static final String CHANNEL = "jcplayer";
    private static final int NOTIFICATION_ID = 1;
    private final TextView titleView;
    private final Button playButton;
    private List<JcAudio> playlist = new ArrayList<>();
    private MediaPlayer mediaPlayer;
    private JcAudio current;
    private JcPlayerViewStatusListener statusListener;
    private OnInvalidPathListener invalidPathListener;

    public interface JcPlayerViewStatusListener {
        void onPreparedAudioStatus(JcStatus jcStatus);

        void onPlayingStatus(JcStatus jcStatus);

        void onPausedStatus(JcStatus jcStatus);

        void onContinueAudioStatus(JcStatus jcStatus);

        void onCompletedAudioStatus(JcStatus jcStatus);

        /**
         * Never called in this stub, unlike JcPlayer, which reports the playing time to this
         * listener as the track runs.
         */
        void onTimeChangedStatus(JcStatus jcStatus);
    }

    public interface OnInvalidPathListener {
        void onPathError(JcAudio jcAudio);
    }

    /**
     * Builds only a title and one play/pause button, while JcPlayer's own view also has previous
     * and next buttons, a seek bar and time labels.
     */
    public JcPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        titleView = new TextView(context);
        playButton = new Button(context);
        playButton.setText("Play");
        addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(playButton);
        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mediaPlayer == null) {
                    return;
                }
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    playButton.setText("Play");
                    if (statusListener != null) {
                        statusListener.onPausedStatus(new JcStatus(current));
                    }
                } else {
                    mediaPlayer.start();
                    playButton.setText("Pause");
                    if (statusListener != null) {
                        statusListener.onContinueAudioStatus(new JcStatus(current));
                    }
                }
            }
        });
    }

    public void initPlaylist(List<JcAudio> playlist) {
        this.playlist = new ArrayList<>(playlist);
    }

    public List<JcAudio> getMyPlaylist() {
        return playlist;
    }

    public void registerStatusListener(JcPlayerViewStatusListener listener) {
        statusListener = listener;
    }

    public void registerInvalidPathListener(OnInvalidPathListener listener) {
        invalidPathListener = listener;
    }

    /** Plays audio, then the rest of the playlist after it. */
    public void playAudio(final JcAudio audio) {
        release();
        current = audio;
        titleView.setText(audio.getTitle());
        final MediaPlayer player = new MediaPlayer();
        mediaPlayer = player;
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
                playButton.setText("Pause");
                if (statusListener != null) {
                    statusListener.onPreparedAudioStatus(new JcStatus(audio));
                    statusListener.onPlayingStatus(new JcStatus(audio));
                }
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                playButton.setText("Play");
                if (statusListener != null) {
                    statusListener.onCompletedAudioStatus(new JcStatus(audio));
                }
                int next = playlist.indexOf(audio) + 1;
                if (next > 0 && next < playlist.size()) {
                    playAudio(playlist.get(next));
                }
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                pathError(audio);
                return true;
            }
        });
        try {
            player.setDataSource(audio.getPath());
            player.prepareAsync();
        } catch (Exception e) {
            pathError(audio);
        }
    }

    private void pathError(JcAudio audio) {
        release();
        if (invalidPathListener != null) {
            invalidPathListener.onPathError(audio);
        }
    }

    /** Posts a notification with the title of the track in the player. */
    public void createNotification() {
        if (current == null) {
            return;
        }
        NotificationManager manager = (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, "Player", NotificationManager.IMPORTANCE_LOW));
        }
        // The notification carries only the title, with no play, pause, next or previous actions,
        // unlike the player notification JcPlayer posts.
        manager.notify(NOTIFICATION_ID, new NotificationCompat.Builder(getContext(), CHANNEL)
                .setSmallIcon(android.R.drawable.ic_media_play)
                .setContentTitle(current.getTitle())
                .build());
    }

    /** Releases the player and takes its notification away. */
    public void kill() {
        release();
        ((NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
    }

    private void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
