package app.ver.peliculas;

public final class BuildConfig {
    public static final String APPLICATION_ID = "app.ver.peliculas";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = Boolean.parseBoolean("false");
    public static final int VERSION_CODE = 8;
    public static final String VERSION_NAME = "0.08";
}
