/*
 * One lazily created instance shares a single receiver among all listeners. The receiver is
 * registered on the application context only while at least one listener exists, and each
 * broadcast's reason goes to every listener in the order they were added.
 */
package com.lantalio.atom.nbmphome.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.lantalio.core.basectx.application.QApplication;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 监听Home键、最近任务键：the system closes its dialogs with the key's name as the reason
 * ("homekey", "recentapps"), which is passed to every listener.
 */
public class HardKeyWatcher {

    public interface HardKeyListener {
        void onHardKeyPressed(String key);
    }

    private static HardKeyWatcher singleInstance;

    /**
     * Copy-on-write, so onReceive can iterate without locking while listeners are added or removed
     * under the object lock.
     */
    private final List<HardKeyListener> listeners = new CopyOnWriteArrayList<>();

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String reason = intent.getStringExtra("reason");
            if (reason == null) {
                return;
            }
            for (HardKeyListener listener : listeners) {
                listener.onHardKeyPressed(reason);
            }
        }
    };

    /**
     * Synchronized so two first callers cannot create two instances.
     */
    public static synchronized HardKeyWatcher getInstance() {
        if (singleInstance == null) {
            singleInstance = new HardKeyWatcher();
        }
        return singleInstance;
    }

    /**
     * The receiver is registered with the first listener and unregistered with the last.
     */
    public synchronized void addListener(HardKeyListener listener) {
        // Checked before adding, so registration happens only for the first listener. Adding the
        // same listener twice stores it twice, and it is then called twice per key.
        if (listeners.isEmpty()) {
            QApplication.getContext().registerReceiver(receiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        }
        listeners.add(listener);
    }

    public synchronized void removeListener(HardKeyListener listener) {
        // remove returns false for a listener that was never added, so such a call cannot
        // unregister the receiver. A listener added twice must be removed twice.
        if (listeners.remove(listener) && listeners.isEmpty()) {
            QApplication.getContext().unregisterReceiver(receiver);
        }
    }
}
