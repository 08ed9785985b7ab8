/*
 * Interface that reports a click as an int position, plus a separate completion signal.
 */
package com.eldenor.quran.callback;

public interface ItemClickCallback {
    void onItemClick(int p);
    void onFinished();
}
