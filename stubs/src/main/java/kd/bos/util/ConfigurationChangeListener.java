package kd.bos.util;

/**
 * Stand-in for the host platform's configuration listener.
 */
public interface ConfigurationChangeListener {
    void onChange(Object key, Object newValue);
}
