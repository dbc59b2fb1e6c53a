// Stand-in for the operation log writer: the table is not here, each entry is one log line.
package kd.bos.eye.api.oplog;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class OpLogger {

    private static final Log log = LogFactory.getLog(OpLogger.class);

    public void opLog(OpLogEntity entity) {
        log.info("oplog " + entity);
    }
}
