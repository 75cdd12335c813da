/*
 * Reads the current bank login's certificate records from the platform's certificate store.
 */
package kd.ebg.receipt.banks.zjws.opa.service.receipt.utils;

import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.receipt.common.framework.services.cert.CertInfoService;
import kd.ebg.receipt.common.model.CertInfo;
import kd.ebg.receipt.common.utils.SpringContextUtil;

public class Dao {

    /** The PKCS12 store that signBizParams opens. */
    public static final String TW_PRIVATE_CERT = "twPrivateCert";

    /** The PEM private key that addSignature reads. */
    public static final String USER_PRIVATE = "userPrivate";

    public static CertInfo getTWPrivateCert() {
        return getCert(TW_PRIVATE_CERT);
    }

    public static CertInfo getUserPrivate() {
        return getCert(USER_PRIVATE);
    }

    private static CertInfo getCert(String kind) {
        return SpringContextUtil.getBean(CertInfoService.class).select(RequestContextUtils.getBankLoginId(), kind);
    }
}
