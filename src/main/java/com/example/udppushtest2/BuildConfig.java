package com.example.udppushtest2;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
