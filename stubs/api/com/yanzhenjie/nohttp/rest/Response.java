// Stand-in for NoHttp (not served on Maven Central): the outcome of one request.
package com.yanzhenjie.nohttp.rest;

public class Response<T> {

    private final int code;
    private final T result;

    Response(int code, T result) {
        this.code = code;
        this.result = result;
    }

    /** The body as the request parsed it; null when no answer came. */
    public T get() {
        return result;
    }

    /** The HTTP status, or 0 when no answer came. */
    public int responseCode() {
        return code;
    }
}
