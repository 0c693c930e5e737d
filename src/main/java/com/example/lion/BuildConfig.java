package com.example.lion;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
