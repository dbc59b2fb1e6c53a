// Stand-in for the platform's trace id generator: a random id.
package kd.bos.trace.util;

import java.util.UUID;

public class TraceIdUtil {

    public static String createTraceIdString() {
        return UUID.randomUUID().toString();
    }
}
