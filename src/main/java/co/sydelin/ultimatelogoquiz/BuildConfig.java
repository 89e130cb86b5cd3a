package co.sydelin.ultimatelogoquiz;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
