// Stand-in for the Facebook SDK (a plain local stand-in for its services):
// an error of a Facebook call.
package com.facebook;

public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
