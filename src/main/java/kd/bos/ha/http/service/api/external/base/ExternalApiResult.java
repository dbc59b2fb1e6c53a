/*
 * error never carries data, and success always uses code 200 with message "success", so callers
 * tell outcomes apart by code.
 */
package kd.bos.ha.http.service.api.external.base;

/** The external API's JSON reply: {code, message, data}. */
public record ExternalApiResult(int code, String message, Object data) {

    public static ExternalApiResult error(int code, String message) {
        return new ExternalApiResult(code, message, null);
    }

    public static ExternalApiResult success(Object data) {
        return new ExternalApiResult(200, "success", data);
    }
}
