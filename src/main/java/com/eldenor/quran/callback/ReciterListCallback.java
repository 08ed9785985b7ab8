/*
 * Interface for a loader reply: status, message, raw data string and a list of Playlist2 items,
 * plus a completion signal.
 */
package com.eldenor.quran.callback;

import com.eldenor.quran.model.Playlist2;

import java.util.ArrayList;

public interface ReciterListCallback {
    void onReciterLoaded(String status, String message, String data, ArrayList<Playlist2> reciterList);
    void onFinished();
}
