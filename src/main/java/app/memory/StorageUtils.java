/*
 * Reports device storage, CPU count and free heap memory. The two free-space readers multiply the
 * StatFs available blocks by the block size and return 0 on any exception. Their text variants
 * turn 0 into an empty string and any other value into a formatSize label.
 */
package app.memory;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class StorageUtils {

    /**
     * Units step up only above 1024, and each division truncates: 1,048,576 bytes gives 1024KB,
     * 1,572,864 gives 1M, and 3,221,225,472 gives 3G.
     */
    public static String formatSize(long size) {
        long kb = size / 1024;
        if (kb > 1024) {
            long m = kb / 1024;
            if (m > 1024) {
                long g = m / 1024;
                return g + "G";
            } else {
                return m + "M";
            }
        } else {
            return kb + "KB";
        }
    }

    public static long getMountedExternalFreeBytes() {
        long mountedFreeSize = 0;
        try {
            // Only a mounted external volume is measured; otherwise this returns 0.
            // getExternalFreeBytes does not make this check.
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                File sdcardDir = Environment.getExternalStorageDirectory();
                StatFs sf = new StatFs(sdcardDir.getPath());
                long blockSize = sf.getBlockSizeLong();
                long availCount = sf.getAvailableBlocksLong();
                mountedFreeSize = availCount * blockSize;
            }
        } catch (Exception e) {
        }
        return mountedFreeSize;
    }

    public static String getMountedExternalFreeText() {
        long mountedFreeSize = getMountedExternalFreeBytes();
        if (mountedFreeSize == 0) {
            return "";
        }
        return formatSize(mountedFreeSize);
    }

    public static long getExternalFreeBytes() {
        try {
            String externalStoragePath = Environment.getExternalStorageDirectory().getAbsolutePath();
            StatFs stat = new StatFs(externalStoragePath);
            long blockSize = stat.getBlockSizeLong();
            long availableBlocks = stat.getAvailableBlocksLong();
            return availableBlocks * blockSize;
        } catch (Exception e) {
        }
        return 0;
    }

    public static String getExternalFreeText() {
        long externalFreeBytes = getExternalFreeBytes();
        if (externalFreeBytes == 0) {
            return "";
        }
        return formatSize(externalFreeBytes);
    }

    public static long getCpuCount() {
        try {
            int cpuNumbers = Runtime.getRuntime().availableProcessors();
            return cpuNumbers;
        } catch (Exception e) {
        }
        return 0;
    }

    public static long getFreeMemoryBytes() {
        try {
            // Runtime.freeMemory reports the free part of the current Java heap, not free device
            // memory.
            long freeMemory = Runtime.getRuntime().freeMemory();
            return freeMemory;
        } catch (Exception e) {
        }
        return 0;
    }

}
