package com.dropbox.mfsdk.myinterface;

public interface IAutoLoginListener {
    /**
     * The stored token was missing or the server refused it.
     */
    void onError();
}
