package org.ql.bundle.utils;

import android.os.Environment;
import android.os.StatFs;

public class SDCardUtils {

    /**
     * Root of the shared external storage.
     */
    public static String getSDCardPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /**
     * Space still free for the app on the external storage, in MB; 0 when it is not mounted.
     * The offline cache stops when this falls to 50 or less.
     */
    public static long getTotalExternalMemorySize() {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return 0;
        }
        StatFs stat = new StatFs(getSDCardPath());
        return stat.getAvailableBytes() / (1024 * 1024);
    }
}
