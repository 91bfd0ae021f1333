/*
 * Runs background work on a lazily created singleton pool of WORKERS_COUNT threads and keeps every
 * submitted Future so cancelAllTasks can cancel them. A static semaphore with the same number of
 * permits gates AsyncTask subclasses: onTaskStart blocks until it gets a permit and onTaskEnd
 * returns it. The semaphore is created in the constructor, so getInstance must run before any
 * AsyncTask starts or ends.
 */
package com.lantalio.atom.nbmphome.utils;

import com.lantalio.tools.log.QLog;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.Semaphore;

/**
 * 异步线程管理
 */

public class ThreadManager {
    private ExecutorService workers;
    private Deque<Future> futures = new ArrayDeque<>();
    private static Semaphore tokens;
    /**
     * Read only by the constructor, so changing it after the first getInstance call changes
     * neither the pool size nor the permit count.
     */
    static int WORKERS_COUNT = 3;

    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed
     * instance.
     */
    private static volatile ThreadManager singleInstance;

    interface SwitchController {
        /**
         * 开始执行
         */
        void onTaskStart();

        /**
         * 结束执行
         */
        void onTaskEnd();
    }

    /**
     * 单次任务
     */
    public static abstract class Task implements Runnable{
    }

    /**
     * 持续任务，开始时获取令牌，无可用令牌时阻塞等待
     */
    public static abstract class AsyncTask implements Runnable, SwitchController {
        @Override
        public final void onTaskStart() {
            tokens.acquireUninterruptibly();
        }

        @Override
        public final void onTaskEnd() {
            tokens.release();
        }

        @Override
        public void run() {
            // The default body only takes a permit; releasing it depends on onTaskEnd being
            // called.
            onTaskStart();
        }
    }

    /**
     * 初始化
     */
    private ThreadManager() {
        workers = Executors.newFixedThreadPool(WORKERS_COUNT);
        tokens = new Semaphore(WORKERS_COUNT);
    }

    public static ThreadManager getInstance(){
        if(singleInstance == null){
            synchronized (ThreadManager.class){
                if(singleInstance == null){
                    singleInstance = new ThreadManager();
                }
            }
        }
        return singleInstance;
    }

    /**
     * 加入一个任务
     * @param command
     * @return
     */
    public Future addTask(Runnable command) {
        Future future = workers.submit(command);
        // Futures are appended at the tail and stay here until cancelAllTasks, including those of
        // finished tasks.
        futures.add(future);
        return future;
    }

    /**
     * 加入一个任务
     * @param task
     * @return
     */
    public Future addTask(Callable task) {
        Future future = workers.submit(task);
        futures.add(future);
        return future;
    }

    /**
     * 停止所有线程
     */
    public void cancelAllTasks(){
        Future future;
        while(futures != null && futures.size() > 0){
            // pop removes from the head, so tasks are cancelled oldest first. cancel(true)
            // interrupts a task that is running, and the log prints the futures that remain.
            future = futures.pop();
            future.cancel(true);
            QLog.d(ThreadManager.class.getSimpleName(), "cancel task " + futures.toString());
        }
    }
}
