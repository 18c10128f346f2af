// Stand-in for Google's mobile ads SDK (com.google.android.gms.ads): ad events, under the
// method names the game overrides.
package com.google.android.gms.ads;

public abstract class AdListener {
    /** The ad was closed. */
    public void a() {}

    /** The ad failed to load, with an error code. */
    public void a(int errorCode) {}

    /** The ad finished loading. */
    public void d() {}
}
