package net.lanvitro.trackingmore;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
