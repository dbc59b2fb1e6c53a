/*
 * One handler serves three views, chosen by substring tests on the request path in a fixed order.
 * A path containing both serviceManage and refresh therefore only reports state. The list sits in
 * one static field shared by every handler object and server thread, so two first requests at once
 * may both build it, and the later write stays.
 */
package kd.bos.ha.http.service.api;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.ha.http.service.healthcheck.HealthCheckUtils;
import kd.bos.ha.http.service.healthcheck.appcheck.AppCheck;
import kd.bos.instance.Instance;
import kd.bos.monitor.httpserver.AbstractHttpHandler;

/**
 * serviceStatus gives the service list as last taken (taken on the first call), refresh takes it
 * anew, and serviceManage gives the live state of this instance.
 */
public class ServiceStatusApiHandler extends AbstractHttpHandler {

    /**
     * Without refresh this can go stale: in the test it still names the instance after a stop
     * until refresh rebuilds it with an error entry.
     */
    private static volatile List<Map<String, String>> serviceList;

    @Override
    protected void handle0(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.contains("/serviceManage")) {
            writeJson(200, instanceState(), exchange);
            return;
        }
        if (serviceList == null || path.contains("/refresh")) {
            serviceList = takeServiceList();
        }
        writeJson(200, serviceList, exchange);
    }

    /** Each app id with the instance that answers it, or the error. */
    public static List<Map<String, String>> takeServiceList() {
        List<Map<String, String>> services = new ArrayList<>();
        // One entry per app id in AppCheck's order; an empty id list gives an empty list.
        for (String appId : AppCheck.getAppIds()) {
            try {
                services.add(Map.of("appId", appId, "instanceId", AppCheck.getOneOfInstanceId(appId)));
            } catch (Exception e) {
                services.add(Map.of("appId", appId, "error", String.valueOf(e.getMessage())));
            }
        }
        return services;
    }

    public static Map<String, Object> instanceState() {
        return Map.of("instanceId", Instance.getInstanceId(), "startTime", Instance.getStartTime(),
                "paused", Instance.isPausedServiceByMonitor(), "canResponse", HealthCheckUtils.canResponse());
    }
}
