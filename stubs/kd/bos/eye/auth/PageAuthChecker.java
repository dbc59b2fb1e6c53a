// Stand-in for the monitor's page check: the page a request comes from is its Referer header.
package kd.bos.eye.auth;

import com.sun.net.httpserver.HttpExchange;

public class PageAuthChecker {

    public static String getPageSource(HttpExchange exchange) {
        return exchange.getRequestHeaders().getFirst("Referer");
    }
}
