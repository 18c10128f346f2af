// Stand-in for Google's mobile ads SDK (com.google.android.gms.ads): the ad events the game
// overrides.
package com.google.android.gms.ads;

public abstract class AdListener {
    /** The ad was closed. */
    public void onAdClosed() {}

    /** The ad failed to load, with an error code. */
    public void onAdFailedToLoad(int errorCode) {}

    /** The ad finished loading. */
    public void onAdLoaded() {}
}
