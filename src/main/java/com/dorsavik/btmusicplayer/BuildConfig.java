package com.dorsavik.btmusicplayer;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
