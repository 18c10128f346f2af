/*
 * Holds one shared 800 by 1280 screen size in static fields, set when the class loads.
 */
package com.cyveto.games.fiftysix.config;

public final class ScreenSize {
    public static final ScreenSize INSTANCE;

    public static float width;
    public static float height;
    public static float width2;
    public static float height2;

    static {
        INSTANCE = new ScreenSize();
        width = 800.0f;
        height = 1280.0f;
        // The second pair takes the first pair's values only at class load, so later changes to
        // width or height do not carry over.
        width2 = width;
        height2 = height;
    }

    private ScreenSize() {}

    public static float getWidth2() {
        return width;
    }

    public static float getHeight2() {
        return height;
    }
}
