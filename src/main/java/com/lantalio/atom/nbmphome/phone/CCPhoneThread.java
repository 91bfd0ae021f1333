/*
 * Runs queued API tasks one at a time on a single background thread that polls a shared queue.
 * Callers add work through addApiTask or clearTopAndAddTask. The loop peeks the head, runs it,
 * then removes it, so the task stays visible to the duplicate check while it executes. start()
 * must be called for the loop to run, and cancel() stops the loop and discards all pending work.
 */
package com.lantalio.atom.nbmphome.phone;

import com.lantalio.tools.log.QLog;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class CCPhoneThread extends Thread {
    private boolean mIsRun;
    /**
     * Every mutation is done inside synchronized(queue). cancel() sets this to null, which is why
     * getTask and removeTask check for null.
     */
    private Queue<CCPhoneApiTask> queue = new ConcurrentLinkedQueue<>();

    @Override
    public void run() {
        super.run();
        while (isIsRun()) {
            CCPhoneApiTask apiTask = this.getTask();
            if (apiTask == null) {
                try {
                    // Polls every 10 ms when idle instead of blocking. An interrupt here, such as
                    // the one from cancel(), is caught, and the loop then re-checks mIsRun.
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } else {
                // Until the SDK is initialised, any head task other than INIT or DESTROY is
                // removed unrun. This keeps it from blocking the queue forever.
                if (!BeePhoneManager.getInstance().isSdkInited() &&
                    apiTask.getTaskCode() != CCPhoneApiTask.API_TASK_CODE_INIT &&
                    apiTask.getTaskCode() != CCPhoneApiTask.API_TASK_CODE_DESTROY) {
                    // 这里直接移除掉队列的任务，表示这个任务不能被执行就不应该在任务队列中
                    this.removeTask(apiTask);
                    continue;
                }

                try {
                    apiTask.run();
                    // Removal comes after run() returns, so during the run the same code still
                    // counts as pending in hasSameTask.
                    this.removeTask(apiTask);
                } catch (Throwable t) {
                    QLog.e(t);
                    this.removeTask(apiTask);
                }
            }
        }
    }

    public synchronized void addApiTask(CCPhoneApiTask apiTask) {
        synchronized (queue) {
            // Listener tasks are always queued. For any other code, the task is discarded if a
            // task with that code is queued or running; for example, a second HANGUP is dropped
            // while the first is still pending.
            if (apiTask.getTaskCode() == CCPhoneApiTask.API_TASK_CODE_ADD_EVENT_LISTENER || !this.hasSameTask(apiTask.getTaskCode())) {
                queue.offer(apiTask);
            }
        }
    }

    // 判断任务中是否有未完成的“与troCode相同的任务”，如果有还不需要添加到队列中
    private boolean hasSameTask(int troCode){
        for(CCPhoneApiTask task:queue){
            if(task.getTaskCode()==troCode){
                return true;
            }
        }
        return false;
    }

    /**
     * Drops every pending task, including one whose run() is in progress, whose later removeTask
     * then finds nothing. apiTask is left as the only entry.
     */
    public void clearTopAndAddTask(CCPhoneApiTask apiTask){
        synchronized (queue){
            queue.clear();
            queue.add(apiTask);
        }
    }

    private CCPhoneApiTask getTask() {
        Queue<CCPhoneApiTask> q = queue;
        if (q != null) {
            synchronized (q) {
                return q.peek();
            }
        } else {
            return null;
        }
    }

    private void removeTask(CCPhoneApiTask apiTask) {
        Queue<CCPhoneApiTask> q = queue;
        if (q != null) {
            synchronized (q) {
                q.remove(apiTask);
            }
        }
    }

    public boolean isIsRun() {
        return mIsRun;
    }

    @Override
    public void start() {
        // Set before the thread starts so that the loop condition is true on its first check.
        mIsRun = true;
        super.start();
    }

    public void cancel() {
        synchronized (queue) {
            queue.clear();
            queue = null;
        }
        mIsRun = false;
        interrupt();
    }
}
