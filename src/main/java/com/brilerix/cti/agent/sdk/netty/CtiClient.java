/*
 * Keeps one TCP connection to the CTI server, exchanging length-prefixed protobuf CtiMessage
 * frames, and turns request/reply exchanges into blocking calls. init builds the process-wide
 * instance and connects at once; getInstance throws until then and again after destroy.
 * sendCtiMessage stores a SettableFuture in messageMap under the request's sequence number, writes
 * the frame and blocks until CtiMsgHandler completes that future with the matching reply. register
 * can first wait for a SIP refresh, which reports back through sipRefreshDone, before sending the
 * password-bearing register request. disconnectTriggered fails every pending future so blocked
 * senders return early.
 */
package com.brilerix.cti.agent.sdk.netty;

import android.content.Context;
import android.util.Log;

import com.google.common.collect.Maps;
import com.google.common.util.concurrent.SettableFuture;
import com.brilerix.cti.agent.sdk.SmokeyManager;
import com.brilerix.cti.agent.sdk.bean.AgentInfo;
import com.brilerix.cti.agent.sdk.common.Constants;
import com.brilerix.cti.agent.sdk.common.CtiDisconnectException;
import com.brilerix.cti.agent.sdk.common.NetworkUtil;
import com.brilerix.cti.agent.sdk.common.SeqNoUtil;
import com.brilerix.cti.agent.sdk.eunm.ErrorCodeType;
import com.brilerix.cti.agent.sdk.exception.CtiClientNotInitialized;
import com.brilerix.cti.agent.sdk.netty.protobuf.Cti;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.codec.protobuf.ProtobufDecoder;
import io.netty.handler.codec.protobuf.ProtobufEncoder;
import io.netty.handler.codec.protobuf.ProtobufVarint32FrameDecoder;
import io.netty.handler.codec.protobuf.ProtobufVarint32LengthFieldPrepender;
import io.netty.handler.timeout.IdleStateHandler;
import io.netty.util.internal.StringUtil;

import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.linphone.core.LinphoneLogHandler;

public class CtiClient {
  private static final String TAG = "CtiClient";
  private static CtiClient instance;
  /**
   * Pending requests keyed by sequence number; the only link between a sending thread and
   * CtiMsgHandler on the event loop, which removes and completes entries.
   */
  private Map<Integer, SettableFuture<Cti.CtiMessage>> messageMap = Maps.newConcurrentMap();

  private final Bootstrap bootstrap;
  private volatile Channel channel;
  private AgentInfo agentInfo;
  private Context context;
  private ConnectionWatchdog connectionWatchdog;
  private LinphoneLogHandler mLogHandler = null;
  private EventLoopGroup eventLoopGroup = new NioEventLoopGroup();

  /**
   * Replaced on each refreshing register; completed by sipRefreshDone. Stays null until the first
   * refreshing register.
   */
  private SettableFuture<Boolean> isSipRefreshSuccess;

  private CtiClient(AgentInfo agentInfo, Context ctx, LinphoneLogHandler handler) {
    this.agentInfo = agentInfo;
    this.context = ctx;
    mLogHandler = handler;
    connectionWatchdog = new ConnectionWatchdog(this, true, 5);

    bootstrap = new Bootstrap();
    bootstrap.group(eventLoopGroup).channel(NioSocketChannel.class).option(ChannelOption.TCP_NODELAY, true);
    bootstrap.handler(
        new ChannelInitializer<Channel>() {
          @Override
          protected void initChannel(Channel channel) throws Exception {
            // Inbound frames pass the frame decoder, then the protobuf decoder, before reaching
            // CtiMsgHandler; outbound messages run the pipeline in reverse, through
            // ProtobufEncoder and then the length prepender. Reordering these breaks framing.
            // IdleStateHandler fires reader-idle after 15 s without reads and writer-idle after 10
            // s without writes; CtiMsgHandler answers these with a close and a heartbeat.
            channel.pipeline().addLast(connectionWatchdog);
            channel.pipeline().addLast(new IdleStateHandler(15, 10, 0, TimeUnit.SECONDS));
            channel.pipeline().addLast(new ProtobufVarint32FrameDecoder());
            channel.pipeline().addLast(new ProtobufDecoder(Cti.CtiMessage.getDefaultInstance()));
            channel.pipeline().addLast(new ProtobufVarint32LengthFieldPrepender());
            channel.pipeline().addLast(new ProtobufEncoder());
            channel.pipeline().addLast(new CtiMsgHandler(CtiClient.this));
          }
        }
    );
  }

