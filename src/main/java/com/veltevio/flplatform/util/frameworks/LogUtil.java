package com.veltevio.flplatform.util.frameworks;

import android.util.Log;

import g.c_2;

public class LogUtil
{

    private static boolean isDebugOpen = false;

    public LogUtil()
    {
    }

    public static void log(String s)
    {
        if (isDebugOpen)
            Log.d("FlPlatform", s);
    }

    public static void setDebugOpen(boolean b)
    {
        // Also passes the flag on to c_2.c.
        isDebugOpen = b;
        c_2.c(b);
    }

    public static void throwError(String s)
    {
        // Ignores isDebugOpen and throws nothing; it only logs at error level.
        Log.e("FlPlatform", s);
    }

    public static void log(String tag, String s)
    {
        if (isDebugOpen)
            Log.d((new StringBuilder()).append("FlPlatform_").append(tag).toString(), s);
    }
}
