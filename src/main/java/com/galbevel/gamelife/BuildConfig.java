package com.galbevel.gamelife;

public final class BuildConfig {
    public final static boolean DEBUG = Boolean.parseBoolean(null);
}
