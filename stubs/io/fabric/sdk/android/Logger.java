// Stand-in for the Fabric SDK (io.fabric.sdk.android): its logger, writing to the Android log.
package io.fabric.sdk.android;

import android.util.Log;

public class Logger {
    public void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
