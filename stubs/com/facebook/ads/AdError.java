/*
 * Stand-in for the Facebook Audience Network ads SDK: there is no ad network here. Only what the app
 * calls, under the names it calls.
 */
package com.facebook.ads;

/**
 * Why no ad came: a() is the error code and b() the message.
 */
public class AdError {
    static final AdError NO_FILL = new AdError(1001, "No fill");

    private final int code;
    private final String message;

    AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int a() {
        return code;
    }

    public String b() {
        return message;
    }
}
