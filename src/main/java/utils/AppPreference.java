/*
 * Wraps the app's private SharedPreferences file, named after the package and keyed by each
 * ePrefTag's name. Writes use apply(), so they reach memory at once and disk in the background.
 */
package utils;

import android.content.Context;
import android.content.SharedPreferences;

import enums.ePrefTag;

public class AppPreference {

    private final SharedPreferences preferences;

    public AppPreference(Context context) {
        preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    public String getString(ePrefTag tag, String def) {
        return preferences.getString(tag.name, def);
    }

    public void putString(ePrefTag tag, String value) {
        preferences.edit().putString(tag.name, value).apply();
    }

    public boolean getBoolean(ePrefTag tag, boolean def) {
        return preferences.getBoolean(tag.name, def);
    }

    public void putBoolean(ePrefTag tag, boolean value) {
        preferences.edit().putBoolean(tag.name, value).apply();
    }
}
