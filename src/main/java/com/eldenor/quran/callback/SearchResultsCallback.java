/*
 * Interface for search results: a raw data string with song, artist and album lists in one call,
 * then a completion signal.
 */
package com.eldenor.quran.callback;

import com.eldenor.quran.model.Album;
import com.eldenor.quran.model.Artist;
import com.eldenor.quran.model.Song;

import java.util.ArrayList;

public interface SearchResultsCallback {
    void onSearchResults(String data, ArrayList<Song> songs, ArrayList<Artist> artists, ArrayList<Album> albums);
    void onFinished();
}
