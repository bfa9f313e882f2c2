package com.dropbox.mfsdk.myinterface;

import android.app.Activity;

public interface ILoginCancelListener {
    /**
     * The player left the login page with back; activity is that page.
     */
    void onCancel(Activity activity);
}
