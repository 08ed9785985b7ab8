/*
 * Interface for a reply of status, message and data strings, plus a completion signal.
 */
package com.eldenor.quran.callback;

public interface StatusCallback {
    void onStatus(String status, String message, String data);
    void onFinished();
}
