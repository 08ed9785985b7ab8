/*
 * Interface for a loader reply: status, message, raw data string and a list of Category groups,
 * plus a completion signal.
 */
package com.eldenor.quran.callback;

import com.eldenor.quran.model.Category;

import java.util.ArrayList;

public interface PlaylistCallback {
    void onPlaylistsLoaded(String status, String message, String data, ArrayList<Category> playlistGroups);
    void onFinished();
}
