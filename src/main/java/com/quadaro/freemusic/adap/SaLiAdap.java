/*
 * Lists tracks that are not yet on the device, each showing name and size, and gives every row a
 * popup menu to share the track's address, open LyActivity, play it through the hosting context,
 * and, when CoM.isButton() is true, download it. A download goes through DownloadManager into a
 * file under external storage plus Deg.REPOSITORY_PATH, and the row's DownloadProgressView follows
 * that download id. Each Sar's durum flag is the state shared between binding and downloading. It
 * is set true when a download starts and set false when the download succeeds, fails or is
 * cancelled, or when the name is rejected, and each bind shows either the progress view or the
 * menu depending on it. Playing requires the context to implement oynatArayuz.
 */
package com.quadaro.freemusic.adap;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.ayz4sci.androidfactory.DownloadProgressView;
import com.quadaro.freemusic.R;
import com.quadaro.freemusic.activ.LyActivity;
import com.quadaro.freemusic.ara.oynatArayuz;
import com.quadaro.freemusic.mod.Sar;
import com.quadaro.freemusic.ads.CoM;
import com.quadaro.freemusic.ads.Deg;
import com.quadaro.freemusic.ads.UC;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class SaLiAdap extends RecyclerView.Adapter<SaLiAdap.ViewHolder> {
    private Context context;

    /**
     * Both fields are overwritten by every downloadThing call, so downloadID holds only the most
     * recent enqueue; each progress view is handed its own id at call time.
     */
    private DownloadManager downloadManager;
    private long downloadID;

    /**
     * Assigned by casting the context each time play is chosen; a context that does not implement
     * oynatArayuz makes that cast throw ClassCastException.
     */
    private oynatArayuz playObjectInterface;



    /**
     * Held by reference, so list changes made by the caller show up here; play passes this whole
     * list along with the row index.
     */
    private List<Sar> thingList;



    public SaLiAdap(Context context, List<Sar> thingList) {
        this.context = context;
        this.thingList = thingList;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView thingName,thingSize,thingOptionItem;
        public ImageView thingImage;
        public DownloadProgressView downloadProgressView;


        public ViewHolder(View view) {
            super(view);
            thingName = view.findViewById(R.id.txtThingName);
            thingSize = view.findViewById(R.id.txtThingSize);
            thingOptionItem = view.findViewById(R.id.thingOptionMenı);
            thingImage = view.findViewById(R.id.imageView);
            downloadProgressView = view.findViewById(R.id.downloadProgressView);
        }
    }

    /**
     * Every tap on a row's root view calls UC.showAdd; the option view has its own listener, set
     * in onBindViewHolder.
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.sali_adap, parent, false);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UC.showAdd(context);
            }
        });
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // The final position is captured by the menu listeners and later passed to the player as
        // an index into thingList.
        final Sar track = thingList.get(position);
        holder.thingName.setText(track.getIsim());
        holder.thingSize.setText(track.getBoyut());
        // While durum is true the row shows progress and this bind clears the option-menu
        // listener, which a recycled row may still hold for another track.
        if(track.isDurum()){
            holder.thingOptionItem.setOnClickListener(null);
            //Just display downloadProgressView here
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    holder.downloadProgressView.setVisibility(View.VISIBLE);
                    notifyDataSetChanged();
                }
            });

        }else {
            //Hide downloadProgressView here
            holder.downloadProgressView.setVisibility(View.GONE);
            holder.thingOptionItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PopupMenu popupMenu = new PopupMenu(context, holder.thingOptionItem);
                    // The ad call runs on every menu open, before the menu is inflated.
                    UC.showAdd(context);
                    // The flag picks both the menu resource and the listener; only the second
                    // listener handles downloadThingItem.
                    if (!CoM.isButton()) {
                        popupMenu.getMenuInflater().inflate(R.menu.menu_item_sarki_list, popupMenu.getMenu());
                        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                switch (item.getItemId()) {
                                    case R.id.shareThingItem:
                                        UC.shareAudioUrl(context, track.getAdres());
                                        break;
                                    case R.id.licenseThingItem:
                                        Intent intent = new Intent(context, LyActivity.class);
                                        context.startActivity(intent);
                                        break;
                                    case R.id.runThingItem:

                                        // The row index, the "notsaved" tag and the full list are
                                        // handed to the context's player, then UC.ask runs.
                                        playObjectInterface = (oynatArayuz) context;
                                        playObjectInterface.oynatNesne(position, "notsaved", thingList);
                                        UC.ask(context);
                                        break;
                                }
                                return false;
                            }
                        });
                    } else {
                        popupMenu.getMenuInflater().inflate(R.menu.menu_item_sarki_list_, popupMenu.getMenu());
                        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                switch (item.getItemId()) {
                                    case R.id.downloadThingItem:
                                        // Progress is shown and durum is set before the download
                                        // is enqueued, so a rebind that happens meanwhile takes
                                        // the progress branch of onBindViewHolder.
                                        holder.downloadProgressView.setVisibility(View.VISIBLE);
                                        track.setDurum(true);
                                        downloadThing(holder,track);
                                        break;
                                    case R.id.shareThingItem:
                                        UC.shareAudioUrl(context, track.getAdres());
                                        break;
                                    case R.id.licenseThingItem:
                                        Intent intent = new Intent(context, LyActivity.class);
                                        context.startActivity(intent);
                                        break;
                                    case R.id.runThingItem:
                                        playObjectInterface = (oynatArayuz) context;
                                        playObjectInterface.oynatNesne(position, "notsaved", thingList);
                                        UC.ask(context);
                                        break;
                                }
                                return false;
                            }
                        });
                    }
                    popupMenu.show();
                }
            });
        }
    }

    /**
     * Builds the target path, refuses names that resolve outside the repository folder, reserves
     * the file, enqueues the download and attaches the row's progress view to it.
     */
    private void downloadThing(ViewHolder thingHolder, final Sar track) {
        downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);

        // For a track named "song" the target is the storage root + Deg.REPOSITORY_PATH +
        // "song.mp3"; the name is used unchanged.
        String repositoryPath = Environment.getExternalStorageDirectory().getPath() + Deg.REPOSITORY_PATH;
        String outPutFileName = repositoryPath + track.getIsim() + ".mp3";

        File dosya = new File(outPutFileName);
        // On rejection durum is cleared and progress hidden, so the row goes back to showing its
        // menu.
        if (!isInsideFolder(new File(repositoryPath), dosya)) {
            Log.e("SaLiAdap", "Invalid file name: " + track.getIsim());
            track.setDurum(false);
            thingHolder.downloadProgressView.setVisibility(View.GONE);
            return;
        }
        try {
            // If the file already exists, only a toast is shown and nothing is enqueued.
            if (dosya.exists()) {
                Toast.makeText(context, "Exist", Toast.LENGTH_LONG).show();
                return;
            } else {
                // An empty placeholder is created first, so a second request for the same name
                // takes the exists branch. A failed or cancelled download deletes it again. An
                // IOException is only logged, and the download is still enqueued.
                dosya.getParentFile().mkdirs();
                dosya.createNewFile();
            }
        } catch (IOException e) {
            Log.e("SaLiAdap", e.getMessage());
        }
        // trim drops surrounding whitespace from the stored address before it is parsed.
        DownloadManager.Request request =
                new DownloadManager.Request(Uri.parse(track.getAdres().trim()));
        request.setTitle(track.getIsim());
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // The destination is the same placeholder file created above.
        request.setDestinationUri(Uri.fromFile(dosya));
        request.allowScanningByMediaScanner();
        downloadID = downloadManager.enqueue(request);
        // The callbacks capture track and dosya; all three clear durum, and only success triggers
        // the follow-up calls.
        thingHolder.downloadProgressView.show(downloadID, new DownloadProgressView.DownloadStatusListener() {
            @Override
            public void downloadSuccessful() {
                // Rebuilds the same path as outPutFileName from the track's current name.
                String path = Environment.getExternalStorageDirectory().getPath() + Deg.REPOSITORY_PATH + track.getIsim() + ".mp3";
                UC.triggerForThings(context, path);
                track.setDurum(false);
                UC.ask(context);
            }

            @Override
            public void downloadFailed(int reason) {
                track.setDurum(false);
                // Removes the placeholder or partial file so a later request does not stop at the
                // exists check.
                dosya.delete();
            }

            @Override
            public void downloadCancelled() {
                track.setDurum(false);
                dosya.delete();
            }
        });
        // Runs right after enqueuing, while the file is still the empty placeholder, and runs
        // again on success.
        UC.triggerForThings(context, outPutFileName);
    }

    /**
     * Compares canonical paths, so "." and ".." segments are resolved first. With folder /a/b,
     * /a/b/c.mp3 passes, /a/b/../c.mp3 resolves to /a/c.mp3 and fails, and /a/bc.mp3 fails. An
     * IOException also returns false, which refuses the download.
     */
    private static boolean isInsideFolder(File folder, File file) {
        try {
            String base = folder.getCanonicalPath();
            String target = file.getCanonicalPath();
            // Appending the separator keeps a sibling such as /a/bc from matching the prefix /a/b.
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        } catch (IOException e) {
            Log.e("SaLiAdap", e.getMessage());
            return false;
        }
    }

    @Override
    public int getItemCount() {
        return thingList.size();
    }

}
