/*
 * Process-wide switch read by Logger.info; it is volatile, so a change on one thread is seen by
 * all threads.
 */
package util;

public class DebugFlag {
    private static volatile boolean debug = false;

    public static boolean isDebug() {
        return debug;
    }

    public static void setDebug(boolean b) {
        debug = b;
    }
}
