/*
 * Wraps SharedPreferences in private mode: the static methods read and write the default store,
 * and named(String) opens any other. Static writes apply at once, while Store's put methods return
 * the Editor, so the caller can chain more puts and must call apply or commit itself.
 */
package cn.m4399.operate;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's key-value stores over SharedPreferences: the default store through the static
 * methods, other stores through {@link #named(String)}.
 */
public class Prefs {
    private static final String DEFAULT_NAME = "cn.m4399.operate";

    /**
     * Builds a new Store on each call over the SDK context's preferences of that name; nothing is
     * cached in this class.
     */
    public static Store named(String name) {
        return new Store(ContainerLauncher.getContext().getSharedPreferences(name, Context.MODE_PRIVATE));
    }

    private static Store store() {
        return named(DEFAULT_NAME);
    }

    public static boolean getBoolean(String key, boolean def) {
        return store().getBoolean(key, def);
    }

    public static void putBoolean(String key, boolean value) {
        // Static puts call apply(), which updates the in-memory values at once and writes to disk
        // in the background.
        store().preferences.edit().putBoolean(key, value).apply();
    }

    public static int getInt(String key, int def) {
        // Store has no getInt, so the int getter reads the preferences field directly.
        return store().preferences.getInt(key, def);
    }

    public static void putInt(String key, int value) {
        store().preferences.edit().putInt(key, value).apply();
    }

    public static String getString(String key, String def) {
        return store().getString(key, def);
    }

    public static void putString(String key, String value) {
        store().putString(key, value).apply();
    }

    public static class Store {
        private final SharedPreferences preferences;

        private Store(SharedPreferences preferences) {
            this.preferences = preferences;
        }

        public boolean getBoolean(String key, boolean def) {
            return preferences.getBoolean(key, def);
        }

        public float getFloat(String key, float def) {
            return preferences.getFloat(key, def);
        }

        public String getString(String key, String def) {
            return preferences.getString(key, def);
        }

        /**
         * Each put opens its own editor; chain further puts on the returned Editor so that one
         * apply writes them together.
         */
        public SharedPreferences.Editor putFloat(String key, float value) {
            return preferences.edit().putFloat(key, value);
        }

        public SharedPreferences.Editor putString(String key, String value) {
            return preferences.edit().putString(key, value);
        }

        public long getLong(String key, long def) {
            return preferences.getLong(key, def);
        }

        public SharedPreferences.Editor putLong(String key, long value) {
            return preferences.edit().putLong(key, value);
        }

        public SharedPreferences.Editor putBoolean(String key, boolean value) {
            return preferences.edit().putBoolean(key, value);
        }
    }
}
