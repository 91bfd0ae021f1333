/*
 * Netty inbound handler that reacts to a dropped CTI channel. On channelInactive it tells the
 * CtiClient, then either starts a reconnect chain on the checkStatusExecutor or, without
 * auto-reconnect, reports EVT_CTI_DISCONNECT unless the agent mode is AS_LOG_OUT. Each run checks
 * the CTI status once. On failure, retry schedules the next run after attempts*2 seconds, until
 * attempts reaches reconnectAttempts. The attempts counter and the pending future are shared
 * between the event loop and the scheduler thread.
 */
package com.brilerix.cti.agent.sdk.netty;

import android.util.Log;

import com.brilerix.cti.agent.sdk.SmokeyManager;
import com.brilerix.cti.agent.sdk.common.ThreadPoolManager;
import com.brilerix.cti.agent.sdk.eunm.AgentModeType;
import com.brilerix.cti.agent.sdk.eunm.EventIdType;
import com.brilerix.cti.agent.sdk.event.AgentCtiStateEvent;

import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * 掉线重连
 */
@ChannelHandler.Sharable
public class ConnectionWatchdog extends ChannelInboundHandlerAdapter implements Runnable {

    private static final String TAG = "ConnectionWatchDog";
    /**
     * Volatile because it is read on the scheduler thread. Clearing it makes the next scheduled
     * run reset attempts and stop without raising an event.
     */
    private volatile boolean autoReconnect;
    /**
     * With 3, checks run at 0s, then 2s later, then 4s later, and the third failure raises
     * EVT_CTI_RECONNECT_FAIL. With 0, the first failure fails at once.
     */
    private int reconnectAttempts;
    /**
     * The try most recently handed to the scheduler; guarded by this.
     */
    private ScheduledFuture<?> pending;
    /**
     * 0 means no chain is in progress, so the next run raises EVT_CTI_RECONNECT_START.
     */
    private int attempts;
    private CtiClient ctiClient;

    public ConnectionWatchdog(CtiClient ctiClient, boolean autoReconnect, int reconnectAttempts) {
        this.ctiClient = ctiClient;
        this.autoReconnect = autoReconnect;
        this.reconnectAttempts = reconnectAttempts;
    }

    public boolean isAutoReconnect() {
        return autoReconnect;
    }

    public void setAutoReconnect(boolean autoReconnect) {
        this.autoReconnect = autoReconnect;
    }

    public int getReconnectAttempts() {
        return reconnectAttempts;
    }

    public void setReconnectAttempts(int reconnectAttempts) {
        this.reconnectAttempts = reconnectAttempts;
    }

    @Override
    public void channelActive(ChannelHandlerContext ctx) throws Exception {
        ctx.fireChannelActive();
    }

    @Override
    public void channelInactive(ChannelHandlerContext ctx) throws Exception {
        Log.i("ReconnectStream", "channelInactive");
        Log.i(TAG, "channel" + ctx.channel().localAddress().toString() + " inactive");
        /*
          掉线触发  task loop
         */
        ctiClient.disconnectTriggered();

        if (autoReconnect) {
            // The first try is handed at once to the scheduler thread, off the event loop. Later
            // tries are scheduled by retry.
            synchronized (this) {
                // A running try stays not-done until it returns, and retry replaces it inside run.
                // A second inactive event therefore cannot start a parallel chain.
                if (pending == null || pending.isDone()) {
                    pending = ThreadPoolManager.getInstance().checkStatusExecutor.schedule(this, 0, TimeUnit.SECONDS);
                }
            }
        } else {
            AgentModeType  mode = SmokeyManager.getInstance().getAgentInfo().getAgentModeType();
            // Only a disconnect that arrives while the agent is not logged out is reported to
            // listeners.
            if (mode != AgentModeType.AS_LOG_OUT) {//非主动注销, 通知链路断开
                SmokeyManager.getInstance().handleEvent(new AgentCtiStateEvent(EventIdType.EVT_CTI_DISCONNECT));
            }
        }
    }

    @Override
    public void run() {
        // Auto-reconnect may have been switched off after this run was scheduled.
        if (!autoReconnect) {
            attempts = 0;
            return;
        }
        if (attempts == 0) {
            Log.i("ReconnectStream", "EVT_CTI_RECONNECT_START");
            SmokeyManager.getInstance().handleEvent(new AgentCtiStateEvent(EventIdType.EVT_CTI_RECONNECT_START));
        }
        // Incremented before the check, so the value used in retry counts this try.
        attempts = attempts + 1;
        try {
            boolean isSuccess = ctiClient.checkCtiStatus();
            //单点连接上
            if (isSuccess) {
                // Reset so that a later disconnect starts a fresh chain with a new START event.
                attempts = 0;
                Log.i(TAG, "cti reconnect success");
                Log.i("ReconnectStream", "EVT_CTI_RECONNECT_SUCCESS");
                SmokeyManager.getInstance().handleEvent(new AgentCtiStateEvent(EventIdType.EVT_CTI_RECONNECT_SUCCESS));
            } else {
                retry();
            }
        } catch (Exception e) {
            Log.i("ReconnectStream", "EVT_CTI_RECONNECT_EXCEPTION");
            Log.e(TAG, "cti reconnect exception:", e);
            retry();
        }
    }

    public void retry() {
        // Counting includes the first immediate try.
        if (attempts < reconnectAttempts) {
            Log.i("ReconnectStream", "EVT_CTI_RECONNECT_AGAIN");
            synchronized (this) {
                // The delay grows linearly: 2s after try 1, 4s after try 2.
                pending = ThreadPoolManager.getInstance().checkStatusExecutor.schedule(this, attempts * 2, TimeUnit.SECONDS);
            }
            SmokeyManager.getInstance().handleEvent(new AgentCtiStateEvent(EventIdType.EVT_CTI_RECONNECT_AGAIN));
        } else {
            // Reset so that a later disconnect can retry the full count again.
            attempts = 0;
            Log.i("ReconnectStream", "EVT_CTI_RECONNECT_FAIL");
            Log.i(TAG, String.format("cti reconnect reach limit[%s], stop retry", reconnectAttempts));
            SmokeyManager.getInstance().handleEvent(new AgentCtiStateEvent(EventIdType.EVT_CTI_RECONNECT_FAIL));
        }
    }
}
