/*
 * Keeps a static map from activity class name to a live Activity, filled by addToRunningActivity
 * and emptied by removeFromRunningActivity. getTopActivity asks the system for the class name of
 * the top task's top activity and looks that name up in the map. An activity is therefore found
 * only if it was added and not yet removed.
 */
package com.lantalio.atom.nbmphome.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;

import com.lantalio.core.basectx.application.QApplication;
import com.lantalio.tools.log.QLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActivityUtils {
    /**
     * Keyed by class name, so two live instances of one class share an entry and the later add
     * replaces the earlier one.
     */
    private static Map<String, Activity> activityMap = new HashMap<>(0); //当前运行的activity列表

    /**
     * 获取top运行的Activity
     */
    public static Activity getTopActivity() {
        ActivityManager manager = (ActivityManager) QApplication.getContext().getSystemService(
                Context.ACTIVITY_SERVICE
        );
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = manager.getRunningTasks(1);
        // getRunningTasks(1) asks for at most one task; with no task, or a top class that was
        // never added, the method returns null.
        if (runningTaskInfos.size() > 0) {
            String cmpNameTemp = runningTaskInfos.get(0).topActivity.getClassName();
            if (activityMap.containsKey(cmpNameTemp)) {
                return activityMap.get(cmpNameTemp);
            }
        }

        return null;
    }

    public static void addToRunningActivity(Activity activity) {
        activityMap.put(activity.getComponentName().getClassName(), activity);

        QLog.d(ActivityUtils.class.getSimpleName(), "Add to running activity map:" + activity.getComponentName()
                .getClassName() + ".Map size :" + activityMap.size());
    }

    public static void removeFromRunningActivity(Activity activity) {
        // Removal goes by class name, so it also drops a newer instance of the same class added
        // after this one.
        activityMap.remove(activity.getComponentName().getClassName());

        QLog.d(ActivityUtils.class.getSimpleName(), "Remove running activity map:" + activity.getComponentName()
                .getClassName() + ".Map size :" + activityMap.size());
    }
}
