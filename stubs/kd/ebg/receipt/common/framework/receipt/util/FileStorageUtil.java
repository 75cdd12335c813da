/*
 * Stands in for the platform's FileStorageUtil. The storage root is the system property
 * receipt.storage.root, by default a folder under the temp folder.
 */
package kd.ebg.receipt.common.framework.receipt.util;

import java.io.File;
import java.nio.file.Paths;

public class FileStorageUtil {

    public static final String ROOT_PROPERTY = "receipt.storage.root";

    public static String getFileBakPathByAccNoAndDate(String bankVersionId, String accNo, String date) {
        String root = System.getProperty(ROOT_PROPERTY, Paths.get(System.getProperty("java.io.tmpdir"), "receipt").toString());
        File dir = Paths.get(root, bankVersionId, accNo, date).toFile();
        dir.mkdirs();
        return dir.getPath();
    }
}
