package com.ObriLor.MistMistIt;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
