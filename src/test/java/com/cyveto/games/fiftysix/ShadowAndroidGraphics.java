package com.cyveto.games.fiftysix;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The GPU is the one stand-in: the backend's EGL checks pass, the rest of it runs as it is. */
@Implements(className = "com.badlogic.gdx.backends.android.AndroidGraphics", isInAndroidSdk = false)
public class ShadowAndroidGraphics {
    @Implementation
    protected boolean checkGL20() {
        return true;
    }

    /** The stand-in GL reports no extensions. */
    @Implementation
    protected boolean supportsExtension(String extension) {
        return false;
    }
}
