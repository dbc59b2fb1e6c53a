// Stand-in for the platform's id generator: a counter per table.
package kd.bos.db;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class DB {

    private static final Map<String, AtomicLong> IDS = new ConcurrentHashMap<>();

    public static long genLongId(String table) {
        return IDS.computeIfAbsent(table, t -> new AtomicLong()).incrementAndGet();
    }
}
