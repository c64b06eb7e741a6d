package com.galbevel.gamm.sdk;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
