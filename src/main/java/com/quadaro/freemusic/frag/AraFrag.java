/*
 * Runs the search screen. The search button sends the trimmed query to the server address from
 * resources on a background thread. The reply is read line by line into Sar tracks, and the result
 * is handed back to the UI thread, where a new SaLiAdap replaces the list. A null result means the
 * request failed, while an empty list means no line matched. The web button opens SecAkt and is
 * visible only when CoM's country flag is on.
 */
package com.quadaro.freemusic.frag;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.quadaro.freemusic.R;
import com.quadaro.freemusic.activ.SecAkt;
import com.quadaro.freemusic.adap.SaLiAdap;
import com.quadaro.freemusic.ads.CoM;
import com.quadaro.freemusic.mod.Sar;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Search: the query goes to the music server, which answers one track a line as
 * name TAB size TAB address; the tracks are listed through SaLiAdap.
 */
public class AraFrag extends BasFrag {
    private RecyclerView thingList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ara_frag, container, false);
        final EditText searchText = view.findViewById(R.id.searchText);
        thingList = view.findViewById(R.id.thingList);
        thingList.setLayoutManager(new LinearLayoutManager(getActivity()));
        view.findViewById(R.id.searchButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String query = searchText.getText().toString().trim();
                if (query.isEmpty()) {
                    Toast.makeText(getActivity(), R.string.empty_query, Toast.LENGTH_SHORT).show();
                } else {
                    // The server string is used as a prefix, so it must end with a slash for
                    // "search?q=" to form a valid path.
                    search(getString(R.string.music_server), query);
                }
            }
        });
        Button webButton = view.findViewById(R.id.webButton);
        // The button's visibility is fixed when the view is created, so a country code that
        // arrives later shows only when the view is rebuilt.
        webButton.setVisibility(CoM.isButton() ? View.VISIBLE : View.GONE);
        webButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), SecAkt.class));
            }
        });
        return view;
    }

    private void search(final String server, final String query) {
        // The request runs on a plain thread because network calls are not allowed on the main
        // thread. Each tap starts a new thread, so overlapping searches can finish in any order,
        // and the last to finish wins.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Stays null on an IOException, which show turns into the no-answer toast rather
                // than an empty list.
                List<Sar> found = null;
                try {
                    // URLEncoder uses form encoding, so the query "rock mix" is sent as
                    // "rock+mix".
                    found = ask(server + "search?q=" + URLEncoder.encode(query, "UTF-8"));
                } catch (IOException e) {
                    Log.e("AraFrag", e.toString());
                }
                show(found);
            }
        }).start();
    }

    private static List<Sar> ask(String address) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(10000);
        List<Sar> found = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                String[] parts = line.split("\t");
                if (parts.length == 3) {
                    Sar track = new Sar();
                    track.setIsim(parts[0]);
                    track.setBoyut(parts[1]);
                    track.setAdres(parts[2]);
                    found.add(track);
                }
            }
        } finally {
            connection.disconnect();
        }
        return found;
    }

    private void show(final List<Sar> found) {
        // The fragment may have been detached while the request ran, and then there is no activity
        // to post to.
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // This is checked again because the runnable runs later on the UI thread, by which
                // time the fragment may have been detached.
                if (getActivity() == null) {
                    return;
                }
                if (found == null) {
                    Toast.makeText(getActivity(), R.string.no_answer, Toast.LENGTH_SHORT).show();
                } else {
                    thingList.setAdapter(new SaLiAdap(getActivity(), found));
                }
            }
        });
    }
}
