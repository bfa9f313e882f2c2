package com.dropbox.mfsdk;

import com.dropbox.mfsdk.base.MF;

import util.LogUtil;

/**
 * The SDK a game calls, for the Google Play channel. It has no Samsung or One Store store, so
 * their purchase recovery only logs that the channel is absent.
 */
public class MFSdk extends MF {
    private static final String TAG = MFSdk.class.getSimpleName();
    private static MFSdk instance;

    public static synchronized MFSdk getInstance() {
        if (instance == null) {
            instance = new MFSdk();
        }
        return instance;
    }

    @Override
    public void requestSamSungPurchases() {
        LogUtil.info(TAG, "No Samsung store in the Google Play channel");
    }

    @Override
    public void loopRequestOneStorePurchases() {
        LogUtil.info(TAG, "No One Store in the Google Play channel");
    }
}
