/*
 * Defines a runnable unit of work that carries an integer task code. CCPhoneThread reads this code
 * to decide whether to queue the task, drop it or run it. Subclasses supply run(), and the code is
 * fixed at construction because the field has no setter.
 */
package com.lantalio.atom.nbmphome.phone;

/**
 * 这个类的核心作用是将API调用转移到CCPhoneThread线程中串行执行。
 */
public abstract class CCPhoneApiTask implements Runnable {
    /**
     * Read by CCPhoneThread.hasSameTask, where a pending task with the same code blocks a new one
     * from being queued.
     */
    private int mTaskCode;
    /**
     * Codes are only compared by value. INIT and DESTROY are the only codes run before the SDK
     * reports it is initialised. ADD_EVENT_LISTENER is the only code exempt from the duplicate
     * check.
     */
    public static final int API_TASK_CODE_INIT = 0;
    public static final int API_TASK_CODE_INVITE = 1;
    public static final int API_TASK_CODE_LOGIN = 2;
    public static final int API_TASK_CODE_CALL = 3;
    public static final int API_TASK_CODE_HANGUP = 4;
    public static final int API_TASK_CODE_HOLD = 5;
    public static final int API_TASK_CODE_RETRIEVE = 6;
    public static final int API_TASK_CODE_ANSWER = 7;
    public static final int API_TASK_CODE_LOGOUT = 8;
    public static final int API_TASK_CODE_TOGGLE_MUTE = 9;
    public static final int API_TASK_CODE_CONFERENCE = 10;
    public static final int API_TASK_CODE_CONSULTATION = 11;
    public static final int API_TASK_CODE_DESTROY = 12;
    public static final int API_TASK_CODE_VOLUME = 13;
    public static final int API_TASK_CODE_TOGGLE_AGENT_STATE = 14;
    public static final int API_TASK_CODE_ADD_EVENT_LISTENER = 15;
    public static final int API_TASK_CODE_IVR = 16;
    public static final int API_TASK_CODE_START_EAVESDROP = 17;
    public static final int API_TASK_CODE_STOP_EAVESDROP = 18;
    public static final int API_TASK_CODE_START_EAVESDROP_INSERT = 19;
    public static final int API_TASK_CODE_STOP_EAVESDROP_INSERT = 20;

    public CCPhoneApiTask(int taskCode) {
        this.mTaskCode = taskCode;
    }

    public int getTaskCode() {
        return this.mTaskCode;
    }

    @Override
    abstract public void run();
}
