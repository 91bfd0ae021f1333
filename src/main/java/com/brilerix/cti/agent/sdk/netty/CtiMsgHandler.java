/*
 * Sits last in CtiClient's pipeline and routes each decoded CtiMessage by sequence number: a reply
 * to a pending request completes the future that CtiClient.sendCtiMessage is waiting on, while a
 * message numbered above 65535 is turned into an agent event and handed to SmokeyManager. It also
 * answers IdleStateHandler events, sending a heartbeat when writes go idle and closing the channel
 * when reads go idle. Exceptions are only logged.
 */
package com.brilerix.cti.agent.sdk.netty;

import android.util.Log;

import com.google.common.util.concurrent.SettableFuture;
import com.brilerix.cti.agent.sdk.SmokeyManager;
import com.brilerix.cti.agent.sdk.common.SeqNoUtil;
import com.brilerix.cti.agent.sdk.eunm.EventIdType;
import com.brilerix.cti.agent.sdk.event.AgentCallStateEvent;
import com.brilerix.cti.agent.sdk.event.AgentCtiStateEvent;
import com.brilerix.cti.agent.sdk.event.IAgentEvent;
import com.brilerix.cti.agent.sdk.netty.protobuf.Cti;

import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.handler.timeout.IdleState;
import io.netty.handler.timeout.IdleStateEvent;

@ChannelHandler.Sharable
public class CtiMsgHandler extends SimpleChannelInboundHandler<Cti.CtiMessage> {

  private static final String TAG = "CtiMsgHandler";
  private CtiClient ctiClient;

  public CtiMsgHandler(CtiClient ctiClient) {
    this.ctiClient = ctiClient;
  }

  @Override
  protected void channelRead0(ChannelHandlerContext ctx, Cti.CtiMessage ctiMessage)
      throws Exception {
    // The log copy drops a register's arguments; routing below uses the original message.
    Cti.CtiMessage logMessage = CtiClient.forLog(ctiMessage);
    Log.i(TAG, "\r\n" +
        "thread id:" + Thread.currentThread().getId() + "\r\n" +
        "channel local address:" + ctx.channel().localAddress().toString() + "\r\n" +
        "channel remote address:" + ctx.channel().remoteAddress().toString() + "\r\n" +
        "receiving cti message:" + logMessage.toString());
    // Zero never matches a request, and any number not present in messageMap is logged and
    // dropped.
    int seqNo = ctiMessage.getSeqNo();
    if (seqNo > 65535) { // 服务端主动发包
      handleCtiMsg(ctiMessage);
    } else if (seqNo != 0 && ctiClient.getMessageMap().containsKey(seqNo)) {
      //检测sip是否正常，不正常就refresh
      if ("EVT_SIP_RECONNECT".equals(ctiMessage.getEventType())) {
        // The pending entry is left in messageMap, so the sender keeps waiting on the same future.
        Log.i(TAG, "refresh sip registers and send msg again:" + logMessage.toString());
        SmokeyManager.getInstance().refreshRegisters(100);
        Log.i(TAG, "after refresh RegistrationState:" + SmokeyManager.getInstance().getRegistrationState());
        // Resent with the same sequence number and type forced to CMD_REQ, so the eventual reply
        // still completes the original sender's future.
        ctx.writeAndFlush(ctiMessage.toBuilder()
                .setType(Cti.CtiMessage.Type.CMD_REQ)
                .build());
      } else {
        // Removing before completing ensures each future is completed at most once; a duplicate
        // reply then finds no entry and is ignored.
        SettableFuture<Cti.CtiMessage> future = CtiClient.getInstance().getMessageMap().remove(seqNo);
        future.set(ctiMessage);
      }  
    } else {
      Log.w(TAG, "ignore message, seqNo: [" + seqNo + "]");
    }
  }

