// Stand-in for Play Core (not served on Maven Central; a plain local stand-in):
// told when a task is complete.
package com.google.android.play.core.tasks;

public interface OnCompleteListener<ResultT> {

    void onComplete(Task<ResultT> task);
}
