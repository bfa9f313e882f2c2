package com.dropbox.mfsdk.enums;

/**
 * The community pages MF.openGroupPage opens.
 */
public enum GroupType {
    discord,
    facebook
}
