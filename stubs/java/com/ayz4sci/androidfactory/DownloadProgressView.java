// Working replacement for AndroidFactory's DownloadProgressView (not served by any registry here):
// follows one DownloadManager download, shows its progress and tells its listener how it ended.
package com.ayz4sci.androidfactory;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class DownloadProgressView extends LinearLayout {
    private static final long POLL_INTERVAL = 500;
    private final ProgressBar progressBar;
    private final TextView percentView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable poll;

    public interface DownloadStatusListener {
        void downloadSuccessful();

        void downloadFailed(int reason);

        void downloadCancelled();
    }

    public DownloadProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        percentView = new TextView(context);
        addView(progressBar, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(percentView);
    }

    /** Follows download id until it succeeds, fails or is gone, and tells listener once. */
    public void show(final long id, final DownloadStatusListener listener) {
        final DownloadManager manager = (DownloadManager) getContext().getSystemService(Context.DOWNLOAD_SERVICE);
        handler.removeCallbacks(poll);
        poll = new Runnable() {
            @Override
            public void run() {
                Cursor cursor = manager.query(new DownloadManager.Query().setFilterById(id));
                try {
                    if (!cursor.moveToFirst()) {
                        listener.downloadCancelled();
                        return;
                    }
                    int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                    if (status == DownloadManager.STATUS_SUCCESSFUL) {
                        listener.downloadSuccessful();
                        return;
                    }
                    if (status == DownloadManager.STATUS_FAILED) {
                        listener.downloadFailed(cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_REASON)));
                        return;
                    }
                    long total = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                    long done = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                    int percent = total > 0 ? (int) (done * 100 / total) : 0;
                    progressBar.setProgress(percent);
                    percentView.setText(percent + "%");
                } finally {
                    cursor.close();
                }
                handler.postDelayed(this, POLL_INTERVAL);
            }
        };
        handler.post(poll);
    }
}
