package com.lantalio.libtask;

import android.os.Handler;
import android.os.Looper;

import com.lantalio.tools.log.QLog;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

/**
 * One piece of work that ChiefGuard runs off the main thread. Its callbacks are called on the
 * main thread, one at a time, in order; with MULTI_TRANSFER the worker waits for each, so
 * getResult() is the chunk the callback was called for.
 */
public abstract class AbsConductor {

    private static final int MSG_START = 0, MSG_RESULT = 1, MSG_ERROR = 2, MSG_CANCEL = 3, MSG_END = 4;

    private final List<TaskCallback> callbacks = new CopyOnWriteArrayList<TaskCallback>();
    private TaskCode status = TaskCode.TASK_NONE;
    Ticket ticket = new Ticket();
    protected Object result;
    protected long resultTotal = -1;
    protected int currentLength;
    protected int error;

    protected AbsConductor(TaskCallback... callbacks) {
        if (callbacks != null) {
            this.callbacks.addAll(Arrays.asList(callbacks));
            this.callbacks.remove(null);
        }
    }

    /** Does the work; with MULTI_TRANSFER it hands each chunk to deliverChunk. */
    protected abstract void execute() throws Exception;

    final void run() {
        if (getStatus() != TaskCode.TASK_PENDING) {
            return;
        }
        deliver(MSG_START);
        try {
            execute();
            if (finish(TaskCode.TASK_RESULT)) {
                if (!ticket.has(Ticket.RequestFeature.MULTI_TRANSFER)) {
                    deliver(MSG_RESULT);
                }
                deliver(MSG_END);
            }
        } catch (Exception e) {
            if (finish(TaskCode.TASK_ERROR)) {
                QLog.e(e);
                error = -1;
                deliver(MSG_ERROR);
                deliver(MSG_END);
            }
        }
    }

    protected void deliverChunk(Object chunk, int length) {
        result = chunk;
        currentLength = length;
        deliver(MSG_RESULT);
    }

    public void cancel() {
        synchronized (this) {
            if (status != TaskCode.TASK_NONE && status != TaskCode.TASK_PENDING) {
                return;
            }
            status = TaskCode.TASK_CANCEL;
        }
        onCancel();
        deliver(MSG_CANCEL);
    }

    /** Stops the work in progress. */
    protected void onCancel() {
    }

    synchronized void queued(Ticket ticket) {
        this.ticket = ticket;
        if (status != TaskCode.TASK_CANCEL) {
            status = TaskCode.TASK_PENDING;
        }
    }

    private synchronized boolean finish(TaskCode code) {
        if (status != TaskCode.TASK_PENDING) {
            return false;
        }
        status = code;
        return true;
    }

    private void deliver(final int msg) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            dispatch(msg);
            return;
        }
        boolean wait = ticket.has(Ticket.RequestFeature.MULTI_TRANSFER);
        final CountDownLatch done = new CountDownLatch(1);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    dispatch(msg);
                } finally {
                    done.countDown();
                }
            }
        });
        try {
            if (wait) {
                done.await();
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private void dispatch(int msg) {
        // Nothing but onMsgCancel reaches the callbacks once the conductor is cancelled.
        if (getStatus() == TaskCode.TASK_CANCEL && msg != MSG_CANCEL) {
            return;
        }
        for (TaskCallback callback : callbacks) {
            switch (msg) {
                case MSG_START:
                    callback.onMsgStart(this, false);
                    break;
                case MSG_RESULT:
                    callback.onMsgResult(this, false);
                    break;
                case MSG_ERROR:
                    callback.onMsgError(this, false);
                    break;
                case MSG_CANCEL:
                    callback.onMsgCancel(this, false);
                    break;
                default:
                    callback.onMsgEnd(this, false);
            }
        }
    }

    public synchronized TaskCode getStatus() {
        return status;
    }

    public List<TaskCallback> getCallbacks() {
        return callbacks;
    }

    /** The response body (byte[]), or the last chunk of it with MULTI_TRANSFER. */
    public Object getResult() {
        return result;
    }

    /** The length of the whole response, -1 if unknown. */
    public long getResultTotal() {
        return resultTotal;
    }

    /** The length of the result, or of the last chunk. */
    public int getCurrentLength() {
        return currentLength;
    }

    /** 0, or -1 once the work has failed. */
    public int getError() {
        return error;
    }
}
