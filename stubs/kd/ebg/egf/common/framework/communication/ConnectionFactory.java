/*
 * Stands in for the platform's ConnectionFactory: keeps the headers of the request it will send.
 */
package kd.ebg.egf.common.framework.communication;

import java.util.HashMap;
import java.util.Map;

public class ConnectionFactory {

    private final Map<String, String> httpHeaders = new HashMap<>();

    public void setHttpHeader(String name, String value) {
        httpHeaders.put(name, value);
    }

    public Map<String, String> getHttpHeaders() {
        return httpHeaders;
    }
}
