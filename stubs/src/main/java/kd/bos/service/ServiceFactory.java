// Stand-in for the host platform: gives the platform services by interface.
package kd.bos.service;

import java.util.HashMap;
import java.util.Map;

import kd.bos.log.api.ILogService;
import kd.bos.logging.BizLog;

public class ServiceFactory {

    private static final Map<Class<?>, Object> SERVICES = new HashMap<>();

    static {
        // the operation log goes to stderr with the other logs
        SERVICES.put(ILogService.class, (ILogService) logInfo -> BizLog.log("operation log: " + logInfo));
    }

    public static <T> T getService(Class<T> type) {
        Object service = SERVICES.get(type);
        // Only ILogService is registered here, so any other interface throws, though the platform
        // provides many services.
        if (service == null) {
            throw new IllegalArgumentException("no service " + type.getName());
        }
        return type.cast(service);
    }
}
