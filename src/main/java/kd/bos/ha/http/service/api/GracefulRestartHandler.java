/*
 * Refuses with 400 any instance id other than this instance's own, so only the local instance is
 * ever restarted. Otherwise it pauses, restarts, and then replies with the state read after the
 * restart.
 */
package kd.bos.ha.http.service.api;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Map;

import kd.bos.instance.Instance;
import kd.bos.monitor.httpserver.AbstractHttpHandler;
import kd.bos.monitor.util.ExchangeUtils;

/**
 * gracefulRestart restarts every instance one after another (here, this one); singleRestart
 * restarts the instance named by instanceId.
 */
public class GracefulRestartHandler extends AbstractHttpHandler {

    @Override
    protected void handle0(HttpExchange exchange) throws IOException {
        // With no /singleRestart in the path the id is this instance's own, so the check below
        // always passes.
        String instanceId = Instance.getInstanceId();
        if (exchange.getRequestURI().getPath().contains("/singleRestart")) {
            // A missing instanceId parameter leaves null, which fails the check with the text
            // "unknown instanceId: null".
            instanceId = ExchangeUtils.parseParameters(exchange).get("instanceId");
        }
        if (!Instance.getInstanceId().equals(instanceId)) {
            writeJson(400, Map.of("error", "unknown instanceId: " + instanceId), exchange);
            return;
        }
        restart();
        writeJson(200, ServiceStatusApiHandler.instanceState(), exchange);
    }

    /** Pauses this instance first so traffic drains, then restarts it. */
    public static void restart() {
        Instance.setPausedServiceByMonitor(true);
        Instance.restart();
    }
}
