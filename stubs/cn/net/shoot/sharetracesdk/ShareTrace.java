// Stand-in for ShareTrace's cn.net.shoot.sharetracesdk.ShareTrace (install attribution). Its cloud is
// not here, so there is never trace data: queries answer on the listener's error path.
package cn.net.shoot.sharetracesdk;

import android.app.Application;
import android.content.Intent;

public class ShareTrace {
    /** The code the stand-in reports: no trace data to give. */
    public static final int ERROR_NO_DATA = -1;

    private static boolean initialized;

    public static void init(Application application) {
        initialized = true;
    }

    public static void getInstallTrace(ShareTraceInstallListener listener) {
        if (listener != null) listener.onError(ERROR_NO_DATA, initialized ? "no install trace data" : "not initialized");
    }

    /** Returns whether the intent was a ShareTrace wake-up; never here. */
    public static boolean getWakeUpTrace(Intent intent, ShareTraceWakeUpListener listener) {
        if (listener != null) listener.onError(ERROR_NO_DATA, initialized ? "no wake-up trace data" : "not initialized");
        return false;
    }
}
