/*
 * Wraps one shared Gson instance for turning objects into JSON and back, including maps built from
 * given key and value classes.
 */
package com.cynonex.utils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.util.Map;

public class GsonUtils {

    private static final Gson GSON = new Gson();

    public static String toJson(Object obj) {
        return GSON.toJson(obj);
    }

    /**
     * Null when json is null, empty or not of the class's shape.
     */
    public static <T> T toObject(String json, Class<T> clazz) {
        try {
            // Gson yields null for null or empty text.
            return GSON.fromJson(json, clazz);
        } catch (JsonParseException e) {
            return null;
        }
    }

    public static <K, V> Map<K, V> toMap(String json, Class<K> keyClass, Class<V> valueClass) {
        // Unlike toObject, a malformed string throws here to the caller.
        return GSON.fromJson(json, TypeToken.getParameterized(Map.class, keyClass, valueClass).getType());
    }
}