  public static CtiClient getInstance() {
    // Reads the field once so the null check and the return see the same value.
    CtiClient current = instance;
    if (current == null) {
      throw new CtiClientNotInitialized("cti client not initialized");
    }
    return current;
  }

  public static synchronized CtiClient init(AgentInfo agentInfo, Context context, LinphoneLogHandler handler) {
    Log.i(TAG, "start cti client initialize");
    // The instance is set before connecting, so if doConnect throws, init throws but getInstance
    // already returns the unconnected client.
    CtiClient.instance = new CtiClient(agentInfo, context, handler);
    CtiClient.instance.doConnect();
    return CtiClient.instance;
  }

  public synchronized ChannelFuture doConnect() {
    if (!NetworkUtil.isNetworkAvailable(this.context)) {
      throw new RuntimeException("network unavailable");
    } else {
      ChannelFuture channelFuture;
      try {
        // sync blocks the calling thread until the connect attempt ends; interruption is rethrown
        // as a RuntimeException.
        channelFuture = this.bootstrap.connect(this.agentInfo.getCtiIp(), this.agentInfo.getCtiPort()).sync();
      } catch (InterruptedException e) {
        throw new RuntimeException("cti connect fail", e);
      }

      if (channelFuture.isSuccess()) {
        // channel is volatile so isActive and senders on other threads see the new connection.
        channel = channelFuture.channel();

        doCtiLog(TAG, Log.INFO, "cti connect success", null);
        return channelFuture;
      } else {
        throw new RuntimeException("cti connect fail", channelFuture.cause());
      }
    }
  }

  public boolean isActive() {
    return channel != null && channel.isActive();
  }

  public synchronized boolean checkCtiStatus() {
    if (isActive()) {
      Log.i("ReconnectStream", Thread.currentThread().getId() + " checkCtiStatus_active from ");
      return true;
    } else {
      Log.i("ReconnectStream", Thread.currentThread().getId() + "checkCtiStatus_inactive from ");
      boolean onlineStatus;
      try {
        // register runs only after a successful connect; because doConnect throws rather than
        // returning a failed future, any failure here lands in the catch and yields false.
        onlineStatus = doConnect().isSuccess() &&
            register(true, SmokeyManager.getInstance().isReady()) == ErrorCodeType.SUCCESS;
      } catch (Exception e) {
        Log.e(TAG, e.getMessage(), e);
        onlineStatus = false;
      }
      return onlineStatus;
    }
  }

  public ErrorCodeType register(boolean isRefresh, boolean ready) {
    return register(isRefresh, ready,false);
  }

