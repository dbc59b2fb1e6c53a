// Stand-in for the platform's request context: one per thread.
package kd.bos.context;

public class RequestContext {

    private static final ThreadLocal<RequestContext> CURRENT = new ThreadLocal<>();

    private String traceId;

    private String accountId;

    public static RequestContext get() {
        return CURRENT.get();
    }

    /** A new context, made current. */
    public static RequestContext create() {
        RequestContext rc = new RequestContext();
        CURRENT.set(rc);
        return rc;
    }

    public static void set(RequestContext rc) {
        CURRENT.set(rc);
    }

    public String getTraceId() {
        return traceId;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }
}
