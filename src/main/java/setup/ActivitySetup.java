/*
 * A single static start-up step: log output follows BuildConfig.DEBUG, on in debug builds and off
 * in release.
 */
package setup;

import android.app.Activity;

import com.veltevio.flplatform.util.frameworks.LogUtil;
import com.veltevio.ztk.BuildConfig;

public class ActivitySetup {

    /**
     * Start-up hook of AppActivity.onCreate, run before the game WebView is built: the debug
     * switch follows the build.
     */
    public static void init(Activity activity) {
        LogUtil.setDebugOpen(BuildConfig.DEBUG);
    }
}
