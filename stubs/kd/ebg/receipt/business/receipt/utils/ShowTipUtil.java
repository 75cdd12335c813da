/*
 * Stands in for the platform's ShowTipUtil.
 */
package kd.ebg.receipt.business.receipt.utils;

public class ShowTipUtil {

    public static String getResponseErrorTips(String statusAndCode, String message) {
        return String.format("bank response %s: %s", statusAndCode, message);
    }
}
