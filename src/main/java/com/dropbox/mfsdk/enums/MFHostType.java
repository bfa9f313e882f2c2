package com.dropbox.mfsdk.enums;

/**
 * The server environments MF.setEnv chooses from, each with its API host.
 */
public enum MFHostType {
    release("https://api.example"),
    verify_tw("https://verify-tw.example");

    private final String host;

    MFHostType(String host) {
        this.host = host;
    }

    public String host() {
        return host;
    }
}