  public ErrorCodeType register(boolean isRefresh, boolean ready, boolean isInit) {
    Log.i("ReconnectStream", Thread.currentThread().getId() + " start_register" + (isRefresh ? "Refresh" : "notRefresh"));
    if (isRefresh) {
      // A fresh future is created before the refresh is requested so that a sipRefreshDone
      // arriving during the refresh completes this one.
      isSipRefreshSuccess = SettableFuture.create();
      SmokeyManager.getInstance().refreshRegisters(100);
      //wait sip refresh
      if (isSipRefreshSuccess != null) {
        try {
          // Waits at most 3 s: a false result gives RSN_SIP_REGISTER_FAIL, while a timeout,
          // interruption or any other exception gives RSN_SIP_REGISTER_TIMEOUT, and no register is
          // sent in either case.
          if (!isSipRefreshSuccess.get(3, TimeUnit.SECONDS)) {
            return ErrorCodeType.RSN_SIP_REGISTER_FAIL;
          }
        } catch (Exception e) {
          return ErrorCodeType.RSN_SIP_REGISTER_TIMEOUT;
        }
      }
    }

    Log.i("ReconnectStream", "start_cti_register");
    // Arguments form a semicolon list, e.g. ready=true, isInit=false gives
    // "password=<pwd>;status=READY;init=false".
    String commandArgs = "password=" + this.agentInfo.getAgentPassword();
    if (ready) {
      commandArgs = commandArgs + ";status=READY";
    } else {
      commandArgs = commandArgs + ";status=UNREADY";
    }
    commandArgs = commandArgs + ";init=" + isInit;
    Log.d("register: ", "init = " + isInit);
    return sendCtiMessage(
        Cti.CtiMessage.Type.AUTH_REQ, "CMD_REGISTER", commandArgs);
  }

  public ErrorCodeType sendCtiMessageIgnoreResult(
      Cti.CtiMessage.Type type, String commandName, String commandArgs) {

    // Fire-and-forget: nothing is put in messageMap, so a reply to this message is ignored by
    // CtiMsgHandler.
    if (!isActive()) {
      return ErrorCodeType.RSN_LINK_NOT_UP;
    }

    Cti.CtiMessage message = this.buildMsg(type, commandName, commandArgs);
    doCtiLog(TAG, Log.INFO, "send ctiMessage:" + message.toString(), null);
    try {
      // Returns SUCCESS once the write is flushed; the server's reply is never awaited.
      ChannelFuture future = channel.writeAndFlush(message).sync();
      if (future.isSuccess()) {
        return ErrorCodeType.SUCCESS;
      } else {
        doCtiLog(TAG, Log.INFO, "send ctiMessage fail:", future.cause());
        return ErrorCodeType.RSN_FUNCTION_FAIL;
      }
    } catch (InterruptedException e) {
      e.printStackTrace();
      return ErrorCodeType.RSN_OTHER_ERR;
    }
  }

  public ErrorCodeType sendCtiMessage(
      Cti.CtiMessage.Type type, String commandName, String commandArgs) {

    if (!isActive()) {
      return ErrorCodeType.RSN_LINK_NOT_UP;
    }

    Cti.CtiMessage message = this.buildMsg(type, commandName, commandArgs);
    // Logged through forLog so a register's password does not reach the logs.
    doCtiLog(TAG, Log.INFO, "send ctiMessage:" + forLog(message).toString(), null);
    SettableFuture<Cti.CtiMessage> future = SettableFuture.create();
    // Registered before writing so a reply arriving quickly still finds its entry; otherwise
    // CtiMsgHandler would drop it as unknown.
    messageMap.put(message.getSeqNo(), future);
    try {
      ChannelFuture channelFuture = channel.writeAndFlush(message).sync();
      if (channelFuture.isSuccess()) {
        // Blocks up to 10 s. A TimeoutException maps to RSN_FUNCTION_TIMEOUT; a future failed by
        // disconnectTriggered throws an ExecutionException, caught below as RSN_OTHER_ERR.
        Cti.CtiMessage resultMessage = future.get(10, TimeUnit.SECONDS);
        // Status code 1 means success; any other value returns RSN_FUNCTION_FAIL carrying the
        // server's command result as its message.
        if (resultMessage.getStatusCodeValue() != 1) {
          doCtiLog(
              TAG,
              Log.INFO,
              String.format("command[%s] execute result[%s]", commandName, resultMessage.getCommandResult()),
              null);
          ErrorCodeType errorCodeType = ErrorCodeType.RSN_FUNCTION_FAIL;
          errorCodeType.setErrMsg(resultMessage.getCommandResult());
          return errorCodeType;
        } else {
          doCtiLog(
              TAG,
              Log.INFO,
              String.format("command[%s] execute success", commandName),
              null);
          return ErrorCodeType.SUCCESS;
        }
      } else {
        doCtiLog(TAG, 16, "send ctiMessage fail:", channelFuture.cause());
        return ErrorCodeType.RSN_OTHER_ERR;
      }
    } catch (TimeoutException e) {
      doCtiLog(
          TAG,
          Log.INFO,
          "send ctiMessage[" + message.getSeqNo() + "] timeout",
          e);
      return ErrorCodeType.RSN_FUNCTION_TIMEOUT;
    } catch (Exception e) {
      doCtiLog(TAG, Log.INFO, "send ctiMessage fail", e);
      return ErrorCodeType.RSN_OTHER_ERR;
    }
  }


