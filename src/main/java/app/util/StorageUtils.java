/*
 * Reports external storage state, standard paths and space in megabytes. Paths come back only when
 * the state is exactly "mounted"; otherwise each path getter returns "" and each size getter
 * returns 0. Sizes use StatFs on the external root, with 64-bit block getters. Those getters exist
 * from API 18; on older devices the counts fall back to 0, so the result is 0.
 */
package app.util;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

public class StorageUtils {

    public static boolean isExternalStorageMounted() {
        String externalStorageState = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(externalStorageState)) {
            return true;
        }
        return false;
    }

    public static boolean isExternalStorageReadOnly() {
        String externalStorageState = Environment.getExternalStorageState();
        // A read-only mount does not count as mounted in isExternalStorageMounted, so in that
        // state the path getters still return "".
        if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(externalStorageState)) {
            return true;
        }
        return false;
    }

    public static String getExternalStorageRoot() {
        if (isExternalStorageMounted()) {
            return Environment.getExternalStorageDirectory().getAbsolutePath();
        } else {
            return "";
        }
    }

    public static String getExternalPublicDirPath(String type) {
        if (isExternalStorageMounted()) {
            return Environment.getExternalStoragePublicDirectory(type).getAbsolutePath();
        } else {
            return "";
        }
    }

    public static String getExternalFilesDirPath(Context context, String type) {
        if (isExternalStorageMounted()) {
            return context.getExternalFilesDir(type).getAbsolutePath();
        } else {
            return "";
        }
    }

    public static String getExternalCacheDirPath(Context context) {
        if (isExternalStorageMounted()) {
            return context.getExternalCacheDir().getAbsolutePath();
        } else {
            return "";
        }
    }

    /**
     * Integer division truncates. Example: 1,000,000 blocks of 4096 bytes is 4,096,000,000 bytes,
     * then 4,000,000 KB, then 3906 MB (3906.25 truncated).
     */
    public static long getTotalSpaceMb() {
        long totalSpace = 0;
        if (isExternalStorageMounted()) {
            StatFs stat = new StatFs(getExternalStorageRoot());
            long blockCount = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2 ?
                    stat.getBlockCountLong() : 0;
            long blockSize = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2 ?
                    stat.getBlockSizeLong() : 0;
            totalSpace = blockCount * blockSize / 1024 / 1024;
        }
        return totalSpace;
    }

    /**
     * Free blocks include those reserved for the system, so this can exceed getAvailableSpaceMb.
     */
    public static long getFreeSpaceMb() {
        long freeSpace = 0;
        if (isExternalStorageMounted()) {
            StatFs stat = new StatFs(getExternalStorageRoot());
            long freeBlocks = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2 ?
                    stat.getFreeBlocksLong() : 0;
            long blockSize = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2 ?
                    stat.getBlockSizeLong() : 0;
            freeSpace = freeBlocks * blockSize / 1024 / 1024;
        }

        return freeSpace;
    }

    /**
     * Counts only blocks that ordinary apps may use; for checking room before writing output, this
     * is the figure to compare.
     */
    public static long getAvailableSpaceMb() {
        long availableSpace = 0;
        if (isExternalStorageMounted()) {
            StatFs stat = new StatFs(getExternalStorageRoot());
            long availableBlocks = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2 ?
                    stat.getAvailableBlocksLong() : 0;
            long blockSize = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2 ?
                    stat.getBlockSizeLong() : 0;
            availableSpace = availableBlocks * blockSize / 1024 / 1024;
        }

        return availableSpace;
    }
}
