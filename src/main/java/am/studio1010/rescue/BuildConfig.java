package am.studio1010.rescue;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
