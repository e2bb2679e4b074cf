package com.wellatix.android.guide.ao;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
