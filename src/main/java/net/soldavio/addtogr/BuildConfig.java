package net.soldavio.addtogr;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
