package com.torrotor.hr;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
