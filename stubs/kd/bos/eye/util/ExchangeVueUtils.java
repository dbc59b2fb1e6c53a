// Stand-in for the platform's request-body helper: Jackson reads the JSON body.
package kd.bos.eye.util;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;

public class ExchangeVueUtils {

    /** Bad JSON throws Jackson's exception, an IOException. */
    public static <T> T parseJsonFromPost(HttpExchange exchange, Class<T> type) throws IOException {
        return new ObjectMapper().readValue(exchange.getRequestBody(), type);
    }
}
