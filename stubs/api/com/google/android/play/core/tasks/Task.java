// Stand-in for Play Core (not served on Maven Central; a plain local stand-in):
// the result of a Play Core call. The stand-ins finish their work before they hand the task
// back, so a task is complete from the start; each listener is called on the main looper.
package com.google.android.play.core.tasks;

import android.os.Handler;
import android.os.Looper;

public class Task<ResultT> {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ResultT result;

    private Task(ResultT result) {
        this.result = result;
    }

    /** A task finished with this result. */
    public static <ResultT> Task<ResultT> forResult(ResultT result) {
        return new Task<>(result);
    }

    public ResultT getResult() {
        return result;
    }

    public Task<ResultT> addOnCompleteListener(final OnCompleteListener<ResultT> listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(Task.this);
            }
        });
        return this;
    }

    public Task<ResultT> addOnSuccessListener(final OnSuccessListener<? super ResultT> listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSuccess(result);
            }
        });
        return this;
    }
}
