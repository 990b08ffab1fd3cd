/*
 * Wraps one shared Gson instance to convert objects to and from JSON, logging errors and returning
 * fallback values instead of throwing. fromJson substitutes a freshly constructed object when
 * parsing fails or yields null. fromJsonArray builds on fromJson, and toJson never returns null.
 */
package com.zalmevik.conference.util;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.ju.lib.utils.log.LogUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class JsonUtil {

    private static final String TAG = JsonUtil.class.getSimpleName();
    private static JsonParser parser;
    private static Gson gson = new Gson();

    public static <T> T fromJson(String json, Class<T> classOfT) {
        T object = null;
        try {
            object = gson.fromJson(json, classOfT);
        } catch (Exception e) {
            LogUtil.e(TAG, "fromJson error:", e);
        } finally {
            // Gson returns null for empty input, so empty and invalid JSON both end here. The
            // fallback needs an accessible no-arg constructor; without one the result stays null.
            if (object == null) {
                try {
                    object = classOfT.newInstance();
                } catch (Exception e) {
                    LogUtil.e(TAG, "fromJson error:", e);
                }
            }
        }
        return object;
    }

    public static <T> T fromJsonType(String json, Type typeOfT) {
        T object = null;
        try {
            object = gson.fromJson(json, typeOfT);
        } catch (Exception e) {
            LogUtil.e(TAG, "fromJson error:", e);
        }
        return object;
    }

    public static <T> List<T> fromJsonArray(String json, Class<T[]> classOfT) {
        // For an array class the no-arg fallback throws and is caught, so a failure arrives as
        // null and becomes an empty list. Otherwise the list is fixed-size and backed by the
        // array.
        T[] array = fromJson(json, classOfT);
        if (array == null) {
            return new ArrayList<>();
        }
        return Arrays.asList(array);
    }

    public static JsonElement toJsonElement(Object object) {
        return gson.toJsonTree(object);
    }

    public static JsonElement fromJsonElement(String object) {
        // Created lazily on first use; parse errors reach the caller.
        if (parser == null) {
            parser = new JsonParser();
        }
        return parser.parse(object);
    }

    public static String toJson(Object object) {
        String json = null;
        try {
            json = gson.toJson(object);
        } catch (Exception e) {
            LogUtil.e(TAG, "toJson error:", e);
        }
        // Gson writes a null object as the text "null"; only a thrown error gives "".
        return json == null ? "" : json;
    }
}
