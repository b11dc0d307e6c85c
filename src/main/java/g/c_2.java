package g;

import util.DebugFlag;

public class c_2 {

    /**
     * Hands LogUtil's debug switch on to util.DebugFlag.
     */
    public static void c(boolean debug) {
        DebugFlag.setDebug(debug);
    }
}
