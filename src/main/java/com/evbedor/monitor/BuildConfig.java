package com.evbedor.monitor;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
