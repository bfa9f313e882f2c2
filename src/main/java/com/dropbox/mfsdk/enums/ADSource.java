package com.dropbox.mfsdk.enums;

/**
 * The ad network an ad event comes from; cn() is the name reported with the event.
 */
public enum ADSource {
    admob,
    facebook,
    unity;

    public String cn() {
        return name();
    }
}
