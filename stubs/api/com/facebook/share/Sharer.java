// Stand-in for the Facebook SDK (a plain local stand-in for its services):
// the result of a share.
package com.facebook.share;

public interface Sharer {

    class Result {
    }
}
