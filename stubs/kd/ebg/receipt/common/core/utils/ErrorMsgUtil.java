/*
 * Stands in for the platform's ErrorMsgUtil.
 */
package kd.ebg.receipt.common.core.utils;

public class ErrorMsgUtil {

    public static String getSFTPErrorMSG(String fileLink, String message) {
        return String.format("SFTP download of %s failed: %s", fileLink, message);
    }
}
