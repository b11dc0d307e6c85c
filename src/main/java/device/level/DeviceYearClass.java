/*
 * Estimates a device's year class and caches the first result for the life of the process.
 * estimateYear buckets by total memory and refines the low tiers with core count or maximum CPU
 * frequency. When memory is unknown, medianYear takes the median of the separate core, frequency
 * and memory estimates and skips any that are unknown. getDeviceYear guards the single computation
 * with double-checked locking.
 */
package device.level;

import android.content.Context;

import com.facebook.device.yearclass.DeviceInfo;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Estimates the year-class of a device from its memory, CPU core count and
 * CPU frequency. The result is computed once and cached.
 */
public abstract class DeviceYearClass {
    /**
     * Being volatile lets the unlocked first check see a value written by another thread. A -1
     * result is cached too, so it is never recomputed.
     */
    private static volatile Integer cachedYear = null;

    /**
     * Constructs, or returns the previously created, year-class.
     *
     * @return the year-class for the device.
     */
    public static int getDeviceYear(Context context) {
        // The second check inside the lock stops two racing threads from both computing the value.
        if (cachedYear == null) {
            synchronized (DeviceYearClass.class) {
                if (cachedYear == null) {

                    cachedYear = estimateYear(context);
                }
            }
        }
        return cachedYear;
    }

    private static int cpuFreqYear() {
        // For example, 1,300,000 kHz is above 1,220,000 and at most 1,520,000, so it maps to 2012.
        long cpuFreq = DeviceInfo.getCPUMaxFreqKHz();
        if (cpuFreq == DeviceInfo.DEVICEINFO_UNKNOWN) {
            return -1; // Unknown.
        } else if (cpuFreq <= 528000) {
            return 2008;
        } else if (cpuFreq <= 620000) {
            return 2009;
        } else if (cpuFreq <= 1020000) {
            return 2010;
        } else if (cpuFreq <= 1220000) {
            return 2011;
        } else if (cpuFreq <= 1520000) {
            return 2012;
        } else if (cpuFreq <= 2020000) {
            return 2013;
        } else {
            return 2014;
        }
    }

    private static int cpuCoreYear() {
        // Two or three cores give 2011, and four or more give 2012.
        int cpuCoreCount = DeviceInfo.getNumberOfCPUCores();
        if (cpuCoreCount < 1) {
            return -1; // Unknown
        } else if (cpuCoreCount == 1) {
            return  2008;
        } else if (cpuCoreCount <= 3) {
            return  2011;
        } else {
            return  2012;
        }
    }

    private static int memoryYear(Context context) {
        long totalMemory = DeviceInfo.getTotalMemory(context);
        if (totalMemory <= 0) {
            return -1; // Unknown
        } else if (totalMemory <= 192 * 1024 * 1024) {
            return  2008;
        } else if (totalMemory <= 290 * 1024 * 1024) {
            return  2009;
        } else if (totalMemory <= 512 * 1024 * 1024) {
            return  2010;
        } else if (totalMemory <= 1024 * 1024 * 1024) {
            return  2011;
        } else if (totalMemory <= 1.5 * 1024 * 1024 * 1024) {
            return  2012;
        } else if (totalMemory <= 2048L * 1024L * 1024L) {
            return 2013;
        } else {
            return  2014;
        }
    }

    private static void addIfValid(ArrayList<Integer> years, int year) {
        if (year != -1) years.add(year);
    }

    private static int medianYear(Context context) {
        // Holds at most three entries, because -1 results are skipped.
        ArrayList<Integer> sortedYears = new ArrayList<>();
        addIfValid(sortedYears, cpuCoreYear());
        addIfValid(sortedYears, cpuFreqYear());
        addIfValid(sortedYears, memoryYear(context));
        if (sortedYears.isEmpty()) {
            return -1;
        }
        Collections.sort(sortedYears);
        // An odd size of 1 or 3 returns the middle element; the only even size possible is 2.
        if ((sortedYears.size() & 1) == 1) {
            return sortedYears.get(sortedYears.size() / 2);
        } else {
            // Average of two middle numbers (works with negative numbers as well)
            int i = sortedYears.size() / 2 - 1;
            // For example, [2011, 2013] gives i = 0 and delta = 2, so the result is 2011 + 1 =
            // 2012.
            int delta = sortedYears.get(i + 1) - sortedYears.get(i);
            return sortedYears.get(i) + delta / 2;
        }
    }

    private static int estimateYear(Context context) {
        long totalMemory = DeviceInfo.getTotalMemory(context);
        // Only an unknown memory size falls back to the median of the per-metric estimates.
        if (totalMemory == DeviceInfo.DEVICEINFO_UNKNOWN) {
            return  medianYear(context);
        } else if (totalMemory <= 768L * 1024 * 1024) {
            int cpuCores = DeviceInfo.getNumberOfCPUCores();
            return cpuCores <= 1 ? 2009 : 2010;
        } else if (totalMemory <= 1024 * 1024 * 1024) {
            // For example, 1 GiB with a maximum of 1,200,000 kHz gives 2011, while 1,400,000 kHz
            // gives 2012.
            return DeviceInfo.getCPUMaxFreqKHz() < 1300000 ? 2011 : 2012;
        } else if (totalMemory <= 1.5 * 1024 * 1024 * 1024) {
            return DeviceInfo.getCPUMaxFreqKHz() >= 1800000 ? 2013 : 2012;
        } else if (totalMemory <= 2.0 * 1024 * 1024 * 1024) {
            return  2013;
        } else if (totalMemory <= 3.0 * 1024 * 1024 * 1024) {
            return  2014;
        } else if (totalMemory <= 5L * 1024 * 1024 * 1024) {
            return  2015;
        } else {
            return  2016;
        }
    }
}
