/*
 * Stand-in for the Facebook Audience Network ads SDK: there is no ad network here. Only what the app
 * calls.
 */
package com.facebook.ads;

/**
 * Why no ad came, as a code and a message.
 */
public class AdError {
    static final AdError NO_FILL = new AdError(1001, "No fill");

    private final int code;
    private final String message;

    AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getErrorCode() {
        return code;
    }

    public String getErrorMessage() {
        return message;
    }
}
