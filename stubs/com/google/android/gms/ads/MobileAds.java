// Stand-in for Google's mobile ads SDK (com.google.android.gms.ads), which is not served here.
// Only the members the game calls; no network, no real ads.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    private static String appId;

    /** Initialises the SDK with the app id. */
    public static void initialize(Context context, String applicationId) {
        appId = applicationId;
    }
}
