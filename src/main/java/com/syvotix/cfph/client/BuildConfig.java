package com.syvotix.cfph.client;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
