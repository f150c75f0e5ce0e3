package com.sg.drareto.utils;

import java.util.HashMap;

/**
 * A String map that skips null values on put, so a header such as a missing token is simply left
 * out instead of reaching OkHttp (which refuses null header values).
 */
public class MyHashMap extends HashMap<String, String> {

    @Override
    public String put(String key, String value) {
        if (value == null) {
            return get(key);
        }
        return super.put(key, value);
    }
}
