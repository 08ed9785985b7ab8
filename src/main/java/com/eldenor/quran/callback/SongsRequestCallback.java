/*
 * Interface for a reply of five strings (result, message, data, tag and label), plus a completion
 * signal.
 */
package com.eldenor.quran.callback;

public interface SongsRequestCallback {
    void onSongsFetched(String result, String message, String data, String tag, String label);
    void onFinished();
}
