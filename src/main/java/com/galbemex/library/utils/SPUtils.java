package com.galbemex.library.utils;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.collection.SimpleArrayMap;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Keeps one instance per preferences file name for the life of the process. Every write uses
 * apply(), which updates memory at once and disk in the background, and reports no result.
 */
public final class SPUtils {

    /**
     * 程序配置文件
     */
    private static final String APPCONFIG = "AppCfg";
    /**
     * Entries are added but never removed.
     */
    private static SimpleArrayMap<String, SPUtils> SP_UTILS_MAP = new SimpleArrayMap<>();

    /**
     * Return the single [SPUtils] instance
     *
     * @return the single [SPUtils] instance
     */
    public static SPUtils getInstance(Context context) {
        // Uses the file "AppCfg".
        return getInstance(APPCONFIG, context);
    }

    /**
     * Return the single [SPUtils] instance
     *
     * @param spName The name of sp.
     * @return the single [SPUtils] instance
     */
    public static SPUtils getInstance(String spName, Context context) {
        // A null or whitespace-only name falls back to "ztsSP", so all such names share one file.
        if (isSpace(spName)) spName = "ztsSP";
        SPUtils sp = SP_UTILS_MAP.get(spName);
        if (sp == null) {
            sp = new SPUtils(spName, context);
            SP_UTILS_MAP.put(spName, sp);
        }
        return sp;
    }

    private SharedPreferences sp;

    private SPUtils(final String spName, Context context) {
        // Holds the application context, so a cached instance keeps no activity alive.
        sp = context.getApplicationContext().getSharedPreferences(spName, Context.MODE_PRIVATE);
    }

    /**
     * Put the string value in sp.
     *
     * @param key   The key of sp.
     * @param value The value of sp.
     */
    public void put(@NonNull final String key, @NonNull final String value) {
        sp.edit().putString(key, value).apply();
    }

    /**
     * Return the string value in sp.
     *
     * @param key The key of sp.
     * @return the string value if sp exists or {@code ""} otherwise
     */
    public String getString(@NonNull final String key) {
        return getString(key, "");
    }

    /**
     * Return the string value in sp.
     *
     * @param key      The key of sp.
     * @param defValue The default value if sp doesn't exist.
     * @return the string value if sp exists or {@code defaultValue} otherwise
     */
    public String getString(@NonNull final String key, @NonNull final String defValue) {
        return sp.getString(key, defValue);
    }

    /**
     * Put the int value in sp.
     *
     * @param key   The key of sp.
     * @param value The value of sp.
     */
    public void put(@NonNull final String key, final int value) {
        sp.edit().putInt(key, value).apply();
    }

    /**
     * Return the int value in sp.
     *
     * @param key The key of sp.
     * @return the int value if sp exists or {@code -1} otherwise
     */
    public int getInt(@NonNull final String key) {
        // A stored -1 cannot be told apart from a missing key; use contains() for that.
        return getInt(key, -1);
    }

    /**
     * Return the int value in sp.
     *
     * @param key      The key of sp.
     * @param defValue The default value if sp doesn't exist.
     * @return the int value if sp exists or {@code defaultValue} otherwise
     */
    public int getInt(@NonNull final String key, final int defValue) {
        return sp.getInt(key, defValue);
    }

    /**
     * Put the long value in sp.
     *
     * @param key   The key of sp.
     * @param value The value of sp.
     */
    public void put(@NonNull final String key, final long value) {
        sp.edit().putLong(key, value).apply();
    }

    /**
     * Return the long value in sp.
     *
     * @param key The key of sp.
     * @return the long value if sp exists or {@code -1} otherwise
     */
    public long getLong(@NonNull final String key) {
        // A stored -1 cannot be told apart from a missing key.
        return getLong(key, -1);
    }

