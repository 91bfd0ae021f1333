/*
 * Process-wide holder of thread pools, created eagerly when the class loads and reached through
 * getInstance. It provides a fixed-size pool with a bounded queue for immediate work, two
 * one-thread scheduled pools and three single-thread executors. Each single-thread executor runs
 * its tasks one at a time in submission order and names its threads after the executor.
 */
package com.brilerix.cti.agent.sdk.common;

import android.util.Log;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadPoolManager {
    private static final String TAG = "ThreadPoolManager";
    private static final int QUEUE_SIZE = 100;
    //单例模式
    private static ThreadPoolManager instance = new ThreadPoolManager();
    //普通任务线程池，用于即刻执行的任务
    public ThreadPoolExecutor executor;
    //延时定时任务线程池
    public ScheduledThreadPoolExecutor scheduledExecutor;
    public ScheduledThreadPoolExecutor checkStatusExecutor;
    //用于向宿主应用推送事件
    public Executor agentEventExecutor;
    public Executor callStatsExecutor;
    public Executor logHandlerExecutor;
    //获取单例线程池的方法
    public static ThreadPoolManager getInstance() {
        return instance;
    }


    private ThreadPoolManager() {
        // Core and maximum sizes both equal the CPU count, so the pool never grows past it. Extra
        // tasks wait in the queue instead.
        int coreSize = Runtime.getRuntime().availableProcessors();
        //时间单位为秒
        long keepAliveTime = 30l;
        //ArrayBlockingQueue 是基于数组实现的阻塞队列
        executor = new ThreadPoolExecutor(coreSize, coreSize, keepAliveTime, TimeUnit.SECONDS,
                new ArrayBlockingQueue<Runnable>(QUEUE_SIZE), new RejectedExecutionHandler() {
            @Override
            public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
                //队列已经满了之后直接抛弃
                Log.w(TAG, "thread pool task overflow!!!");
            }
        });


        int quartzCoreSize = 1;
        // With one thread, scheduled tasks run one after another, so a long task delays the ones
        // due after it.
        scheduledExecutor = new ScheduledThreadPoolExecutor(quartzCoreSize);

        agentEventExecutor = createSingleThreadExecutor("SmokeyAgentEventNotifier");
        callStatsExecutor = createSingleThreadExecutor("CallStatsExecutor");
        logHandlerExecutor = createSingleThreadExecutor("LogHandlerExecutor");
        checkStatusExecutor = new ScheduledThreadPoolExecutor(quartzCoreSize);
    }

    //创建单线程的线程池,线程名字为输入参数
    private Executor createSingleThreadExecutor(final String executorName) {
        return Executors.newSingleThreadExecutor(new ThreadFactory() {
            // Each executor gets its own counter, so its threads are named executorName-1,
            // executorName-2 and so on.
            AtomicInteger threadNumber = new AtomicInteger(1);
            @Override
            public Thread newThread(Runnable r) {
                return new Thread(r, executorName + "-" + threadNumber.getAndIncrement());
            }
        });
    }
}
