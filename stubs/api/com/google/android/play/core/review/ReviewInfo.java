// Stand-in for Play Core (not served on Maven Central; a plain local stand-in):
// the permission to show one in-app review.
package com.google.android.play.core.review;

public class ReviewInfo {

    ReviewInfo() {
    }
}
