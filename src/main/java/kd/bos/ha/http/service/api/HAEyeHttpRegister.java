/*
 * Registers HTTP handler factories with EyeInstaller, binding each route to a handler constructor
 * reference. Every route is registered twice, with and without a trailing slash, and both forms
 * point to the same handler. Routes under /goldeye cover service status, pause, reuse, graceful
 * restart and stop. Routes under /external cover the service list and scroll restart. None of
 * these paths is served until register() has run.
 */
package kd.bos.ha.http.service.api;

import kd.bos.eye.httpserver.EyeInstaller;
import kd.bos.ha.http.service.api.external.GetServiceListHandler;
import kd.bos.ha.http.service.api.external.ScrollRestartHandler;

//注册HTTP处理类
public class HAEyeHttpRegister {
    /**
     * Each call passes a constructor reference, so EyeInstaller gets a factory rather than a
     * shared handler object.
     */
    public static void register() {
        EyeInstaller.registyHandler("/goldeye/serviceStatus/", ServiceStatusApiHandler::new);
        EyeInstaller.registyHandler("/goldeye/serviceStatus", ServiceStatusApiHandler::new);
        // The serviceManage and refresh sub-paths use the same ServiceStatusApiHandler as the base
        // serviceStatus route.
        EyeInstaller.registyHandler("/goldeye/serviceStatus/serviceManage/", ServiceStatusApiHandler::new);
        EyeInstaller.registyHandler("/goldeye/serviceStatus/serviceManage", ServiceStatusApiHandler::new);
        EyeInstaller.registyHandler("/goldeye/serviceStatus/refresh/", ServiceStatusApiHandler::new);
        EyeInstaller.registyHandler("/goldeye/serviceStatus/refresh", ServiceStatusApiHandler::new);
        EyeInstaller.registyHandler("/goldeye/pauseService/", PauseServiceHandler::new);
        EyeInstaller.registyHandler("/goldeye/pauseService", PauseServiceHandler::new);
        EyeInstaller.registyHandler("/goldeye/serviceReuse/", ReuseServiceApiHandler::new);
        EyeInstaller.registyHandler("/goldeye/serviceReuse", ReuseServiceApiHandler::new);
        EyeInstaller.registyHandler("/goldeye/gracefulRestart/", GracefulRestartHandler::new);
        EyeInstaller.registyHandler("/goldeye/gracefulRestart", GracefulRestartHandler::new);
        // The singleRestart sub-path also goes to GracefulRestartHandler, the same handler as the
        // base gracefulRestart route.
        EyeInstaller.registyHandler("/goldeye/gracefulRestart/singleRestart/", GracefulRestartHandler::new);
        EyeInstaller.registyHandler("/goldeye/gracefulRestart/singleRestart", GracefulRestartHandler::new);
        EyeInstaller.registyHandler("/goldeye/serviceStop/", StopServiceApiHandler::new);
        EyeInstaller.registyHandler("/goldeye/serviceStop", StopServiceApiHandler::new);
        // 对外接口
        EyeInstaller.registyHandler("/external/getServiceList/", GetServiceListHandler::new);
        // The external routes come from the external package and follow the same double
        // registration as the routes above.
        EyeInstaller.registyHandler("/external/getServiceList", GetServiceListHandler::new);
        EyeInstaller.registyHandler("/external/scrollRestart/", ScrollRestartHandler::new);
        EyeInstaller.registyHandler("/external/scrollRestart", ScrollRestartHandler::new);
    }

}
