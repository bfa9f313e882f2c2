// Stand-in for NoHttp (not served on Maven Central): what a queued request reports, on the main
// looper, in the order onStart, onSucceed or onFailed, onFinish.
package com.yanzhenjie.nohttp.rest;

public interface OnResponseListener<T> {

    void onStart(int what);

    /** The server answered, whatever its status (see Response.responseCode). */
    void onSucceed(int what, Response<T> response);

    /** No answer came, even after the retries (code 0, body null). */
    void onFailed(int what, Response<T> response);

    void onFinish(int what);
}
