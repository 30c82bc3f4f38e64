/*
 * Reads and writes booleans and ints in one private SharedPreferences file named after the
 * package. Values therefore persist across launches, and every Preference instance sees the same
 * data.
 */
package com.talritro.pdfcreator.globalconstant;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, kept in SharedPreferences so they last across launches.
 */
public class Preference {

    private final SharedPreferences preferences;

    public Preference(Context context) {
        preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    public boolean getBoolean(String key) {
        // A missing key reads as false, and getInteger likewise gives 0.
        return preferences.getBoolean(key, false);
    }

    public void setBoolean(String key, boolean value) {
        // apply updates the in-memory copy at once and writes to disk in the background.
        preferences.edit().putBoolean(key, value).apply();
    }

    public Integer getInteger(String key) {
        return preferences.getInt(key, 0);
    }

    public void setInteger(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }
}
