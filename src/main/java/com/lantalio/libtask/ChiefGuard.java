package com.lantalio.libtask;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadFactory;

/**
 * Runs conductors on its worker threads, a few at a time, in the order they were added (or
 * first, with ADD_INSERT2HEAD).
 */
public class ChiefGuard {

    private static final int WORKERS = 4;
    private static final ChiefGuard INSTANCE = new ChiefGuard();

    private final LinkedBlockingDeque<AbsConductor> waiting = new LinkedBlockingDeque<AbsConductor>();
    private final List<AbsConductor> tasks = new CopyOnWriteArrayList<AbsConductor>();
    private final ExecutorService workers = Executors.newFixedThreadPool(WORKERS, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "ChiefGuard");
            thread.setDaemon(true);
            return thread;
        }
    });

    public static ChiefGuard getInstance() {
        return INSTANCE;
    }

    public void addTask(Context context, AbsConductor conductor, Ticket.RequestFeature... features) {
        addTask(context, conductor, new Ticket(features));
    }

    public void addTask(Context context, AbsConductor conductor, Ticket ticket) {
        conductor.queued(ticket);
        tasks.add(conductor);
        if (ticket.has(Ticket.RequestFeature.ADD_INSERT2HEAD)) {
            waiting.addFirst(conductor);
        } else {
            waiting.addLast(conductor);
        }
        // Each added conductor brings one run of a worker, which takes whichever waits first.
        workers.execute(new Runnable() {
            @Override
            public void run() {
                AbsConductor next = waiting.poll();
                try {
                    next.run();
                } finally {
                    tasks.remove(next);
                }
            }
        });
    }

    /**
     * Cancels the waiting and running conductors that report to the callback: those with
     * CANCELABLE, or all of them with force.
     */
    public void cancelTaskByCallback(TaskCallback callback, boolean force) {
        for (AbsConductor conductor : tasks) {
            if (conductor.getCallbacks().contains(callback)
                    && (force || conductor.ticket.has(Ticket.RequestFeature.CANCELABLE))) {
                conductor.cancel();
            }
        }
    }
}
