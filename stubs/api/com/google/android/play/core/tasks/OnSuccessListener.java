// Stand-in for Play Core (not served on Maven Central; a plain local stand-in):
// told the result of a task that succeeded.
package com.google.android.play.core.tasks;

public interface OnSuccessListener<ResultT> {

    void onSuccess(ResultT result);
}
