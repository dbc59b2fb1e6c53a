/*
 * Builds the service list afresh on every call, bypassing ServiceStatusApiHandler's cache, and
 * returns it wrapped in a success result whose code is 200.
 */
package kd.bos.ha.http.service.api.external;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;

import kd.bos.ha.http.service.api.ServiceStatusApiHandler;
import kd.bos.ha.http.service.api.external.base.AbstractExternalHttpHandler;
import kd.bos.ha.http.service.api.external.base.ExternalApiResult;

public class GetServiceListHandler extends AbstractExternalHttpHandler {

    @Override
    protected void handle0(HttpExchange httpExchange) throws IOException {
        writeJson(ExternalApiResult.success(ServiceStatusApiHandler.takeServiceList()), httpExchange);
    }
}
