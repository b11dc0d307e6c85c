/*
 * Writes under one tag: info only while DebugFlag is on, error always.
 */
package util;

import android.util.Log;

public class Logger {
    private static final String TAG = "FlPlatform";

    public static void info(String s) {
        if (DebugFlag.isDebug())
            Log.d(TAG, s);
    }

    public static void error(String s) {
        Log.e(TAG, s);
    }
}