  /**
   * Ignored before any refreshing register; a call arriving after register stopped waiting
   * completes a future nobody reads, and the next refresh replaces it.
   */
  public void sipRefreshDone(boolean isSuccess) {
    if (isSipRefreshSuccess != null) {
      isSipRefreshSuccess.set(isSuccess);
    }
  }

  /**
   * The message as the logs show it: a register's arguments hold the agent's password, so they
   * are left out.
   */
  static Cti.CtiMessage forLog(Cti.CtiMessage message) {
    // Only the command name decides; every other command is logged with its arguments intact.
    return Constants.CMD_REGISTER.equals(message.getCommandName())
        ? message.toBuilder().clearCommandArgs().build() : message;
  }

  private Cti.CtiMessage buildMsg(Cti.CtiMessage.Type type, String command, String args) {
    Cti.CtiMessage.Builder builder = Cti.CtiMessage.newBuilder();
    // The agent id comes from SmokeyManager's agent info, not this client's field, and each
    // message takes the next number from SeqNoUtil, which is the key replies are matched by.
    builder.setAgentId(SmokeyManager.getInstance().getAgentInfo().getAgentID())
        .setType(type)
        .setSeqNo(SeqNoUtil.getNext());
    // Null or empty command and args are left unset rather than written as empty strings.
    if (!StringUtil.isNullOrEmpty(command)) {
      builder.setCommandName(command);
    }
    if (!StringUtil.isNullOrEmpty(args)) {
      builder.setCommandArgs(args);
    }
    return builder.build();
  }

  /**
   * With a handler, every message goes to it at the given level; without one, Android Log is used,
   * at error level when a throwable is present and info level otherwise.
   */
  private void doCtiLog(String tag, int level, String msg, Throwable t) {
    LinphoneLogHandler handler = mLogHandler;
    if (handler != null) {
      handler.log(tag, level, "", msg, t);
    } else {
      if (t != null) {
        Log.e(tag, msg, t);
      } else {
        Log.i(tag, msg);
      }
    }
  }

  /**
   * Synchronized with doConnect and checkCtiStatus, so pending requests are failed and cleared
   * without interleaving with a reconnect.
   */
  public synchronized void disconnectTriggered() {
    CtiDisconnectException exception = new CtiDisconnectException("cti disconnect");
    if (messageMap != null) {
      for (Map.Entry<Integer, SettableFuture<Cti.CtiMessage>> entry : messageMap.entrySet()) {
        SettableFuture<Cti.CtiMessage> future = entry.getValue();
        if (future != null) {
          future.setException(exception);
        }
      }
      messageMap.clear();
    }
  }

  public Map<Integer, SettableFuture<Cti.CtiMessage>> getMessageMap() {
    return messageMap;
  }

  public void setAutoReconnect(boolean isAutoReconnect) {
    this.connectionWatchdog.setAutoReconnect(isAutoReconnect);
  }

  public void destroy() {
    // Auto-reconnect is turned off before the channel is closed. The pending futures are cleared
    // without being completed, and getInstance throws afterwards.
    this.connectionWatchdog.setAutoReconnect(false);
    messageMap.clear();
    if (channel != null) channel.close();
    eventLoopGroup.shutdownGracefully();
    instance = null;
  }
}
