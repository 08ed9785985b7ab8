/*
 * Interface for a song loader reply: status, message, raw data string and the songs, plus a
 * completion signal.
 */
package com.eldenor.quran.callback;

import com.eldenor.quran.model.Song;

import java.util.ArrayList;

public interface SongsLoadCallback {
    void onSongsLoaded(String status, String message, String data, ArrayList<Song> songData);
    void onFinished();
}
