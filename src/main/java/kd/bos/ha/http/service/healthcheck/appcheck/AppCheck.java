/*
 * Says which apps this instance serves and whether it can serve a given one; getOneOfInstanceId
 * throws rather than returning null when it cannot.
 */
package kd.bos.ha.http.service.healthcheck.appcheck;

import java.util.Arrays;
import java.util.List;

import kd.bos.ha.http.service.healthcheck.HealthCheckUtils;
import kd.bos.instance.Instance;

public class AppCheck {

    /** In app-split mode the ids in registedAppIds, else bos. */
    public static List<String> getAppIds() {
        if (!Instance.isAppSplit()) {
            return List.of("bos");
        }
        String appIds = System.getProperty("registedAppIds");
        // The comma list is split as is, with no trimming: "bos,fi" gives bos and fi, while "bos,
        // fi" gives bos and " fi".
        return appIds == null ? List.of() : Arrays.asList(appIds.split(","));
    }

    /** This instance's id when it serves the app and can respond. */
    public static String getOneOfInstanceId(String appId) {
        // The app ids are read again on each call, so a changed property takes effect at once.
        if (!getAppIds().contains(appId) || !HealthCheckUtils.canResponse()) {
            throw new IllegalStateException("no instance of app " + appId + " can respond");
        }
        return Instance.getInstanceId();
    }
}
