package org.ql.bundle.utils;

import java.io.File;
import java.util.Locale;

public class FileUtils {

    /**
     * The last path segment, e.g. "a/b/c.jpg" gives "c.jpg".
     */
    public static String getFileName(String filePath) {
        if (filePath == null) {
            return "";
        }
        int i = filePath.lastIndexOf(File.separatorChar);
        return i == -1 ? filePath : filePath.substring(i + 1);
    }

    /**
     * Total size of the files under the folder as text ("1.234MB"), or "" if it is no folder.
     * Below 1 KB three decimals of bytes are shown, rounded up by half a thousandth, so an empty
     * folder gives "0.001B".
     */
    public static String getDirSize(String dirPath) {
        File dir = dirPath == null ? null : new File(dirPath);
        if (dir == null || !dir.isDirectory()) {
            return "";
        }
        return byte2FitMemorySize(getDirLength(dir));
    }

    /**
     * Number of files (not folders) under the folder, counted through sub-folders; 0 if none.
     */
    public static int getFileNums(String dirPath) {
        return countFiles(new File(dirPath));
    }

    /**
     * Deletes everything inside the folder and keeps the folder. True if all went, or there was
     * nothing to delete.
     */
    public static boolean deleteFilesInDir(String dirPath) {
        File dir = new File(dirPath);
        if (!dir.exists()) {
            return true;
        }
        if (!dir.isDirectory()) {
            return false;
        }
        File[] files = dir.listFiles();
        if (files == null) {
            return true;
        }
        boolean ok = true;
        for (File f : files) {
            ok &= deleteRecursively(f);
        }
        return ok;
    }

    static String byte2FitMemorySize(long bytes) {
        if (bytes < 1024) {
            return String.format(Locale.US, "%.3fB", bytes + 0.0005);
        } else if (bytes < 1024L * 1024) {
            return String.format(Locale.US, "%.3fKB", bytes / 1024.0 + 0.0005);
        } else if (bytes < 1024L * 1024 * 1024) {
            return String.format(Locale.US, "%.3fMB", bytes / (1024.0 * 1024) + 0.0005);
        } else {
            return String.format(Locale.US, "%.3fGB", bytes / (1024.0 * 1024 * 1024) + 0.0005);
        }
    }

    private static long getDirLength(File dir) {
        long len = 0;
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                len += f.isDirectory() ? getDirLength(f) : f.length();
            }
        }
        return len;
    }

    private static int countFiles(File dir) {
        int n = 0;
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                n += f.isDirectory() ? countFiles(f) : 1;
            }
        }
        return n;
    }

    private static boolean deleteRecursively(File f) {
        if (f.isDirectory()) {
            File[] files = f.listFiles();
            if (files != null) {
                for (File child : files) {
                    deleteRecursively(child);
                }
            }
        }
        return f.delete();
    }
}
