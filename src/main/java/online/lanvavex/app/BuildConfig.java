package online.lanvavex.app;

public final class BuildConfig {

    public static final String APPLICATION_ID = "ru.bibicar";

    public static final String BUILD_TYPE = "release";

    public static final boolean DEBUG = false;

    public static final String FLAVOR = "bibicar";

    public static final int VERSION_CODE = 305312304;

    public static final String VERSION_NAME = "22.5555";
}
