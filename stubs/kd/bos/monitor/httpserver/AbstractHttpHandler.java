// Stand-in for the monitor's handler base: handle runs handle0; HTML and JSON writers.
package kd.bos.monitor.httpserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import kd.bos.util.JSONUtils;

public abstract class AbstractHttpHandler implements HttpHandler {

    protected abstract void handle0(HttpExchange exchange) throws IOException;

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        handle0(exchange);
    }

    protected void writeHtml(String content, HttpExchange exchange) throws IOException {
        write(200, "text/html", content, exchange);
    }

    protected void writeJson(int code, Object body, HttpExchange exchange) throws IOException {
        write(code, "application/json", JSONUtils.toString(body), exchange);
    }

    private void write(int code, String contentType, String content, HttpExchange exchange) throws IOException {
        byte[] bytes = content.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType + "; charset=UTF-8");
        exchange.sendResponseHeaders(code, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
