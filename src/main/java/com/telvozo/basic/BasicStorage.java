package com.telvozo.basic;

import java.util.HashMap;
import java.util.Map;

/** Objects the program shares by name, such as the root application set by the start. */
public class BasicStorage {

    public static final String APP_ROOT_INSTANCE = "APP_ROOT_INSTANCE";

    private static final Map<String, Object> OBJECTS = new HashMap<>();

    public static synchronized void put(String key, Object value) {
        OBJECTS.put(key, value);
    }

    public static synchronized Object getObject(String key) {
        return OBJECTS.get(key);
    }
}
