/*
 * Builds the saved-music list from the .mp3 files in the music folder under external storage each
 * time its view is created, sorted by path. The empty text shows at once when no file matches. It
 * also shows later when a broadcast on "emptyFilter" carries emptyList=true. That receiver lives
 * only between onCreateView and onDestroyView.
 */
package com.quadaro.freemusic.frag;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quadaro.freemusic.R;
import com.quadaro.freemusic.adap.VaLiAdap;
import com.quadaro.freemusic.ads.Deg;
import com.quadaro.freemusic.mod.Sar;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The saved list: the .mp3 files of the music folder, through VaLiAdap.
 */
public class VaLiFrag extends BasFrag {
    private View emptyText;

    /**
     * The receiver only shows the empty text and never hides it. A non-empty list becomes visible
     * again only when the view is rebuilt.
     */
    private final BroadcastReceiver emptyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getBooleanExtra("emptyList", false)) {
                emptyText.setVisibility(View.VISIBLE);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.vali_frag, container, false);
        emptyText = view.findViewById(R.id.emptyText);
        File folder = new File(Environment.getExternalStorageDirectory().getPath() + Deg.REPOSITORY_PATH);
        // Creates the folder on first use so that listFiles has a directory to read. listFiles can
        // still return null, for example when storage is unavailable, which is handled below as an
        // empty list.
        folder.mkdirs();
        File[] files = folder.listFiles();
        List<Sar> saved = new ArrayList<>();
        if (files != null) {
            // Files sort by path, so b.mp3 and a.mp3 become rows a then b.
            Arrays.sort(files);
            for (File file : files) {
                String name = file.getName();
                if (file.isFile() && name.endsWith(".mp3")) {
                    Sar track = new Sar();
                    // Strips the extension, so "b.mp3" is listed as "b". Only names ending in
                    // lowercase .mp3 are kept.
                    track.setIsim(name.substring(0, name.length() - ".mp3".length()));
                    track.setYol(file.getPath());
                    saved.add(track);
                }
            }
        }
        emptyText.setVisibility(saved.isEmpty() ? View.VISIBLE : View.GONE);
        RecyclerView thingList = view.findViewById(R.id.thingList);
        thingList.setLayoutManager(new LinearLayoutManager(getActivity()));
        thingList.setAdapter(new VaLiAdap(getActivity(), saved));
        // This registration must be paired with the unregister in onDestroyView. Each view
        // creation registers the same receiver object once.
        getActivity().registerReceiver(emptyReceiver, new IntentFilter("emptyFilter"));
        return view;
    }

    @Override
    public void onDestroyView() {
        getActivity().unregisterReceiver(emptyReceiver);
        super.onDestroyView();
    }
}
