package online.lanvavex.app;

/**
 * Developer ("tech") mode: when on, the app talks to baseUrl instead of the configured backend.
 */
public class DevConfig {
    public static String baseUrl = "";

    private static boolean techModeEnabled = false;

    public static boolean isTechModeEnabled() {
        return techModeEnabled;
    }

    public static void setTechModeEnabled(boolean enabled) {
        techModeEnabled = enabled;
    }
}
