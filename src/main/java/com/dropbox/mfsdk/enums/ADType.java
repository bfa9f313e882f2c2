package com.dropbox.mfsdk.enums;

/**
 * The kind of ad an ad event is about; cn() is the name reported with the event.
 */
public enum ADType {
    banner,
    interstitial,
    reward;

    public String cn() {
        return name();
    }
}
