/*
 * Interface for a loader reply: status, message, raw data string and a list of Artist objects,
 * plus a completion signal.
 */
package com.eldenor.quran.callback;

import com.eldenor.quran.model.Artist;

import java.util.ArrayList;

public interface GenreListCallback {
    void onGenresLoaded(String status, String message, String data, ArrayList<Artist> genreList);
    void onFinished();
}
