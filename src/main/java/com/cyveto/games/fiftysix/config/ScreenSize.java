package com.cyveto.games.fiftysix.config;

/**
 * Holds fixed screen dimensions of 800 by 1280, set once when the class loads.
 */
public final class ScreenSize {
    public static final ScreenSize INSTANCE;

    private static float width;
    private static float height;

    static {
        INSTANCE = new ScreenSize();
        width = 800.0f;
        height = 1280.0f;
    }

    /**
     * Private so that INSTANCE stays the only instance.
     */
    private ScreenSize() {}

    public final float getWidth2() {
        return width;
    }

    public final float getHeight2() {
        return height;
    }
}
