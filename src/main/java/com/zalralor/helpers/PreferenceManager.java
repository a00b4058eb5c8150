/*
 * A single lazily created wrapper over the default shared preferences; missing booleans read as
 * false and missing strings as null.
 */
package com.zalralor.helpers;

import android.content.SharedPreferences;

/**
 * The app's settings, kept in the default shared preferences.
 */
public class PreferenceManager {

    private static PreferenceManager instance;
    private final SharedPreferences prefs;

    private PreferenceManager() {
        prefs = android.preference.PreferenceManager.getDefaultSharedPreferences(App.get());
    }

    public static PreferenceManager get() {
        if (instance == null) {
            instance = new PreferenceManager();
        }
        return instance;
    }

    public boolean getBoolean(String key) {
        return prefs.getBoolean(key, false);
    }

    public void setBoolean(String key, boolean value) {
        // apply writes to disk in the background, but the new value can be read back at once
        // through this object.
        prefs.edit().putBoolean(key, value).apply();
    }

    public String getString(String key) {
        // The null default lets callers such as ConfigManager fall back when the setting is unset.
        return prefs.getString(key, null);
    }

    public void setString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }
}
