/*
 * Stand-in for the Facebook Audience Network ads SDK: there is no ad network here. Only what the app
 * calls.
 */
package com.facebook.ads;

/**
 * An ad, as the listener's calls name it.
 */
public interface Ad {
}
