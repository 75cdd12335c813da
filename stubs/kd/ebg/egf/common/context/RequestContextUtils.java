/*
 * Stands in for the platform's RequestContextUtils. The platform sets this context for each
 * request; here the example and the tests set it.
 */
package kd.ebg.egf.common.context;

import java.util.HashMap;
import java.util.Map;

public class RequestContextUtils {

    private static final Map<String, String> bankParameters = new HashMap<>();

    private static String bankLoginId;

    public static String getBankParameterValue(String name) {
        return bankParameters.get(name);
    }

    public static void setBankParameterValue(String name, String value) {
        bankParameters.put(name, value);
    }

    public static String getCharset() {
        return "UTF-8";
    }

    public static String getBankLoginId() {
        return bankLoginId;
    }

    public static void setBankLoginId(String id) {
        bankLoginId = id;
    }
}
