package device.level;

import android.content.Context;

/**
 * Device readings for DeviceYearClass, each -1 when unknown; the yearclass package reads them.
 */
public class DeviceInfo {

    /** The highest CPU frequency in kHz. */
    public static long cpuFreq() {
        return com.facebook.device.yearclass.DeviceInfo.getCPUMaxFreqKHz();
    }

    public static int cpuCoreCount() {
        return com.facebook.device.yearclass.DeviceInfo.getNumberOfCPUCores();
    }

    /** The total memory in bytes. */
    public static long totalMemory(Context context) {
        return com.facebook.device.yearclass.DeviceInfo.getTotalMemory(context);
    }
}
