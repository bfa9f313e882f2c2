package com.dropbox.mfsdk.myinterface;

import java.util.List;

public interface OnCheckPackageListener {
    /**
     * installedPackages: those of the server's package list that are installed.
     */
    void onSuccess(List<String> installedPackages);

    void onFailure(String message);
}
