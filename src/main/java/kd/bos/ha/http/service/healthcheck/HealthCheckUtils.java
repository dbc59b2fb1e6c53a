/*
 * canResponse depends only on the stopped flag; pausing alone leaves it true.
 */
package kd.bos.ha.http.service.healthcheck;

import kd.bos.instance.Instance;

public class HealthCheckUtils {

    /** False once the monitor has stopped this instance. */
    public static boolean canResponse() {
        return !Instance.isStopped();
    }
}
