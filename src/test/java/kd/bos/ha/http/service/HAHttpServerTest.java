/*
 * Drives the whole server over real HTTP. The server starts once on a free port with the monitor
 * account set as system properties, and each test begins from a restarted instance. Tests change
 * JVM-wide state: system properties, instance flags, the memory status and the failed-login count.
 * Not all of it is reset, so what one test leaves can reach another. Helpers build GET and POST
 * requests against the bound port.
 */
package kd.bos.ha.http.service;

import com.sun.net.httpserver.HttpServer;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;

import kd.bos.instance.Instance;
import kd.bos.mservice.memory.NodeStatus;
import kd.bos.mservice.memory.StatusReceiver;
import kd.bos.util.ConfigurationUtil;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class HAHttpServerTest {

    /**
     * HTTP/1.1 is forced because the JDK client defaults to HTTP/2 and would try an upgrade on
     * plain http.
     */
    private static final HttpClient CLIENT = HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1).build();

    private static HttpServer server;

    @BeforeAll
    static void startServer() throws Exception {
        // externalApi signs in as this user, and auth() must be given this password for a call to
        // succeed.
        System.setProperty("monitor.user", "admin");
        System.setProperty("monitor.password", "secret");
        // Port 0 asks the system for a free port; request() reads the bound one back from server.
        server = HAHttpServer.start(0);
    }

    @AfterAll
    static void stopServer() {
        server.stop(0);
    }

    @BeforeEach
    void restartInstance() {
        // Clears pause and stop and sets a new start time, so each test starts from a serving
        // instance.
        Instance.restart();
    }

    @Test
    void healthCheck() throws Exception {
        // Readiness answers with a body naming canResponse; liveness stays 200 while paused.
        assertEquals("canResponse:true", get("/healthcheck?checktype=readiness").body());
        assertEquals(200, get("/healthcheck?checktype=liveness").statusCode());
        Instance.setPausedServiceByMonitor(true);
        assertEquals(421, get("/healthcheck?checktype=readiness").statusCode());
        assertEquals(200, get("/healthcheck?checktype=liveness").statusCode());
        // Restarting first clears the pause, so the next check sees the stop alone.
        Instance.restart();
        Instance.stop();
        assertEquals(421, get("/healthcheck?checktype=readiness").statusCode());
        Instance.restart();

        // In app-split mode the appId parameter is checked against registedAppIds: listed bos
        // gives 200, unlisted hr gives 502.
        System.setProperty("appSplit", "true");
        System.setProperty("registedAppIds", "bos,fi");
        assertEquals(200, get("/healthcheck?appId=bos").statusCode());
        assertEquals(502, get("/healthcheck?appId=hr").statusCode());
        System.clearProperty("appSplit");
        // getServiceAppId answers with the app id configured for the named service as the whole
        // body.
        System.setProperty("service.gl.appId", "fi");
        assertEquals("fi", get("/healthcheck?getServiceAppId=gl").body());

        // A request carrying X-Forwarded-For is refused with 403 until
        // monitor.healthcheck.nginx.enable is pushed as true.
        HttpRequest.Builder fromNginx = request("/healthcheck").header("X-Forwarded-For", "10.0.0.1");
        assertEquals(403, send(fromNginx).statusCode());
        ConfigurationUtil.push("monitor.healthcheck.nginx.enable", "true");
        assertEquals(200, send(fromNginx).statusCode());

        // With the memory checker enabled the healthcheck follows StatusReceiver: QUARANTINE gives
        // 450 and STOP gives 451. NORMAL and the flag are restored so later tests are unaffected.
        System.setProperty("memory.checker.enable", "true");
        StatusReceiver.setStatus(NodeStatus.QUARANTINE);
        assertEquals(450, get("/healthcheck").statusCode());
        StatusReceiver.setStatus(NodeStatus.STOP);
        assertEquals(451, get("/healthcheck").statusCode());
        StatusReceiver.setStatus(NodeStatus.NORMAL);
        System.clearProperty("memory.checker.enable");
    }

    @Test
    void internalRoutes() throws Exception {
        String instanceId = Instance.getInstanceId();
        // The first serviceStatus call builds and caches the list, which holds this instance's id.
        assertTrue(get("/goldeye/serviceStatus").body().contains(instanceId));
        assertTrue(get("/goldeye/serviceStop/").body().contains("\"canResponse\":false"));
        assertEquals(421, get("/healthcheck?checktype=readiness").statusCode());
        // Without refresh the cached list still names the instance after the stop; refresh
        // rebuilds it, and it now holds an error entry.
        assertTrue(get("/goldeye/serviceStatus").body().contains(instanceId));
        assertTrue(get("/goldeye/serviceStatus/refresh/").body().contains("\"error\""));
        // The restart undoes the stop before the pause checks that follow.
        Instance.restart();

        // A paused instance fails readiness too, and serviceManage reports the flag live.
        assertTrue(get("/goldeye/pauseService").body().contains("\"paused\":true"));
        assertEquals(421, get("/healthcheck?checktype=readiness").statusCode());
        assertTrue(get("/goldeye/serviceStatus/serviceManage").body().contains("\"paused\":true"));
        get("/goldeye/serviceReuse");
        assertEquals(200, get("/healthcheck?checktype=readiness").statusCode());

        // The start time is in milliseconds, so the 5 ms sleep keeps the new value from equalling
        // the old one.
        long startTime = Instance.getStartTime();
        Thread.sleep(5);
        // The state in the reply is read after the restart, so paused is already false.
        assertTrue(get("/goldeye/gracefulRestart").body().contains("\"paused\":false"));
        assertNotEquals(startTime, Instance.getStartTime());
        // The id comes from the JVM's runtime name, which can hold characters such as @, so it is
        // URL-encoded to reach the handler intact.
        assertEquals(200, get("/goldeye/gracefulRestart/singleRestart?instanceId=" + URLEncoder.encode(instanceId, StandardCharsets.UTF_8)).statusCode());
        // Any other id is refused with 400, and the body echoes the id given.
        HttpResponse<String> wrongId = get("/goldeye/gracefulRestart/singleRestart?instanceId=other");
        assertEquals(400, wrongId.statusCode());
        assertTrue(wrongId.body().contains("other"));
    }

    @Test
    void externalApi() throws Exception {
        // A successful external call comes back with HTTP status 202 while the JSON code is 200.
        HttpResponse<String> list = post("/external/getServiceList", auth("secret"));
        assertEquals(202, list.statusCode());
        assertTrue(list.body().contains("\"code\":200") && list.body().contains(Instance.getInstanceId()));
        long startTime = Instance.getStartTime();
        Thread.sleep(5);
        // scrollRestart must change the start time just as gracefulRestart does.
        assertTrue(post("/external/scrollRestart/", auth("secret")).body().contains("\"code\":200"));
        assertNotEquals(startTime, Instance.getStartTime());

        // Failures are reported in the JSON code: a body without auth gives 422, and unparseable
        // JSON gives 400.
        assertTrue(post("/external/getServiceList", "{}").body().contains("\"code\":422"));
        assertTrue(post("/external/getServiceList", auth("")).body().contains("auth message is null"));
        assertTrue(post("/external/getServiceList", "{auth").body().contains("\"code\":400"));
        // Four wrong passwords each report bad credentials. The fifth locks the account, and after
        // that even the right password gets code 403.
        for (int i = 1; i < 5; i++) {
            assertTrue(post("/external/getServiceList", auth("wrong")).body().contains("username or password is incorrect"));
        }
        assertTrue(post("/external/getServiceList", auth("wrong")).body().contains("reached 5 times, and the account is locked. Please try again in 30min"));
        assertTrue(post("/external/getServiceList", auth("secret")).body().contains("\"code\":403"));
    }

    private static String auth(String password) {
        // The JSON is built by concatenation, so the password must not hold quotes or backslashes.
        return "{\"auth\": {\"username\": \"admin\", \"password\": \"" + password + "\"}}";
    }

    private static HttpRequest.Builder request(String path) {
        // Uses the port the server actually bound, since it started on port 0.
        return HttpRequest.newBuilder(URI.create("http://localhost:" + server.getAddress().getPort() + path));
    }

    private static HttpResponse<String> send(HttpRequest.Builder request) throws Exception {
        return CLIENT.send(request.build(), HttpResponse.BodyHandlers.ofString());
    }

    private static HttpResponse<String> get(String path) throws Exception {
        return send(request(path));
    }

    private static HttpResponse<String> post(String path, String body) throws Exception {
        // BodyPublishers.ofString sends the body as UTF-8; no Content-Type header is set.
        return send(request(path).POST(HttpRequest.BodyPublishers.ofString(body)));
    }
}
