package com.lantalio.atom.nbmphome.utils;

import android.content.Context;
import android.os.PowerManager;

/**
 * 电源锁
 */
public class PowerUtils {

    /**
     * Builds a wake lock of the given levels and flags; the caller acquires and releases it.
     */
    public static PowerManager.WakeLock buildWakeLock(Context context, int levelAndFlags) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return pm.newWakeLock(levelAndFlags, "nbmphome:" + levelAndFlags);
    }
}
