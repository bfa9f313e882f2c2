// Stand-in for Play Core (not served on Maven Central; a plain local stand-in):
// the in-app review. There is no store to rate in, so launching the flow records it in the
// public list launched, prints it and completes.
package com.google.android.play.core.review;

import android.app.Activity;

import com.google.android.play.core.tasks.Task;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ReviewManager {

    /** The activities each review flow was launched from, in order. */
    public static final List<String> launched = new CopyOnWriteArrayList<>();

    ReviewManager() {
    }

    public Task<ReviewInfo> requestReviewFlow() {
        return Task.forResult(new ReviewInfo());
    }

    public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
        launched.add(activity.getClass().getName());
        System.out.println("In-app review stand-in: review flow shown over " + activity.getClass().getSimpleName());
        return Task.forResult(null);
    }
}
