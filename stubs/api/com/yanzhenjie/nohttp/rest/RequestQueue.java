// Stand-in for NoHttp (not served on Maven Central): a queue that runs requests on a fixed number
// of worker threads, first come first served, and reports each one to its listener on the main
// looper. A canceled request reports nothing more, even when its answer is already in.
package com.yanzhenjie.nohttp.rest;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class RequestQueue {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ThreadPoolExecutor workers;
    private final List<Request<?>> waiting = new ArrayList<>();
    private final List<Request<?>> running = new ArrayList<>();

    public RequestQueue(int threadPoolSize) {
        int size = Math.max(1, threadPoolSize);
        // Idle workers end after a while, so queues that are dropped leave no threads behind.
        workers = new ThreadPoolExecutor(size, size, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), runnable -> {
            Thread thread = new Thread(runnable, "NoHttp-worker");
            thread.setDaemon(true);
            return thread;
        });
        workers.allowCoreThreadTimeOut(true);
    }

    public <T> void add(final int what, final Request<T> request, final OnResponseListener<T> listener) {
        synchronized (this) {
            waiting.add(request);
        }
        workers.execute(() -> {
            synchronized (this) {
                if (!waiting.remove(request)) {
                    return;
                }
                running.add(request);
            }
            post(request, () -> listener.onStart(what));
            Response<T> response = request.execute();
            post(request, () -> {
                if (response.responseCode() > 0) {
                    listener.onSucceed(what, response);
                } else {
                    listener.onFailed(what, response);
                }
            });
            // A request counts as unfinished, and can be canceled, until its onFinish is delivered.
            mainHandler.post(() -> {
                synchronized (this) {
                    running.remove(request);
                }
                if (!request.isCanceled()) {
                    listener.onFinish(what);
                }
            });
        });
    }

    private void post(final Request<?> request, final Runnable callback) {
        mainHandler.post(() -> {
            if (!request.isCanceled()) {
                callback.run();
            }
        });
    }

    /** Requests added and not yet started. */
    public synchronized int unStartSize() {
        return waiting.size();
    }

    /** Requests started and not yet finished. */
    public synchronized int unFinishSize() {
        return running.size();
    }

    /** Cancels every waiting and running request of this queue. */
    public synchronized void cancelAll() {
        for (Request<?> request : waiting) {
            request.cancel();
        }
        for (Request<?> request : running) {
            request.cancel();
        }
        waiting.clear();
        running.clear();
    }
}
