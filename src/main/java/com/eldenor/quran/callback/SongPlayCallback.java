/*
 * Interface that receives a play request as a list position and a type string.
 */
package com.eldenor.quran.callback;

public interface SongPlayCallback {
    void onPlay(int position, String type);
}
