/*
 * Outcome of a share: success, cancel by the player, or failure with a message.
 */
package com.dropbox.mfsdk.myinterface;

public interface ShareCallback {
    void onSuccess();

    void onCancel();

    void onFailure(String message);
}
