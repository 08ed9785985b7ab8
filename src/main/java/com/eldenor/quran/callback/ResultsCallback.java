/*
 * Interface that delivers a status and four lists in one call (categories, albums, artists and
 * songs) followed by a separate completion signal, so a caller can fill several sections from one
 * reply.
 */
package com.eldenor.quran.callback;

import com.eldenor.quran.model.Album;
import com.eldenor.quran.model.Artist;
import com.eldenor.quran.model.CategoryInfo;
import com.eldenor.quran.model.Song;

import java.util.ArrayList;

public interface ResultsCallback {
    void onAllLoaded(String status, ArrayList<CategoryInfo> categories,
                     ArrayList<Album> albums,
                     ArrayList<Artist> artists,
                     ArrayList<Song> songs);
    void onFinished();
}
