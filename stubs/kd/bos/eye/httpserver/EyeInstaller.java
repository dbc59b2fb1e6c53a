// Stand-in for the platform's HTTP installer: path -> handler supplier, served by the JDK HttpServer.
package kd.bos.eye.httpserver;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

public class EyeInstaller {

    private static final Map<String, Supplier<? extends HttpHandler>> HANDLERS = new ConcurrentHashMap<>();

    public static void registyHandler(String path, Supplier<? extends HttpHandler> supplier) {
        HANDLERS.put(path, supplier);
    }

    /** Each request gets a new handler from its path's supplier, as handlers keep per-request state. */
    public static HttpServer install(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
        HANDLERS.forEach((path, supplier) -> server.createContext(path, exchange -> supplier.get().handle(exchange)));
        server.start();
        return server;
    }
}
