/*
 * Base HTTP handler for external JSON POST endpoints. handle parses the body into paramMap and
 * requires an auth object holding a username and password. It authenticates the user, checks
 * permission for the request path and only then calls the subclass's handle0. Every rejection or
 * failure is sent through writeJson as an ExternalApiResult that carries its own code, while the
 * HTTP status stays 202. paramMap is set per request, so getParamMap and opLog read the body of
 * the request being handled and work only after handle has parsed it.
 */
package kd.bos.ha.http.service.api.external.base;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.Map;

import kd.bos.cache.DistributeSessionableCache;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.encrypt.Encrypters;
import kd.bos.eye.api.oplog.OpLogEntity;
import kd.bos.eye.api.oplog.OpLogManager;
import kd.bos.eye.api.oplog.OpLogUtil;
import kd.bos.eye.api.oplog.OpLogger;
import kd.bos.eye.api.oplog.OpType;
import kd.bos.eye.auth.EyeAuther;
import kd.bos.eye.auth.PageAuthChecker;
import kd.bos.eye.auth.SessionStore;
import kd.bos.eye.proxy.EyeProxyHandler;
import kd.bos.eye.util.ExchangeVueUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.JSONUtils;
import kd.bos.util.StringUtils;

public abstract class AbstractExternalHttpHandler implements HttpHandler {

    private static final Log log = LogFactory.getLog(AbstractExternalHttpHandler.class);

    private static final String PROXY_HEADER_KEY = EyeProxyHandler.PROXY_HEADER_KEY;

    private static final String PROXY_HEADER_VALUE = EyeProxyHandler.PROXY_HEADER_VALUE;

    /**
     * System property names for the optional externally configured account, which checkAuthByMC
     * compares against.
     */
    private static final String EXTERNAL_USER = "monitor.external.account.user";

    private static final String EXTERNAL_PD = "monitor.external.account.pd";

    private static final String AUTH_KEY = "auth";

    private static final OpLogger OPLOGGER = OpLogManager.getLogger();

    /**
     * Holds the parsed request body and stays null until handle has run.
     */
    private Map<String, Object> paramMap;

    /**
     * Subclass work, reached only after every authentication and permission check passes; any
     * exception it throws becomes a 500 result in handle.
     */
    protected abstract void handle0(HttpExchange httpExchange) throws IOException;

    public Map<String, Object> getParamMap() {
        return this.paramMap;
    }

    /**
     * Returns a new one-entry map holding EyeProxyHandler's proxy header key and value.
     */
    protected Map getProxyHeaderMap() {
        Map<String, String> proxyHeader = new HashMap<>(1);
        proxyHeader.put(PROXY_HEADER_KEY, PROXY_HEADER_VALUE);
        return proxyHeader;
    }

    @Override
    public void handle(HttpExchange httpExchange) throws IOException {
        // 1. 解析参数并判断是否有 auth 字段
        try {
            // A parse failure throws IOException, which the catch below turns into a 400 result.
            paramMap = ExchangeVueUtils.parseJsonFromPost(httpExchange, HashMap.class);
            if (!paramMap.containsKey(AUTH_KEY)) {
                writeJson(ExternalApiResult.error(422, "The server is unable to process the request due to missing or invalid required parameters"), httpExchange);
                return;
            }
            Map<String, String> auth = (Map<String, String>) paramMap.get(AUTH_KEY);
            final String userName = auth.get("username");
            final String passwd = auth.get("password");
            if (StringUtils.isEmpty(userName) || StringUtils.isEmpty(passwd)) {
                log.error("auth message is null, access denied");
                writeJson(ExternalApiResult.error(403, "auth message is null, access denied"), httpExchange);
                return;
            }
            // 2. 校验登陆用户是否合法
            // 2.1 可选：校验系统配置的外部账号
            if (Boolean.getBoolean("monitor.external.auth.bymc") && !checkAuthByMC(userName, passwd)) {
                writeJson(ExternalApiResult.error(403, "The username or password is incorrect, access denied"), httpExchange);
                return;
            }
            // 2.2 自研账号校验
            if (!EyeAuther.checkUser(userName, Encrypters.decode(passwd)) || EyeAuther.isLocked(userName)) {
                // 2.3 如果超出输错密码最大次数则锁定, 否则返回账号或者密码错误
                int errorTimes = getErrorTimes(userName);
                // errorTimes is read from the session cache only for the lock message. An account
                // that is not forbidden gets the generic message, which does not say whether the
                // username or the password was wrong.
                boolean forbidden = EyeAuther.isForbidden(userName);
                if (forbidden) {
                    writeJson(ExternalApiResult.error(403, String.format("User: %s login errors have reached %s times, and the account is locked. Please try again in %s", userName, errorTimes, getLockTimeDescription())), httpExchange);
                    return;
                }
                writeJson(ExternalApiResult.error(403, "The username or password is incorrect, access denied"), httpExchange);
                return;
            }
            // The account named by the system property monitor.user is exempt from the
            // password-expiry check.
            if (!System.getProperty("monitor.user").equals(userName) && EyeAuther.isExpirePassword(userName)) {
                writeJson(ExternalApiResult.error(403, "User password has expired"), httpExchange);
                return;
            }
            // 3. 判断用户是否拥有权限
            if (!EyeAuther.checkPermission("", userName, httpExchange.getRequestURI().getPath(), PageAuthChecker.getPageSource(httpExchange))) {
                writeJson(ExternalApiResult.error(403, ResManager.loadKDString("当前用户没有此操作的权限，请联系管理员在Monitor平台上为当前用户分配操作权限", "AbstractExternalHttpHandler_0", "bos-ha")), httpExchange);
                return;
            }
        } catch (IOException e) {
            // Only IOException is mapped to a 400 here.
            writeJson(ExternalApiResult.error(400, "Parameter parsing error"), httpExchange);
            return;
        }
        //4. 执行相应具体请求
        try {
            // handle0 runs outside the first try, so its exceptions reach the 500 branch instead
            // of the 400 one.
            handle0(httpExchange);
        } catch (Exception e) {
            log.error("Monitor对外接口异常: " + httpExchange.getRequestURI().getPath(), e);
            final String errorMessage = e.getMessage();
            // Uses the exception's message when it has one, otherwise a fixed fallback text.
            writeJson(ExternalApiResult.error(500, StringUtils.isNotEmpty(errorMessage) ? errorMessage : "An unknown exception occurred"), httpExchange);
        }
    }

