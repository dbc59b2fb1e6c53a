// Stand-in for the configuration centre: system properties, with push standing for its change push.
package kd.bos.util;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ConfigurationUtil {

    private static final Map<String, List<ConfigurationChangeListener>> LISTENERS = new ConcurrentHashMap<>();

    public static void observeChange(String key, ConfigurationChangeListener listener) {
        LISTENERS.computeIfAbsent(key, k -> new CopyOnWriteArrayList<>()).add(listener);
    }

    /** The centre pushes a new value: the system property is set, then that key's listeners are told. */
    public static void push(String key, String value) {
        System.setProperty(key, value);
        LISTENERS.getOrDefault(key, List.of()).forEach(listener -> listener.onChange(key, value));
    }
}
