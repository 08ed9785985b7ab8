/*
 * Pairs a success flag with a message in public fields; the flag is a boxed Boolean and may be
 * null.
 */
package com.eldenor.quran.model;

public class StatusResult {
    public String message;
    public Boolean success;

    public StatusResult(Boolean success, String message) {
        this.message = message;
        this.success = success;
    }
}
