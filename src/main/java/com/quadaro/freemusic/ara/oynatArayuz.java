package com.quadaro.freemusic.ara;

import com.quadaro.freemusic.mod.Sar;

import java.util.List;

/**
 * Plays track i of trackList; type is "notsaved" for addresses and "saved" for saved files.
 */
public interface oynatArayuz {
    void oynatNesne(int i, String type, List<Sar> trackList);
}
