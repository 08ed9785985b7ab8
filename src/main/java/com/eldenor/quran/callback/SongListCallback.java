/*
 * Interface for a loader reply: status, message, raw data string and a list of Album objects, plus
 * a completion signal.
 */
package com.eldenor.quran.callback;

import com.eldenor.quran.model.Album;

import java.util.ArrayList;

public interface SongListCallback {
    void onListLoaded(String status, String message, String data, ArrayList<Album> songList);
    void onFinished();
}
