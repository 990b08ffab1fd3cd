package com.zalmevik.hisenseboardapidemo.note;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

/**
 * Static access to one preferences file. Strings are stored as they are, other values as JSON.
 */
public class SharedPreferencesUtil {
    private static SharedPreferencesUtil sInstance;
    private static SharedPreferences sPreferences;
    private static final Gson GSON = new Gson();

    private SharedPreferencesUtil(Context context, String name) {
        sPreferences = context.getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static synchronized SharedPreferencesUtil getInstance(Context context, String name) {
        sInstance = new SharedPreferencesUtil(context, name);
        return sInstance;
    }

    /**
     * Returns the stored value in the type of defValue, or defValue when the key is absent.
     */
    public static Object getData(String key, Object defValue) {
        String stored = sPreferences.getString(key, null);
        if (stored == null) {
            return defValue;
        }
        if (defValue == null || defValue instanceof String) {
            return stored;
        }
        return GSON.fromJson(stored, defValue.getClass());
    }

    public static void putData(String key, Object value) {
        SharedPreferences.Editor editor = sPreferences.edit();
        if (value instanceof String) {
            editor.putString(key, (String) value);
        } else {
            editor.putString(key, GSON.toJson(value));
        }
        editor.commit();
    }

    /**
     * A stored JSON array gives its items, a single stored object a one-item list, and an absent
     * key an empty list.
     */
    public static <T> List<T> getListData(String key, Class<T> cls) {
        List<T> list = new ArrayList<>();
        String stored = sPreferences.getString(key, null);
        if (stored == null) {
            return list;
        }
        JsonElement json = JsonParser.parseString(stored);
        if (json.isJsonArray()) {
            for (JsonElement item : json.getAsJsonArray()) {
                list.add(GSON.fromJson(item, cls));
            }
        } else {
            list.add(GSON.fromJson(json, cls));
        }
        return list;
    }
}
