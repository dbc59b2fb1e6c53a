/*
 * Clears the paused flag set by the pause and graceful restart handlers, so readiness answers 200
 * again. The reply shows paused as false.
 */
package kd.bos.ha.http.service.api;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;

import kd.bos.instance.Instance;
import kd.bos.monitor.httpserver.AbstractHttpHandler;

/** Resumes this instance and replies its state. */
public class ReuseServiceApiHandler extends AbstractHttpHandler {

    @Override
    protected void handle0(HttpExchange exchange) throws IOException {
        Instance.setPausedServiceByMonitor(false);
        writeJson(200, ServiceStatusApiHandler.instanceState(), exchange);
    }
}
