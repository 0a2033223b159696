/*
 * Process-wide in-memory key/value store reached through the static cache() singleton; its values
 * are lost when the process ends.
 */
package com.android.common;

import java.util.HashMap;
import java.util.Map;

public class SdkCache {
    private static final SdkCache cache = new SdkCache();
    private final Map<String, Object> values = new HashMap<>();

    public static SdkCache cache() {
        return cache;
    }

    public void saveObject(String key, Object value) {
        values.put(key, value);
    }

    public int getInt(String key, int defaultValue) {
        Object value = values.get(key);
        // A missing key, or a value of another type such as a Long, gives defaultValue.
        return value instanceof Integer ? (Integer) value : defaultValue;
    }

    public void deleteObject(String key) {
        values.remove(key);
    }
}
