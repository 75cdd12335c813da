/*
 * Stands in for the platform's EBExceiptionUtil: each method returns the exception that the caller
 * throws.
 */
package kd.ebg.egf.common.exception;

public class EBExceiptionUtil {

    public static RuntimeException serviceException(Throwable e) {
        return new RuntimeException(e.getMessage(), e);
    }

    public static RuntimeException serviceException(String message) {
        return new RuntimeException(message);
    }
}
