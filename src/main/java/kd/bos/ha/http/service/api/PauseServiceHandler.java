/*
 * Sets the monitor-paused flag and answers 200 with instanceState. The test then expects readiness
 * checks to fail with 421 until serviceReuse clears the flag.
 */
package kd.bos.ha.http.service.api;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;

import kd.bos.instance.Instance;
import kd.bos.monitor.httpserver.AbstractHttpHandler;

/** Pauses this instance and replies its state. */
public class PauseServiceHandler extends AbstractHttpHandler {

    @Override
    protected void handle0(HttpExchange exchange) throws IOException {
        Instance.setPausedServiceByMonitor(true);
        writeJson(200, ServiceStatusApiHandler.instanceState(), exchange);
    }
}
