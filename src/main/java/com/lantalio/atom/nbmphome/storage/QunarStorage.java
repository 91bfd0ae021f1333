package com.lantalio.atom.nbmphome.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's key-value store: the values native code saves for the hybrid pages and the pages' own
 * values (insur.localStorage) live here together.
 */
public class QunarStorage {

    private static final String NAME = "atom_nbmphome_storage";

    private final SharedPreferences preferences;

    private QunarStorage(Context context) {
        preferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static QunarStorage newStorage(Context context) {
        return new QunarStorage(context);
    }

    public boolean putString(String key, String value) {
        return preferences.edit().putString(key, value).commit();
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public boolean remove(String key) {
        return preferences.edit().remove(key).commit();
    }
}
