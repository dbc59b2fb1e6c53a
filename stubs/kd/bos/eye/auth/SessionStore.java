// Stand-in for the monitor's session store, holding one in-memory cache.
package kd.bos.eye.auth;

import kd.bos.cache.DistributeSessionableCache;

public class SessionStore {

    private static final SessionStore INSTANCE = new SessionStore();

    private final DistributeSessionableCache cache = new DistributeSessionableCache();

    public static SessionStore get() {
        return INSTANCE;
    }

    public DistributeSessionableCache getCache() {
        return cache;
    }
}
