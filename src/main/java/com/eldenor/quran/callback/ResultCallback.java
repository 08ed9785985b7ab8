/*
 * Interface for a plain reply of status, message and data strings, plus a completion signal.
 */
package com.eldenor.quran.callback;

public interface ResultCallback {
    void onResult(String status, String message, String data);
    void onFinished();
}