    /**
     * Return the long value in sp.
     *
     * @param key      The key of sp.
     * @param defValue The default value if sp doesn't exist.
     * @return the long value if sp exists or {@code defaultValue} otherwise
     */
    public long getLong(@NonNull final String key, final long defValue) {
        return sp.getLong(key, defValue);
    }

    /**
     * Put the float value in sp.
     *
     * @param key   The key of sp.
     * @param value The value of sp.
     */
    public void put(@NonNull final String key, final float value) {
        sp.edit().putFloat(key, value).apply();
    }

    /**
     * Return the float value in sp.
     *
     * @param key The key of sp.
     * @return the float value if sp exists or {@code -1} otherwise
     */
    public float getFloat(@NonNull final String key) {
        // A stored -1f cannot be told apart from a missing key.
        return getFloat(key, -1f);
    }

    /**
     * Return the float value in sp.
     *
     * @param key      The key of sp.
     * @param defValue The default value if sp doesn't exist.
     * @return the float value if sp exists or {@code defaultValue} otherwise
     */
    public float getFloat(@NonNull final String key, final float defValue) {
        return sp.getFloat(key, defValue);
    }

    /**
     * Put the boolean value in sp.
     *
     * @param key   The key of sp.
     * @param value The value of sp.
     */
    public void put(@NonNull final String key, final boolean value) {
        sp.edit().putBoolean(key, value).apply();
    }

    /**
     * Return the boolean value in sp.
     *
     * @param key The key of sp.
     * @return the boolean value if sp exists or {@code false} otherwise
     */
    public boolean getBoolean(@NonNull final String key) {
        return getBoolean(key, false);
    }

    /**
     * Return the boolean value in sp.
     *
     * @param key      The key of sp.
     * @param defValue The default value if sp doesn't exist.
     * @return the boolean value if sp exists or {@code defaultValue} otherwise
     */
    public boolean getBoolean(@NonNull final String key, final boolean defValue) {
        return sp.getBoolean(key, defValue);
    }

    /**
     * Put the set value in sp.
     *
     * @param key   The key of sp.
     * @param value The value of sp.
     */
    public void put(@NonNull final String key, @NonNull final Set<String> value) {
        sp.edit().putStringSet(key, value).apply();
    }

    /**
     * Return the set value in sp.
     *
     * @param key The key of sp.
     * @return the set value if sp exists or an empty set otherwise
     */
    public Set<String> getStringSet(@NonNull final String key) {
        // A fresh empty set is made on each call.
        return getStringSet(key, new HashSet<String>());
    }

    /**
     * Return the set value in sp.
     *
     * @param key      The key of sp.
     * @param defValue The default value if sp doesn't exist.
     * @return the set value if sp exists or {@code defaultValue} otherwise
     */
    public Set<String> getStringSet(@NonNull final String key, @NonNull final Set<String> defValue) {
        return sp.getStringSet(key, defValue);
    }

    /**
     * Return all values in sp.
     *
     * @return all values in sp
     */
    public Map<String, ?> getAll() {
        return sp.getAll();
    }

    /**
     * Return whether the sp contains the preference.
     *
     * @param key The key of sp.
     * @return {@code true}: contains<br>{@code false}: does not contain
     */
    public boolean contains(@NonNull final String key) {
        return sp.contains(key);
    }

    /**
     * Remove the preference in sp.
     *
     * @param key The key of sp.
     */
    public void remove(@NonNull final String key) {
        sp.edit().remove(key).apply();
    }

    /**
     * Remove all preferences in sp.
     */
    public void clear() {
        // Removes every key in this file only. Other names in SP_UTILS_MAP are untouched.
        sp.edit().clear().apply();
    }

    /**
     * True for null, for zero length and for strings made only of whitespace.
     */
    private static boolean isSpace(String s) {
        if (s == null) return true;
        for (int i = 0, len = s.length(); i < len; ++i) {
            if (!Character.isWhitespace(s.charAt(i))) {
                return false;
            }
        }
        return true;
    }
}
