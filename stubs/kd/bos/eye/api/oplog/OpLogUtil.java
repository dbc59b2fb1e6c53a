// Stand-in for the operation log helper: the client's address from the exchange.
package kd.bos.eye.api.oplog;

import com.sun.net.httpserver.HttpExchange;

public class OpLogUtil {

    public static String getRemoteHost(HttpExchange exchange) {
        return exchange.getRemoteAddress().getAddress().getHostAddress();
    }
}
