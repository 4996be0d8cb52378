package kd.bos.bundle;

/**
 * Stand-in for the host platform's localized texts. There are no localized resources here, so
 * every key gives its default.
 */
public class Resources {
    private Resources() {
    }

    public static String get(String project, String key, String defaultValue) {
        return defaultValue;
    }
}
