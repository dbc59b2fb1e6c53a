/*
 * Health-check endpoint that answers in plain HTML with chosen status codes. handle0 rejects
 * requests carrying proxy headers unless monitor.healthcheck.nginx.enable is set. It then makes
 * sure a RequestContext with a trace id exists, applies an optional accountId, and either answers
 * a getServiceAppId lookup or hands off to innerHandle. innerHandle either probes instances for
 * the given appId (one app, every registered app, or "bos") or reports this node's own state from
 * the memory checker, the paused-by-monitor flag and HealthCheckUtils.canResponse. The caller's
 * RequestContext is restored in finally on every path.
 */
package kd.bos.ha.http.service.healthcheck;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.ha.http.service.healthcheck.appcheck.AppCheck;
import kd.bos.instance.Instance;
import kd.bos.monitor.httpserver.AbstractHttpHandler;
import kd.bos.monitor.util.ExchangeUtils;
import kd.bos.mservice.memory.NodeStatus;
import kd.bos.mservice.memory.StatusReceiver;
import kd.bos.service.lookup.ServiceLookup;
import kd.bos.trace.util.TraceIdUtil;
import kd.bos.util.ConfigurationChangeListener;
import kd.bos.util.ConfigurationUtil;

public class HealthCheckK8SHandler extends AbstractHttpHandler {
    private static final String LIVENESS_STR = "liveness";
    private static final String READINESS_STR = "readiness";
    private static final String OK = " service is living,one of it`s instances is: ";
    private static final String FAIL = " service is not living, exception:  ";
    private static final String healthCheckNginxEnable = "monitor.healthcheck.nginx.enable";
    /**
     * Cached flag. The listener below refreshes it by re-reading the system property and does not
     * use the newValue it is passed.
     */
    private static boolean isHealthCheckNginxEnable = Boolean.getBoolean(healthCheckNginxEnable);

    static {
        ConfigurationUtil.observeChange(healthCheckNginxEnable, new ConfigurationChangeListener() {
            @Override
            public void onChange(Object key, Object newValue) {
                isHealthCheckNginxEnable = Boolean.getBoolean(healthCheckNginxEnable);
            }
        });
    }

    protected void handle0(HttpExchange exchange) throws IOException {
        boolean isNginxRequest = isRequestFromNginx(exchange);
        // Requests with proxy headers get a 403 unless the flag is on; direct requests always go
        // on.
        if (!isHealthCheckNginxEnable && isNginxRequest) {
            writeHtmlWithCode("External request, access denied.", 403, exchange);
            return;
        }
        Map<String, String> params = ExchangeUtils.parseParameters(exchange);
        RequestContext rc = RequestContext.get();
        // Keeps the original context, even when it is null, so that finally can put it back after
        // a new one may have been created.
        RequestContext oldrc  = rc;
        try{
            if( rc == null ){
                rc = RequestContext.create();
            }
            // A trace id is assigned only when the context has none.
            if( rc.getTraceId() == null ){
                rc.setTraceId(TraceIdUtil.createTraceIdString());
            }
            String accountId = params.get("accountId");
            if (accountId != null) {
                rc.setAccountId(accountId);
            }
            // 通过Bos获取指定服务中任意一个服务的appid，这个appid可供未知appid的服务进行心跳调用
            String getserviceid = params.get("getServiceAppId");
            // Answers with the looked-up app id and stops. The id is escaped, and a null id is
            // sent as "null".
            if (getserviceid != null) {
                getserviceid = ServiceLookup.getServiceAppId(getserviceid);
                writeHtml(escapeHtml(getserviceid), exchange);
                return;
            }
            innerHandle(exchange, params);
        }finally{
            RequestContext.set(oldrc);
        }

    }

