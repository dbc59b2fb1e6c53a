// Stand-in for the sign-in service: one account, monitor.user / monitor.password; five failures lock it.
package kd.bos.eye.auth;

import kd.bos.cache.DistributeSessionableCache;

public class EyeAuther {

    private static final int MAX_ERROR_TIMES = 5;

    private static final String FORBIDDEN_KEY = "monitor-forbidden-account-";

    /** A failure adds one to the count kept as a string under monitor-forbidden-account-<user>. */
    public static boolean checkUser(String userName, String password) {
        if (userName.equals(System.getProperty("monitor.user")) && password.equals(System.getProperty("monitor.password"))) {
            return true;
        }
        SessionStore.get().getCache().put(FORBIDDEN_KEY + userName, userName, String.valueOf(getErrorTimes(userName) + 1));
        return false;
    }

    public static boolean isLocked(String userName) {
        return getErrorTimes(userName) >= MAX_ERROR_TIMES;
    }

    public static boolean isForbidden(String userName) {
        return isLocked(userName);
    }

    public static boolean isExpirePassword(String userName) {
        return false;
    }

    /** The one account may call every path. */
    public static boolean checkPermission(String appId, String userName, String path, String pageSource) {
        return true;
    }

    private static int getErrorTimes(String userName) {
        DistributeSessionableCache cache = SessionStore.get().getCache();
        Object errorTimes = cache.get(FORBIDDEN_KEY + userName, userName);
        return errorTimes == null ? 0 : Integer.parseInt((String) errorTimes);
    }
}
