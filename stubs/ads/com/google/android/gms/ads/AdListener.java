package com.google.android.gms.ads;

/**
 * Stand-in for the ad SDK's listener; the app subclasses it to act once an ad is closed.
 */
public class AdListener {
    public void onAdClosed() {
    }
}
