/*
 * Static helper that changes an activity's window.
 */
package com.autil;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

public class FullScreenUtils {

    /**
     * Drops the title bar and makes the window full screen. Must run before setContentView.
     */
    public static void setFullScreen(Activity activity) {
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Flag and mask are both FLAG_FULLSCREEN, so no other window flag changes.
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
