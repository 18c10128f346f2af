// Stand-in for the Fabric SDK (io.fabric.sdk.android): holds the kits it was started with and
// its logger. Nothing is sent anywhere.
package io.fabric.sdk.android;

import android.content.Context;
import java.util.Arrays;
import java.util.List;

public class Fabric {
    private static final Logger logger = new Logger();

    private final List<Kit> kits;

    private Fabric(List<Kit> kits) {
        this.kits = kits;
    }

    public static Fabric with(Context context, Kit... kits) {
        return new Fabric(Arrays.asList(kits));
    }

    public static Logger getLogger() {
        return logger;
    }
}
