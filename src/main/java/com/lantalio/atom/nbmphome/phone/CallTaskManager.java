/*
 * Keeps one process-wide list of CallTask objects and lets callers add them, then look up or
 * remove one by ext or callId. Every lookup scans the list in insertion order and stops at the
 * first match. If two tasks share an ext or callId, only the earliest one is found or removed.
 */
package com.lantalio.atom.nbmphome.phone;

import android.text.TextUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CallTaskManager {
    /**
     * Created on the first getInstance call and then reused for the life of the process.
     */
    private static CallTaskManager mSingleInstance = null;
    /**
     * CopyOnWriteArrayList lets the scans below iterate while other threads add or remove tasks,
     * without a ConcurrentModificationException.
     */
    private List<CallTask> mTaskPool;

    private CallTaskManager() {
        mTaskPool = new CopyOnWriteArrayList<>();
    }

    public static CallTaskManager getInstance() {
        if (mSingleInstance == null) {
            synchronized (CallTaskManager.class) {
                if (mSingleInstance == null) {
                    mSingleInstance = new CallTaskManager();
                }
            }
        }
        return mSingleInstance;
    }

    public void addTask(CallTask task) {
        if(mTaskPool==null){
            return;
        }
        mTaskPool.add(task);
    }

    public CallTask getTaskByExt(String extno) {
        // A null or empty key returns null without scanning. The same guard is used by the other
        // key-based methods.
        if (TextUtils.isEmpty(extno)) {
            return null;
        }
        for (CallTask t : mTaskPool) {
            // The non-empty key is the receiver of equals, so tasks whose ext is null are skipped
            // rather than throwing.
            if(extno.equals(t.getExt())){
                return t;
            }
        }
        return null;
    }

    public CallTask getTaskByCallID(String callId) {
        if (TextUtils.isEmpty(callId)) {
            return null;
        }
        for (CallTask t : mTaskPool) {
            if(callId.equals(t.getCallId())){
                return t;
            }
        }
        return null;
    }

    public void removeTaskByExt(String extno) {
        if (TextUtils.isEmpty(extno)) {
            return;
        }
        // Finds the first match, then removes it by object. CallTask does not override equals, so
        // identity decides which entry goes.
        CallTask tmpTask = null;
        for (CallTask t : mTaskPool) {
            if(extno.equals(t.getExt())){
                tmpTask = t;
                break;
            }
        }
        if (tmpTask != null) {
            mTaskPool.remove(tmpTask);
        }
    }

    public void removeTaskByCallID(String callId) {
        if (TextUtils.isEmpty(callId)) {
            return;
        }
        CallTask tmpTask = null;
        for (CallTask t : mTaskPool) {
            if(callId.equals(t.getCallId())){
                tmpTask = t;
                break;
            }
        }
        if (tmpTask != null) {
            mTaskPool.remove(tmpTask);
        }
    }


    /**
     * A null task is ignored, and a task not in the list leaves the list unchanged.
     */
    public void removeTask(CallTask task) {
        if (task != null) {
            mTaskPool.remove(task);
        }
    }
}
