/*
 * Keeps string values in a private SharedPreferences file named "personal", reached through one
 * lazily created shared instance; the constructor opens that file, so AppConfig.getContext must be
 * ready before the first getInstance call.
 */
package org.garrorio.app.model.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import org.garrorio.app.model.config.AppConfig;

public class PersonalStore {

    private SharedPreferences prefs;
    /**
     * volatile lets the unlocked first null check in getInstance see a fully built instance made
     * by another thread.
     */
    private static volatile PersonalStore instance = null;

    private PersonalStore() {
        prefs = AppConfig.getContext().getSharedPreferences("personal", Context.MODE_PRIVATE);
    }

    public static PersonalStore getInstance() {
        if (instance==null) {
            synchronized (PersonalStore.class) {
                if (instance==null) {
                    instance = new PersonalStore();
                }
            }
        }
        return instance;
    }

    public String get(String key) {
        // Returns null when the key was never stored.
        return prefs.getString(key, null);
    }

    public void put(String key, String value) {
        // apply updates the in-memory values at once and writes the file in the background, so put
        // does not wait for disk.
        prefs.edit().putString(key, value).apply();
    }

}
