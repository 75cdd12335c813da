/*
 * Stands in for the platform's certificate store: records by bank login and kind, kept in memory.
 */
package kd.ebg.receipt.common.framework.services.cert;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.ebg.receipt.common.model.CertInfo;

public class CertInfoService {

    private final Map<String, CertInfo> certs = new ConcurrentHashMap<>();

    public void save(String bankLoginId, String kind, CertInfo cert) {
        certs.put(bankLoginId + "/" + kind, cert);
    }

    public CertInfo select(String bankLoginId, String kind) {
        return certs.get(bankLoginId + "/" + kind);
    }
}
