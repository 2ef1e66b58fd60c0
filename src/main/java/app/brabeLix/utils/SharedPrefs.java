/*
 * Wraps one SharedPreferences file, named after the app_name string by default, with typed getters
 * and putters. Each put goes through a single editor kept for the object's life and is applied at
 * once. The one-argument getters fall back to -1 for int and long, null for String and false for
 * boolean.
 */
package app.brabeLix.utils;

import android.content.Context;
import android.content.SharedPreferences;

import app.brabeLix.ContextUtil;
import app.brabeLix.R;

/**
 * Wrapper for SharedPreferences
 * class.
 */
public class SharedPrefs {

    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    public SharedPrefs() {
        this(ContextUtil.getInstance().getApplicationContext().getResources().getString(R.string.app_name));
    }

    public SharedPrefs(String name) {
        prefs = ContextUtil.getInstance().getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE);
        // The editor is created once and reused; apply puts its pending changes into memory
        // immediately and writes them to disk in the background.
        editor = prefs.edit();
        editor.apply();
    }

    public void putInt(String key, int val) {
        editor.putInt(key, val).apply();
    }

    public void putLong(String key, long val) {
        editor.putLong(key, val).apply();
    }

    public void putString(String key, String val) {
        editor.putString(key, val).apply();
    }

    public void putBoolean(String key, boolean val) {
        editor.putBoolean(key, val).apply();
    }

    public int getInt(String key) {
        // A stored -1 cannot be told apart from a missing key here, so callers that may store -1
        // should pass their own default.
        return getInt(key, -1);
    }

    public int getInt(String key, int d) {
        return prefs.getInt(key, d);
    }
    public long getLong(String key, long defValue) {
        return prefs.getLong(key, defValue);
    }

    public long getLong(String key) {
        return getLong(key, -1);
    }

    public String getString(String key) {
        return getString(key, null);
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }
}
