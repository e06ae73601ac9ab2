package com.calledor.util;

import java.io.File;

/**
 * Size of a file or of a directory tree.
 */
public class FileSizeUtil {

    /**
     * Size of path (a file, or a directory counted recursively) in the unit sizeType:
     * 1 = B, 2 = KB, 3 = MB, 4 = GB. A missing path is 0.
     */
    public static double getFileOrFilesSize(String path, int sizeType) {
        return size(new File(path)) / Math.pow(1024, sizeType - 1);
    }

    private static long size(File file) {
        if (file.isFile()) {
            return file.length();
        }
        long total = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                total += size(child);
            }
        }
        return total;
    }
}
