/*
 * Interface that reports progress as duration, current time and percentage strings with an int
 * value, plus a completion signal.
 */
package com.eldenor.quran.callback;

public interface ProgressCallback {
    void onProgress(String duration, String currentTime, String percentage, int achievement);
    void onFinished();
}
