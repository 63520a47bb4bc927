/*
 * Lists saved tracks by name and gives each row a popup menu to share the local file, open
 * LyActivity, play the track through the hosting context, delete it, or set it as the ringtone.
 * Deleting asks for confirmation, then removes the file, the list entry and the matching
 * MediaStore row, and it broadcasts "emptyFilter" once the list is empty. Taps on a row's root
 * view and menu opens both call UC.showAdd.
 */
package com.quadaro.freemusic.adap;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.quadaro.freemusic.R;
import com.quadaro.freemusic.activ.LyActivity;
import com.quadaro.freemusic.ara.oynatArayuz;
import com.quadaro.freemusic.mod.Sar;
import com.quadaro.freemusic.ads.Deg;
import com.quadaro.freemusic.ads.UC;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class VaLiAdap extends RecyclerView.Adapter<VaLiAdap.ViewHolder> {
    private Context context;
    /**
     * Log tag, read through getTag() by the delete handler.
     */
    private static final String TAG = "VaLiAdap";
    static String getTag() {
        return TAG;
    }
    /**
     * Set by casting the context when play is chosen; the context must implement oynatArayuz.
     */
    private oynatArayuz runInt;
    /**
     * Shared with the caller by reference, and deleteThing removes entries from it directly.
     */
    private List<Sar> things;

    public VaLiAdap(Context context, List<Sar> things) {
        this.context = context;
        this.things = things;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView thingName,thingOptionItem;


        public ViewHolder(View view) {
            super(view);
            thingName = view.findViewById(R.id.txtThingName);
            thingOptionItem = view.findViewById(R.id.thingOptionMenı);


        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.vasa_adap, parent, false);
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
        final Sar track = things.get(position);
        holder.thingName.setText(track.getIsim());
        // A new listener is set on every bind, replacing any listener a recycled row still holds.
        holder.thingOptionItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PopupMenu popupMenu = new PopupMenu(context,holder.thingOptionItem);
                UC.showAdd(context);popupMenu.getMenuInflater().inflate(R.menu.var_sarki,popupMenu.getMenu());
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()){
                            case R.id.shareThingItem:
                                    // Sharing here uses the local file path from getYol, not a
                                    // remote address.
                                    UC.shareAudioFile(context,things.get(position).getYol());
                                break;
                            case R.id.licenseThingItem:
                                Intent intent = new Intent(context, LyActivity.class);
                                context.startActivity(intent);
                                break;
                            case R.id.runThingItem:
                                runInt = (oynatArayuz)context;
                                // The "saved" tag plus the whole list go to the player, then
                                // UC.ask runs.
                                runInt.oynatNesne(position,"saved",things);
                                UC.ask(context);
                                break;
                            case R.id.deleteThingItem:
                                deleteThing(position);
                                break;
                            case R.id.setRingtoneThingItem:
                                // Below API 23 no grant is needed. From 23 on, without the grant,
                                // it only opens the system screen for this package, and the user
                                // has to tap again afterwards.
                                //When SDK version >= 23, permission is required
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(context)) {
                                    Intent intentRing = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                    // The package: URI opens the write-settings screen for this
                                    // app only, rather than the full list.
                                    intentRing.setData(Uri.parse("package:" + context.getPackageName()));
                                    context.startActivity(intentRing);
                                }else {
                                    // Passes the file path and display name of the row captured at
                                    // bind time.
                                    UC.setAsRingtone(context,things.get(position).getYol(),things.get(position).getIsim());
                                }
                                break;
                        }
                        return false;
                    }
                });
                popupMenu.show();
            }
        });

    }

    /**
     * Shows a confirmation dialog that cannot be dismissed by back or an outside tap; only the yes
     * and no buttons close it. On yes, the entry at the given position is deleted.
     */
    private void deleteThing(final int position){

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(things.get(position).getIsim())
                .setMessage(context.getString(R.string.delete_message))
                .setCancelable(false)
                .setPositiveButton(context.getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        try {
                            // equals(null) is always false on a String, so a null path throws
                            // NullPointerException into the catch below, and an empty path skips
                            // deletion altogether.
                            if (!things.get(position).getYol().equals(null) && !things.get(position).getYol().isEmpty()) {
                                File thing = new File(things.get(position).getYol());
                                // A file that can't be deleted keeps its row and media entry.
                                if (thing.exists() && !thing.delete()) {
                                    throw new IOException("Can't delete " + thing.getPath());
                                }
                                // A path whose file no longer exists still loses its row here,
                                // since only a failed delete throws.
                                things.remove(position);
                                notifyItemRemoved(position);
                                // Rows after the removed one are rebound so their captured
                                // positions shift down by one.
                                notifyItemRangeChanged(position, things.size());
                                // Only when the last entry goes is "emptyFilter" broadcast with
                                // emptyList true, so a receiver registered for that action can
                                // react.
                                if (things.size() == 0) {
                                    Intent intentEmptyFilter = new Intent("emptyFilter");
                                    intentEmptyFilter.putExtra("emptyList",true);
                                    context.sendBroadcast(intentEmptyFilter);
                                }
                                // Removes the audio index entry whose DATA column equals the
                                // deleted file's absolute path.
                                context.getContentResolver().delete(
                                        MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                                        MediaStore.Audio.Media.DATA + "=?", new String[]{thing.getAbsolutePath()});
                            }
                        } catch (Exception e) {
                            // Any failure is logged with its stack trace, and the list is left as
                            // it was at the point of failure.
                            Log.e(getTag(), e.getMessage(), e);
                        }
                        // The repository folder is handed to UC.triggerForThings after every yes,
                        // whether or not the delete succeeded.
                        UC.triggerForThings(context,Environment.getExternalStorageDirectory().getPath()+ Deg.REPOSITORY_PATH);
                    }

                })
                .setNegativeButton(context.getString(R.string.no), new DialogInterface.OnClickListener() {
                    // No listener body is needed; choosing no just dismisses the dialog.
                    public void onClick(DialogInterface dialog, int id) {
                    }

        });
        AlertDialog alert = builder.create();
        alert.show();
    }



    @Override
    public int getItemCount() {
        return things.size();
    }

}
