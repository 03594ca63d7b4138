/*
 * Stand-in for Tencent's MMKV key-value store, whose published package only loads on Android's
 * native runtime. It keeps the members this project calls and stores for real, in the app's
 * SharedPreferences, so what is stored outlives the activity that stored it.
 */
package com.tencent.mmkv;

import android.content.Context;
import android.content.SharedPreferences;

public class MMKV {
    private static Context APP_CONTEXT;

    private final SharedPreferences preferences;

    private MMKV(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    /**
     * Returns the folder the store lives under.
     */
    public static String initialize(Context context) {
        APP_CONTEXT = context.getApplicationContext();
        // Real MMKV returns its own mmkv folder under the files directory, but this stub names the
        // shared_prefs folder its data goes to.
        return APP_CONTEXT.getFilesDir().getParent() + "/shared_prefs";
    }

    public static MMKV defaultMMKV() {
        if (APP_CONTEXT == null) {
            throw new IllegalStateException("MMKV.initialize(context) has not run");
        }
        return new MMKV(APP_CONTEXT.getSharedPreferences("mmkv.default", Context.MODE_PRIVATE));
    }

    public boolean contains(String key) {
        return preferences.contains(key);
    }

    public long count() {
        return preferences.getAll().size();
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).commit();
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).commit();
    }

    public void putLong(String key, long value) {
        preferences.edit().putLong(key, value).commit();
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).commit();
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public long getLong(String key, long defaultValue) {
        return preferences.getLong(key, defaultValue);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    /**
     * Every put is written through at once, so there is nothing left to flush.
     */
    public void sync() {
    }
}
