// Stand-in for the monitor's proxy: the header that marks a proxied request.
package kd.bos.eye.proxy;

public class EyeProxyHandler {

    public static final String PROXY_HEADER_KEY = "X-Eye-Proxy";

    public static final String PROXY_HEADER_VALUE = "true";
}
