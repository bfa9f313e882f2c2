package com.dropbox.mfsdk.myinterface;

public interface OnEvaluationDialogClickListener {
    void onEvaluat(float rating);

    void onCancel();

    /**
     * Rating is switched off by the server.
     */
    void onUnopened();
}
