package com.km.pranks.puppycall;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
