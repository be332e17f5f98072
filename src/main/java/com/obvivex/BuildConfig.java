package com.obvivex;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
