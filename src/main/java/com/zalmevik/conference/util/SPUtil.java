/*
 * Reads and writes single typed values in SharedPreferences files. Each type has three overloads
 * that chain downward: the key-only form fills in the file "default", the file-name form fills in
 * Context.MODE_PRIVATE, and the full form opens the file through getSharedPreferences and does the
 * work. Each write gets a fresh editor, sets one key and calls commit(), which writes
 * synchronously and returns whether it succeeded. Reads return the stored value, or the caller's
 * default when the key is absent.
 */
package com.zalmevik.conference.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

/**
 * SharedPreferences工具类
 */
public class SPUtil {
    // 配置文件的名字
    private static final String DEFAULT_FILENAME = "default";

    // ********************************************************** put **********************************************************

    /**
     * @param context 上下文对象
     * @param key 键
     * @param value 值
     *
     * @return 是否存储成功
     */
    public static boolean putInt(Context context, String key, int value) {
        // Stores into the file named "default", so only the key-only getters, or getters given
        // "default" explicitly, see this value. A value put with another file name is invisible
        // here.
        return putInt(context, DEFAULT_FILENAME, key, value);
    }

    /**
     * @param context 上下文对象
     * @param key 键
     * @param value 值
     *
     * @return 是否存储成功
     */
    public static boolean putString(Context context, String key, String value) {
        return putString(context, DEFAULT_FILENAME, key, value);
    }

    /**
     * @param context 上下文对象
     * @param key 键
     * @param value 值
     *
     * @return 是否存储成功
     */
    public static boolean putBoolean(Context context, String key, boolean value) {
        // Same "default" file as the other key-only writers, so one key name written with two
        // different types replaces the earlier value.
        return putBoolean(context, DEFAULT_FILENAME, key, value);
    }

    /**
     * @param context 上下文对象
     * @param key 键
     * @param value 值
     *
     * @return 是否存储成功
     */
    public static boolean putFloat(Context context, String key, float value) {
        return putFloat(context, DEFAULT_FILENAME, key, value);
    }

    /**
     * @param context 上下文对象
     * @param key 键
     * @param value 值
     *
     * @return 是否存储成功
     */
    public static boolean putLong(Context context, String key, long value) {
        return putLong(context, DEFAULT_FILENAME, key, value);
    }

    /**
     * @param context 上下文对象
     * @param key 键
     * @param value 值
     *
     * @return 是否存储成功
     */
    public static boolean putStringSet(Context context, String key, Set value) {
        // The raw Set is passed on to the Set<String> overload below, so its elements are expected
        // to be strings.
        return putStringSet(context, DEFAULT_FILENAME, key, value);
    }

    /**
     * Fixes the mode to MODE_PRIVATE, which keeps the file private to this app.
     */
    public static boolean putInt(Context context, String fileName, String key, int value) {
        return putInt(context, fileName, key, value, Context.MODE_PRIVATE);
    }

    public static boolean putString(Context context, String fileName, String key, String value) {
        return putString(context, fileName, key, value, Context.MODE_PRIVATE);
    }

    public static boolean putBoolean(Context context, String fileName, String key, boolean value) {
        return putBoolean(context, fileName, key, value, Context.MODE_PRIVATE);
    }

    public static boolean putFloat(Context context, String fileName, String key, float value) {
        return putFloat(context, fileName, key, value, Context.MODE_PRIVATE);
    }

    public static boolean putLong(Context context, String fileName, String key, long value) {
        return putLong(context, fileName, key, value, Context.MODE_PRIVATE);
    }

    public static boolean putStringSet(Context context, String fileName, String key, Set value) {
        return putStringSet(context, fileName, key, value, Context.MODE_PRIVATE);
    }

    /**
     * Full form. Each call builds its own editor, so the put and commit touch only this key.
     * Writing several keys through these helpers means one separate commit per key.
     */
    public static boolean putInt(Context context, String fileName, String key, int value, int mode) {
        SharedPreferences.Editor editor = getEditor(context, fileName, mode);
        editor.putInt(key, value);

        // commit() blocks until the data is written and reports success. That result is what the
        // method returns, so it runs disk work on the calling thread.
        return editor.commit();
    }

    public static boolean putString(Context context, String fileName, String key, String value, int mode) {
        SharedPreferences.Editor editor = getEditor(context, fileName, mode);
        editor.putString(key, value);

        return editor.commit();
    }

    public static boolean putBoolean(Context context, String fileName, String key, boolean value, int mode) {
        SharedPreferences.Editor editor = getEditor(context, fileName, mode);
        editor.putBoolean(key, value);

        return editor.commit();
    }

    public static boolean putFloat(Context context, String fileName, String key, float value, int mode) {
        SharedPreferences.Editor editor = getEditor(context, fileName, mode);
        editor.putFloat(key, value);

        return editor.commit();
    }

    public static boolean putLong(Context context, String fileName, String key, long value, int mode) {
        SharedPreferences.Editor editor = getEditor(context, fileName, mode);
        editor.putLong(key, value);

        return editor.commit();
    }

