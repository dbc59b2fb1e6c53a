/*
 * Starts the HA monitor's HTTP endpoint: start registers the API routes and a /healthcheck route
 * backed by a HealthCheckK8SHandler supplier, then installs and returns the running server. main
 * runs it on its own.
 */
package kd.bos.ha.http.service;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;

import kd.bos.eye.httpserver.EyeInstaller;
import kd.bos.ha.http.service.api.HAEyeHttpRegister;
import kd.bos.ha.http.service.healthcheck.HealthCheckK8SHandler;

//启动HTTP服务
public class HAHttpServer {

    /**
     * The test calls this with port 0 and reads the port actually bound from the returned server's
     * address.
     */
    public static HttpServer start(int port) throws IOException {
        HAEyeHttpRegister.register();
        EyeInstaller.registyHandler("/healthcheck", HealthCheckK8SHandler::new);
        return EyeInstaller.install(port);
    }

    public static void main(String[] args) throws IOException {
        // Integer.getInteger reads the monitor.port system property and falls back to 8090 when it
        // is absent or not a valid integer.
        HttpServer server = start(Integer.getInteger("monitor.port", 8090));
        System.out.println("kd.bos.ha listening on port " + server.getAddress().getPort());
    }
}