  @Override
  public void userEventTriggered(ChannelHandlerContext ctx, Object evt) throws Exception {
    if (evt instanceof IdleStateEvent) {
      IdleStateEvent event = (IdleStateEvent) evt;
      // Fires after 10 s without writes. The heartbeat's sequence number is not registered in
      // messageMap, so any reply carrying it falls into the ignore branch.
      if (event.state().equals(IdleState.WRITER_IDLE)) {
        Log.i(TAG, "get write idle, send heartbeat");
        Cti.CtiMessage message = Cti.CtiMessage.newBuilder()
            .setAgentId(SmokeyManager.getInstance().getAgentInfo().getAgentID())
            .setType(Cti.CtiMessage.Type.HEARTBEAT)
            .setSeqNo(SeqNoUtil.getNext())
            .build();
        ctx.channel().writeAndFlush(message);
      } else if (event.state().equals(IdleState.READER_IDLE)) {
        // Fires after 15 s without reads; closing the channel lets the pipeline's watchdog see the
        // loss.
        Log.i(TAG, "get read idle, close channel");
        ctx.close();
      }
    }
  }

  @Override
  public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause)
      throws Exception {
    // The channel is not closed here; a broken connection is detected by the read-idle timeout
    // instead.
    Log.e(TAG, "exceptionCaught: ", cause);
  }

  private void handleCtiMsg(Cti.CtiMessage msg) {
    // Only EVT_NOTI messages produce events; other pushed types are dropped without a log line.
    if (msg.getType().equals(Cti.CtiMessage.Type.EVT_NOTI)) {
      Cti.CtiMessage.CallInfo callInfo = msg.getCallInfo();
      IAgentEvent event = null;
      switch (msg.getEventType()) {
        //接通通知
        case "EVT_CONNECT_CALL":
          event = new AgentCallStateEvent(EventIdType.EVT_CONNECT_CALL, callInfo.getCaller(), callInfo.getCallee(), callInfo.getCallId(),
              true, callInfo.getExt(), callInfo.getUui(), callInfo.getUuid());
          break;
        case "EVT_KICKED_OFF":
          event = new AgentCtiStateEvent(EventIdType.EVT_KICKED_OFF);
          // SmokeyManager.kickedOff runs before the kicked-off event is dispatched to it.
          SmokeyManager.getInstance().kickedOff();
          break;
        case "EVT_CONFERENCE_MUTE_TO_MONITOR":
          event = new AgentCtiStateEvent(EventIdType.EVT_EAVESDROP_COMMUNICATION_IS_INSERTED_AS_MONITOR);
          break;
        case "EVT_CONFERENCE_MUTE_TO_WORKER":
          event = new AgentCtiStateEvent(EventIdType.EVT_EAVESDROP_COMMUNICATION_IS_INSERTED_AS_WORKER);
          break;
        case "EVT_CONFERENCE_UNMUTE_TO_MONITOR":
          event = new AgentCtiStateEvent(EventIdType.EVT_EAVESDROP_COMMUNICATION_IS_REVERTED_AS_MONITOR);
          break;
        case "EVT_CONFERENCE_UNMUTE_TO_WORKER":
          event = new AgentCtiStateEvent(EventIdType.EVT_EAVESDROP_COMMUNICATION_IS_REVERTED_AS_WORKER);
          break;
        case "EVT_CONFERENCE_LEAVE_TO_MONITOR":
          event = new AgentCtiStateEvent(EventIdType.EVT_EAVESDROP_LEAVE_TO_MONITOR);
          break;
        case "EVT_CONFERENCE_LEAVE_TO_WORKER":
          event = new AgentCtiStateEvent(EventIdType.EVT_EAVESDROP_LEAVE_TO_WORKER);
          break;
        case "EVT_CONFERENCE_IVR_LEAVE":
          event = new AgentCtiStateEvent(EventIdType.EVT_EAVESDROP_IVR_LEAVE);
          break;
        case "EVT_ALERTING":
          event = new AgentCallStateEvent(EventIdType.EVT_ALERTING, callInfo.getCaller(), callInfo.getCallee(), callInfo.getCallId(),
              true, callInfo.getExt(), callInfo.getUui(), callInfo.getUuid());
          break;
        default:
          // An unknown event type leaves event null, so nothing is dispatched.
          Log.i(TAG, "ignore unknown eventType:" + msg.getEventType());
      }
      if (event != null) {
        SmokeyManager.getInstance().handleEvent(event);
      }
    }
  }

}
