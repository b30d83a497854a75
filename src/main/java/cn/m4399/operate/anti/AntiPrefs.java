/*
 * Keeps integer counts, keyed by uid string, in a private SharedPreferences file. Every method
 * returns 0 or does nothing when ContainerLauncher has no context. Writes go through apply, which
 * stores them in the background.
 */
package cn.m4399.operate.anti;

import android.content.Context;
import android.content.SharedPreferences;

import cn.m4399.operate.ContainerLauncher;

final class AntiPrefs {
    static int getCount(String cacheKey) {
        SharedPreferences prefs = getPreferences();
        if (prefs == null) {
            return 0;
        }

        return prefs.getInt(cacheKey, 0);
    }

    static void clearCounts() {
        SharedPreferences prefs = getPreferences();
        if (prefs == null) {
            return;
        }

        prefs.edit().clear().apply();
    }

    static void addCount(String key, int newCount) {
        SharedPreferences prefs = getPreferences();
        if (prefs == null) {
            return;
        }

        // Adds to the stored value; for example, 5 stored plus 3 gives 8, and a missing key starts
        // at 0.
        int count = prefs.getInt(key, 0);
        count = count + newCount;
        prefs.edit().putInt(key, count).apply();
    }

    private static SharedPreferences getPreferences() {
        Context ctx = ContainerLauncher.getContext();
        if (ctx == null) {
            return null;
        }
        return ctx.getSharedPreferences("sdk_anti_module", Context.MODE_PRIVATE);
    }

    static void setCount(String cacheKey, int count) {
        SharedPreferences prefs = getPreferences();
        if (prefs == null) {
            return;
        }

        prefs.edit().putInt(cacheKey, count).apply();
    }
}
