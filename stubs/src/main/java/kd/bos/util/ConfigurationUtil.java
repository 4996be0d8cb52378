package kd.bos.util;

import java.util.Objects;

/**
 * Stand-in for the host platform's configuration: settings are system properties, and a daemon
 * thread looks at the observed one about once a second and tells the listener when it changes.
 */
public class ConfigurationUtil {
    private ConfigurationUtil() {
    }

    public static void observeChange(String key, ConfigurationChangeListener listener) {
        Thread watcher = new Thread(() -> {
            String value = System.getProperty(key);
            while (true) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    return;
                }
                String newValue = System.getProperty(key);
                if (!Objects.equals(value, newValue)) {
                    value = newValue;
                    listener.onChange(key, newValue);
                }
            }
        }, "configuration_watcher_" + key);
        watcher.setDaemon(true);
        watcher.start();
    }
}
