/*
 * Restarts this instance through GracefulRestartHandler.restart, writes a RESTART entry to the
 * operation log, and then replies success with a one-element list holding its id.
 */
package kd.bos.ha.http.service.api.external;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.List;

import kd.bos.eye.api.oplog.OpType;
import kd.bos.ha.http.service.api.GracefulRestartHandler;
import kd.bos.ha.http.service.api.external.base.AbstractExternalHttpHandler;
import kd.bos.ha.http.service.api.external.base.ExternalApiResult;
import kd.bos.instance.Instance;

/** Rolling restart of every instance (here, this one) through the graceful restart. */
public class ScrollRestartHandler extends AbstractExternalHttpHandler {

    @Override
    protected void handle0(HttpExchange httpExchange) throws IOException {
        // Unlike GracefulRestartHandler, this takes no instanceId parameter and checks none; the
        // id is read before the restart.
        String instanceId = Instance.getInstanceId();
        GracefulRestartHandler.restart();
        opLog(httpExchange, OpType.RESTART, instanceId, "rolling restart");
        writeJson(ExternalApiResult.success(List.of(instanceId)), httpExchange);
    }
}
