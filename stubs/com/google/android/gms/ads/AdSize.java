// Stand-in for Google's mobile ads SDK (com.google.android.gms.ads): banner sizes.
package com.google.android.gms.ads;

public final class AdSize {
    /** The smart banner: full width, 50 dp high. */
    public static final AdSize SMART_BANNER = new AdSize(-1, 50);

    private final int width;
    private final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    int getWidthDp() {
        return width;
    }

    int getHeightDp() {
        return height;
    }
}