    /**
     * Without an appId it reports the node's own health; with one it probes remote instances and
     * returns straight after.
     */
    private void innerHandle(HttpExchange exchange, Map<String, String> params) throws IOException {
        String appid = params.get("appId");
        // 指定appid参数
        if (appid != null && appid.length() > 0) {
            try {
                // Comparison is on the trimmed value, so " all " matches. An appId made only of
                // spaces passes the length check and goes to a single lookup.
                if ("all".equals(appid.trim())) {
                    if (Instance.isAppSplit()) {
                        // 应用共存
                        String strAppIds = System.getProperty("registedAppIds");
                        // Successes and failures are collected separately. The error block is
                        // appended only when something follows the tag. For ids "a,b" where b
                        // fails, the output is a's OK line followed by "------ERROR-----b service
                        // is not living..." and the status is still 200.
                        StringBuilder sbSucess = new StringBuilder();
                        String errorTag = "------ERROR-----";
                        StringBuilder sbError = new StringBuilder(errorTag);
                        if (strAppIds != null) {
                            String[] arrayAppids = strAppIds.split(",");
                            for (String id : arrayAppids) {
                                try {
                                    sbSucess.append(OK).append(getInvokeInstanceInfo(id)).append("<br> ");
                                } catch (Exception e) {
                                    sbError.append(escapeHtml(id)).append(FAIL).append(escapeHtml(e.getMessage())).append("<br> ");
                                }
                            }
                            if (sbError.length() > errorTag.length()) {
                                sbSucess.append(sbError);
                            }
                            writeHtml(sbSucess.toString(), exchange);
                        } else {
                            // If registedAppIds is unset, the answer is still 200, only with this
                            // message.
                            writeHtml("No appid was designated from registedAppIds", exchange);
                        }
                    } else {
                        // 应用独享
                        String instanceId = getInvokeInstanceInfo("bos");
                        // Without app split, the probe goes to "bos".
                        writeHtml(OK + instanceId, exchange);
                    }
                } else {
                    String instanceId = getInvokeInstanceInfo(appid);
                    writeHtml(OK + instanceId, exchange);
                }
            } catch (Exception e) {
                // Catches failures from the single-app and "bos" probes and answers 502. In the
                // "all" loop each id's failure is caught inside the loop and does not reach here.
                writeHtmlWithCode(escapeHtml(appid) + FAIL + "<br>" + escapeHtml(e.getMessage()), 502, exchange);
            }
            return;
        }
        // The memory state is checked only when memory.checker.enable is true. QUARANTINE gives
        // 450, STOP gives 451, and any other status falls through to the checks below.
        if (Boolean.getBoolean("memory.checker.enable")) {
            //check memory state
            NodeStatus status = StatusReceiver.getStatus();
            if (status == NodeStatus.QUARANTINE) {
                writeHtmlWithCode("ERROR:service is quarantined", 450, exchange);
                return;
            } else if (status == NodeStatus.STOP) {
                writeHtmlWithCode("ERROR:service is stopped", 451, exchange);
                return;
            }
        }
        // canResponse is computed before the pause check, but a paused node is reported as paused
        // whatever it returns.
        boolean canResponse = HealthCheckUtils.canResponse();
        //自身检查逻辑
        String checktype = params.get("checktype");
        // While paused, a liveness probe gets 200 so the pod is not restarted. A readiness probe,
        // or a request with no checktype, gets 421.
        if (Instance.isPausedServiceByMonitor()) {
            if (LIVENESS_STR.equals(checktype)) {
                writeHtml("service is Paused by monitor,but pod not need to restart:", exchange);
            } else {
                writeHtmlWithCode("ERROR:service is Paused", 421, exchange);
            }
        } else if (!canResponse) {
            writeHtmlWithCode("ERROR:service is ", 421, exchange);
        }
        else {
            // 返回canResponse { canResponse=true/false }
            writeHtml("canResponse:" + canResponse, exchange);
        }
    }

    /**
     * Any one of the three forwarding headers is enough to treat the request as coming through
     * nginx.
     */
    private boolean isRequestFromNginx(HttpExchange httpExchange) {
        Headers requestHeaders = httpExchange.getRequestHeaders();
        if (requestHeaders.containsKey("X-NginX-Proxy")
                || requestHeaders.containsKey("X-Forwarded-For")
                || requestHeaders.containsKey("X-Real-IP")) {
            return true;
        }
        return false;

    }

    /**
     * Times the AppCheck lookup and returns the escaped instance id with the elapsed milliseconds
     * and the requested id. Lookup exceptions propagate to innerHandle, which reports them.
     */
    private String getInvokeInstanceInfo(String id) {
        long start = System.currentTimeMillis();
        String instanceId = AppCheck.getOneOfInstanceId(id);
        return escapeHtml(instanceId) + ", cost " + (System.currentTimeMillis() - start) + "ms,request AppId is " + escapeHtml(id);
    }

    /**
     * Escapes the five HTML-special characters, so "<a&b>" becomes "&lt;a&amp;b&gt;". A null input
     * gives the literal "null", so messages never fail on null.
     */
    private static String escapeHtml(String s) {
        if (s == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '&': sb.append("&amp;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    @Override
    protected void writeHtml(String content, HttpExchange exchange) throws IOException {
        writeHtmlWithCode(content, 200, exchange);
    }

    /**
     * Sends the byte length of the UTF-8 body as the content length and then closes the exchange,
     * so each request gets exactly one response.
     */
    private void writeHtmlWithCode(String content, int code, HttpExchange exchange) throws IOException {
        byte[] bytes = content.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
        exchange.sendResponseHeaders(code, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

}
