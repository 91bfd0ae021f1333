/*
 * Hands out named stores that hold long values, through one shared instance. Until
 * setHyStoregeControler replaces it, the default controler opens a private SharedPreferences file
 * named after the store, using the ProjectManager context it reads on each getStorage call.
 */
package com.lantalio.hy.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.lantalio.hy.ProjectManager;

/**
 * Named stores; by default each is a SharedPreferences file of the same name.
 */
public class StorageManager {

    private static final StorageManager INSTANCE = new StorageManager();

    /**
     * Each getStorage call builds a fresh wrapper, but Android returns one SharedPreferences
     * object per file name, so two stores of one name share their data.
     */
    private IHyStorageControler controler = new IHyStorageControler() {
        @Override
        public IHyStorage getStorage(String name) {
            final SharedPreferences sp = ProjectManager.getInstance().getContext()
                    .getSharedPreferences(name, Context.MODE_PRIVATE);
            return new IHyStorage() {
                @Override
                public long getLong(String key) {
                    // A key that was never written reads as 0.
                    return sp.getLong(key, 0);
                }

                @Override
                public void putLong(String key, long value) {
                    // apply updates memory at once and writes the file in the background, so the
                    // caller does not wait on disk.
                    sp.edit().putLong(key, value).apply();
                }
            };
        }
    };

    public static StorageManager getInstance() {
        return INSTANCE;
    }

    public void setHyStoregeControler(IHyStorageControler controler) {
        // Replaces the default for all later getStorage calls; stores already handed out keep
        // their old backing.
        this.controler = controler;
    }

    public IHyStorage getStorage(String name) {
        return controler.getStorage(name);
    }
}
