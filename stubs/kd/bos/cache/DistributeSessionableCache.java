// Stand-in for the distributed session cache, in memory: key -> field -> value.
package kd.bos.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DistributeSessionableCache {

    private final Map<String, Map<String, Object>> entries = new ConcurrentHashMap<>();

    public Object get(String key, String field) {
        return entries.getOrDefault(key, Map.of()).get(field);
    }

    public void put(String key, String field, Object value) {
        entries.computeIfAbsent(key, k -> new ConcurrentHashMap<>()).put(field, value);
    }
}
