package com.belterio.mobile.ja;

public final class BuildConfig {

    public static final boolean DEBUG = true;
}
