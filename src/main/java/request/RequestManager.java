/*
 * Holds one process-wide request queue with three worker threads, created lazily on the first
 * getInstance call, to which callers submit requests. isIdle reports whether that queue has
 * nothing pending or running, and the response listeners use it to decide when to hide the
 * progress dialog.
 */
package request;

import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.RequestQueue;

public class RequestManager {

    private RequestQueue queue;
    private static RequestManager instance;

    private RequestManager() {
        queue = NoHttp.newRequestQueue(3);
    }

    public static RequestManager getInstance() {
        synchronized (RequestManager.class) {
            if (instance == null) {
                synchronized (RequestManager.class) {
                    if (instance == null) {
                        instance = new RequestManager();
                    }
                }
            }
            return instance;
        }
    }

    public boolean isIdle() {
        return (queue.unFinishSize() == 0 && queue.unStartSize() == 0);
    }

    public <T> void addRequest(int what, Request<T> request, OnResponseListener callback) {
        queue.add(what, request, callback);
    }
}
