/*
 * Wraps Android logging under the FlPlatform tag: debug messages print only after
 * setDebugOpen(true), while throwError logs at error level whatever the flag.
 */
package com.veltevio.flplatform.util.frameworks;

import android.util.Log;

import util.DebugFlag;

public class LogUtil
{

    private static boolean isDebugOpen = false;

    public static void log(String s)
    {
        if (isDebugOpen)
            Log.d("FlPlatform", s);
    }

    public static void setDebugOpen(boolean b)
    {
        // Also passes the flag on to DebugFlag, which util.Logger and GameWebViewHelper read.
        isDebugOpen = b;
        DebugFlag.setDebug(b);
    }

    public static void throwError(String s)
    {
        Log.e("FlPlatform", s);
    }

    /**
     * The tag is appended, so log("net", s) writes under FlPlatform_net.
     */
    public static void log(String tag, String s)
    {
        if (isDebugOpen)
            Log.d("FlPlatform_" + tag, s);
    }
}
