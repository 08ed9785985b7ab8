/*
 * Interface with a single completion signal and no result data.
 */
package com.eldenor.quran.callback;

public interface SimpleCallback {
    void onFinished();
}
