/*
 * Stands in for the platform's FileCommonUtils.
 */
package kd.ebg.receipt.common.utils;

import java.io.File;

public class FileCommonUtils {

    public static File getFileByPath(String path) {
        return new File(path);
    }

    public static boolean moveFile(File file, String dir, String newName) {
        return file.renameTo(new File(dir, newName));
    }
}
