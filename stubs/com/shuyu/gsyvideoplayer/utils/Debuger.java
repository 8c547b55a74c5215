// Stand-in for GSYVideoPlayer's com.shuyu.gsyvideoplayer.utils.Debuger: debug logging, off by default.
package com.shuyu.gsyvideoplayer.utils;

import android.util.Log;

public class Debuger {
    private static final String TAG = "GSYVideoPlayer";
    private static boolean debug;

    public static void enable() {
        debug = true;
    }

    public static void disable() {
        debug = false;
    }

    public static void printfLog(String log) {
        if (debug && log != null) Log.i(TAG, log);
    }
}
