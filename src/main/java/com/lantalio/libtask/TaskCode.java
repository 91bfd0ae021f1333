package com.lantalio.libtask;

/** Where a conductor is: not queued yet, queued or running, or ended one of three ways. */
public enum TaskCode {
    TASK_NONE, TASK_PENDING, TASK_RESULT, TASK_ERROR, TASK_CANCEL
}