    /**
     * The only put overload with a typed Set<String>; every other putStringSet form ends here.
     */
    public static boolean putStringSet(Context context, String fileName, String key, Set<String> value, int mode) {
        SharedPreferences.Editor editor = getEditor(context, fileName, mode);
        editor.putStringSet(key, value);

        return editor.commit();
    }

    // ********************************************************** get **********************************************************

    /**
     * @param context 上下文对象
     * @param key 键
     * @param defValue 默认值
     *
     * @return 对应的值，如果不存在，返回defValue
     */
    public static int getInt(Context context, String key, int defValue) {
        // Reads the same "default" file the key-only put methods write. For example, getInt(ctx,
        // "k", -1) returns -1 until putInt(ctx, "k", ...) has stored a value.
        return getInt(context, DEFAULT_FILENAME, key, defValue);
    }

    public static String getString(Context context, String key, String defValue) {
        return getString(context, DEFAULT_FILENAME, key, defValue);
    }

    public static long getLong(Context context, String key, long defValue) {
        return getLong(context, DEFAULT_FILENAME, key, defValue);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return getBoolean(context,  DEFAULT_FILENAME, key, defValue);
    }

    public static float getFloat(Context context, String key, float defValue) {
        return getFloat(context,  DEFAULT_FILENAME, key, defValue);
    }

    public static Set<String> getStringSet(Context context, String key, Set<String> defValue) {
        return getStringSet(context,  DEFAULT_FILENAME, key, defValue);
    }

    /**
     * Fills in MODE_PRIVATE, matching the mode the writers use, before the full read form.
     */
    public static int getInt(Context context, String fileName, String key, int defValue) {
        return getInt(context, fileName, key, defValue, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String fileName, String key, String defValue) {
        return getString(context, fileName, key, defValue, Context.MODE_PRIVATE);
    }

    public static long getLong(Context context, String fileName, String key, long defValue) {
        return getLong(context, fileName, key, defValue, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(Context context, String fileName, String key, boolean defValue) {
        return getBoolean(context, fileName, key, defValue, Context.MODE_PRIVATE);
    }

    public static float getFloat(Context context, String fileName, String key, float defValue) {
        return getFloat(context, fileName, key, defValue, Context.MODE_PRIVATE);
    }

    public static Set<String> getStringSet(Context context, String fileName, String key, Set<String> defValue) {
        return getStringSet(context, fileName, key, defValue, Context.MODE_PRIVATE);
    }

    /**
     * A missing key returns defValue unchanged. A key stored with another type, such as a String
     * from putString, makes SharedPreferences.getInt throw ClassCastException, which is not caught
     * here.
     */
    public static int getInt(Context context, String fileName, String key, int defValue, int mode) {
        SharedPreferences sp = getSharedPreferences(context, fileName, mode);

        return sp.getInt(key, defValue);
    }

    /**
     * When defValue is null and the key is absent, the result is null, so callers must handle
     * that.
     */
    public static String getString(Context context, String fileName, String key, String defValue, int mode) {
        SharedPreferences sp = getSharedPreferences(context, fileName, mode);

        return sp.getString(key, defValue);
    }

    public static long getLong(Context context, String fileName, String key, long defValue, int mode) {
        SharedPreferences sp = getSharedPreferences(context, fileName, mode);

        return sp.getLong(key, defValue);
    }

    public static boolean getBoolean(Context context, String fileName, String key, boolean defValue, int mode) {
        SharedPreferences sp = getSharedPreferences(context, fileName, mode);

        return sp.getBoolean(key, defValue);
    }

    public static float getFloat(Context context, String fileName, String key, float defValue, int mode) {
        SharedPreferences sp = getSharedPreferences(context, fileName, mode);

        return sp.getFloat(key, defValue);
    }

    /**
     * The set returned for an existing key comes from SharedPreferences itself. Changing it in
     * place is not a supported way to update the stored value; write a new set with putStringSet
     * instead.
     */
    public static Set<String> getStringSet(Context context, String fileName, String key, Set<String> defValue, int mode) {
        SharedPreferences sp = getSharedPreferences(context, fileName, mode);

        return sp.getStringSet(key, defValue);
    }
    
    /**
     * Each call creates a new Editor. Its changes are only staged until commit() runs in the put
     * method, so nothing is stored if that point is not reached.
     */
    private static SharedPreferences.Editor getEditor(Context context, String fileName, int mode) {
        SharedPreferences sp = getSharedPreferences(context, fileName, mode);

        return sp.edit();
    }

    /**
     * Public access to the SharedPreferences object itself, always in private mode, for callers
     * that need more than one typed value at a time.
     */
    public static SharedPreferences getSharedPreferences(Context context, String fileName) {
        return getSharedPreferences(context, fileName, Context.MODE_PRIVATE);
    }

    /**
     * Context.getSharedPreferences returns the same instance for a given name within the process,
     * so these repeated calls reuse one loaded file instead of reading it again.
     */
    private static SharedPreferences getSharedPreferences(Context context, String fileName, int mode) {
        return context.getSharedPreferences(fileName, mode);
    }

}
