// Stand-in for the operation log manager.
package kd.bos.eye.api.oplog;

public class OpLogManager {

    private static final OpLogger LOGGER = new OpLogger();

    public static OpLogger getLogger() {
        return LOGGER;
    }
}