    /**
     * Writes an operation-log entry with a new id from DB.genLongId for T_MONITOR_OPLOG, the
     * username from the current request's auth map, the current time and the remote host. It
     * depends on paramMap from the request being handled.
     */
    protected void opLog(HttpExchange exchange, OpType opType, String opObject, String description) {
        OpLogEntity opLogEntity = new OpLogEntity();
        opLogEntity.setId(DB.genLongId("T_MONITOR_OPLOG"));
        Map<String, String> auth = (Map<String, String>) paramMap.get(AUTH_KEY);
        String userName = auth.get("username");
        opLogEntity.setUserName(userName);
        opLogEntity.setOpTime(LocalDateTime.now());
        opLogEntity.setClientIp(OpLogUtil.getRemoteHost(exchange));
        opLogEntity.setOpType(opType.getTypeDescription());
        opLogEntity.setOpObject(opObject);
        opLogEntity.setDescription(description);
        OPLOGGER.opLog(opLogEntity);
    }

    /**
     * Fails unless both properties are set. The configured value and the request password are each
     * run through Encrypters.decode before comparing, so both are expected in encoded form.
     */
    private boolean checkAuthByMC(String userName, String passwd) {
        String user = System.getProperty(EXTERNAL_USER);
        String pd = System.getProperty(EXTERNAL_PD);
        if (StringUtils.isEmpty(user) || StringUtils.isEmpty(pd)) {
            return false;
        }
        final String decode = Encrypters.decode(pd);
        return user.equals(userName) && decode.equals(Encrypters.decode(passwd));
    }

    /**
     * Reads the failed-login count, stored as a string in the session cache under
     * "monitor-forbidden-account-<user>". A missing or empty value counts as 0.
     */
    private int getErrorTimes(String userName) {
        DistributeSessionableCache cache = SessionStore.get().getCache();
        String key = "monitor-forbidden-account-" + userName;
        String oldNum = (String) cache.get(key, userName);
        if (StringUtils.isEmpty(oldNum)) {
            // 返回登录失败次数
            return 0;
        }
        return Integer.parseInt(oldNum);
    }

    /**
     * Integer division to minutes: the default 1800s gives "30min" and 150s gives "2min". Any
     * value under 120s stays in seconds, so 90s gives "90s".
     */
    private String getLockTimeDescription() {
        int lockSeconds = Integer.getInteger("monitor.account.lock.time", 1800);
        int minute = lockSeconds / 60;
        if (minute > 1) {
            return minute + "min";
        }
        return lockSeconds + "s";
    }

    /**
     * The HTTP status is always 202, and the real outcome is the code inside the result. The
     * exchange is closed afterwards, so each request may be answered only once.
     */
    protected void writeJson(ExternalApiResult result, HttpExchange exchange) throws IOException {
        String json = JSONUtils.toString(result);
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(202, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

}
