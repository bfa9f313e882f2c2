/*
 * Callback that receives one reported event as a single string.
 */
package com.dropbox.mfsdk.myinterface;

public interface IMFReportEventListener {
    void onEvent(String event);
}
