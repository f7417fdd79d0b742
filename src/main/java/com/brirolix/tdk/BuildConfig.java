package com.brirolix.tdk;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
