/*
 * Stands in for the platform's EBConfigBuilder: one settings object of a class for each bank login,
 * made on first use.
 */
package kd.ebg.receipt.common.framework.receipt.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.ebg.receipt.common.utils.SpringContextUtil;

public class EBConfigBuilder {

    private static final EBConfigBuilder INSTANCE = new EBConfigBuilder();

    private final Map<String, Object> configs = new ConcurrentHashMap<>();

    public static EBConfigBuilder getInstance() {
        return INSTANCE;
    }

    public <T> T buildConfig(Class<T> clazz, String bankLogin) {
        return clazz.cast(configs.computeIfAbsent(clazz.getName() + "/" + bankLogin, key -> SpringContextUtil.newInstance(clazz)));
    }
}
