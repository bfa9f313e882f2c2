// Stand-in for the Facebook SDK (a plain local stand-in for its services):
// the result of a login or a share, delivered on the main looper.
package com.facebook;

public interface FacebookCallback<RESULT> {

    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
