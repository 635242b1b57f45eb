package com.quavedor.wallpaper.utilities;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored settings and counters, in one SharedPreferences file. Missing keys give 0,
 * false or "".
 */
public class Preferences {

    private SharedPreferences prefs;

    public Preferences(Context context) {
        // Every instance opens the same private file, so all screens share the same values.
        prefs = context.getSharedPreferences("wallpaper_prefs", Context.MODE_PRIVATE);
    }

    public int getInt(String key) {
        return prefs.getInt(key, 0);
    }

    public void putInt(String key, int value) {
        // apply writes to disk in the background; a read right after already sees the new value in
        // memory.
        prefs.edit().putInt(key, value).apply();
    }

    public boolean getBoolean(String key) {
        return prefs.getBoolean(key, false);
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public String getString(String key) {
        return prefs.getString(key, "");
    }

    public void putString(String key, String value) {
        // A null value removes the key, so getString then gives "".
        prefs.edit().putString(key, value).apply();
    }
}
