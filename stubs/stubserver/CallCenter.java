// Stand-in for the call centre that the Netty/protobuf CTI SDK (com.brilerix) talks to: its CTI
// server (the SDK's own protobuf CtiMessage over Netty, varint32 framing) and its SIP
// registrar/proxy (SIP over TCP, digest auth against the agents data file). A call it places for an
// agent, an incoming call a test rings with ringAgent, or an eavesdrop leg reaches the agent as an
// INVITE with the headers the SDK reads (Call-ID, X-CallDirection, X-Caller, X-Callee, X-UUI,
// X-EXT, uuid, hostname); call progress goes back as EVT_NOTI events. No media.
package stubserver;

import com.alibaba.fastjson.JSONObject;
import com.brilerix.cti.agent.sdk.netty.protobuf.Cti;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.codec.protobuf.ProtobufDecoder;
import io.netty.handler.codec.protobuf.ProtobufEncoder;
import io.netty.handler.codec.protobuf.ProtobufVarint32FrameDecoder;
import io.netty.handler.codec.protobuf.ProtobufVarint32LengthFieldPrepender;

public class CallCenter {
    private static final String SIP_RECONNECT = "EVT_SIP_RECONNECT";

    /** Every CTI message the server received, in order. */
    public final List<Cti.CtiMessage> received = Collections.synchronizedList(new ArrayList<Cti.CtiMessage>());

    private final EventLoopGroup group = new NioEventLoopGroup(1);
    private final Channel ctiServer;
    private final ServerSocket sipServer;
    private final String hostname = InetAddress.getLoopbackAddress().getHostName();
    private final AtomicInteger eventSeq = new AtomicInteger(65536);
    private final Map<String, Channel> ctiChannels = new ConcurrentHashMap<>();
    private final Map<String, Boolean> ready = new ConcurrentHashMap<>();
    private final Map<String, Socket> sipBindings = new ConcurrentHashMap<>();
    private final Map<String, Call> calls = new ConcurrentHashMap<>();
    private final Set<Integer> sipRetried = Collections.newSetFromMap(new ConcurrentHashMap<Integer, Boolean>());

    private static class Call {
        final String sipCallId = SipMessage.newId();
        final String tag = SipMessage.newId();
        String uuid = SipMessage.newId();
        String agentId, direction, caller, callee, uui, ext;
        boolean answered;
        Call monitor;
        Call watched;
        int cseq = 1;
    }

    /** Port 0 takes a free port; see ctiPort() and sipPort(). */
    public CallCenter(int ctiPort, int sipPort) throws Exception {
        ctiServer = new ServerBootstrap().group(group).channel(NioServerSocketChannel.class)
                .childHandler(new ChannelInitializer<Channel>() {
                    @Override
                    protected void initChannel(Channel ch) {
                        ch.pipeline().addLast(new ProtobufVarint32FrameDecoder(),
                                new ProtobufDecoder(Cti.CtiMessage.getDefaultInstance()),
                                new ProtobufVarint32LengthFieldPrepender(), new ProtobufEncoder(),
                                new SimpleChannelInboundHandler<Cti.CtiMessage>() {
                                    @Override
                                    protected void channelRead0(ChannelHandlerContext ctx, Cti.CtiMessage m) {
                                        onCti(ctx.channel(), m);
                                    }

                                    @Override
                                    public void channelInactive(ChannelHandlerContext ctx) {
                                        ctiChannels.values().remove(ctx.channel());
                                    }
                                });
                    }
                }).bind(ctiPort).sync().channel();
        sipServer = new ServerSocket(sipPort);
        daemon(new Runnable() {
            @Override
            public void run() {
                try {
                    while (true) {
                        final Socket s = sipServer.accept();
                        daemon(new Runnable() {
                            @Override
                            public void run() {
                                readSip(s);
                            }
                        });
                    }
                } catch (IOException e) {
                    // closed
                }
            }
        });
    }

    public int ctiPort() {
        return ((java.net.InetSocketAddress) ctiServer.localAddress()).getPort();
    }

    public int sipPort() {
        return sipServer.getLocalPort();
    }

    public void close() throws IOException {
        sipServer.close();
        for (Socket s : sipBindings.values()) {
            s.close();
        }
        ctiServer.close();
        group.shutdownGracefully();
    }

    /** An outside caller rings the agent; returns the call's uuid. */
    public String ringAgent(String agentId, String caller) {
        Call c = newCall(agentId, "in", caller, agentId, null, null);
        invite(c);
        return c.uuid;
    }

    /** The outside party of the call with this uuid hangs up. */
    public void hangupRemote(String uuid) {
        Call c = byUuid(uuid);
        if (c != null) {
            bye(c);
            ended(c);
        }
    }

    /** The server drops the agent's CTI link. */
    public void dropCti(String agentId) {
        Channel ch = ctiChannels.get(agentId);
        if (ch != null) {
            ch.close();
        }
    }

    // ---------------------------------------------------------------- CTI

    private void onCti(Channel ch, Cti.CtiMessage m) {
        received.add(m);
        String agentId = m.getAgentId();
        if (m.getType() == Cti.CtiMessage.Type.HEARTBEAT) {
            ch.writeAndFlush(m);
            return;
        }
        Map<String, String> args = new HashMap<>();
        for (String pair : m.getCommandArgs().split(";")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                args.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        String name = m.getCommandName();
        boolean loggedIn = ch == ctiChannels.get(agentId);
        Call call = null;
        String fail = null;
        if ("CMD_UNREGISTER".equals(name)) {
            ctiChannels.remove(agentId, ch);
            return;
        } else if ("CMD_REGISTER".equals(name)) {
            JSONObject agent = Agents.get(agentId);
            if (agent == null || !agent.getString("agentPassword").equals(args.get("password"))) {
                fail = "wrong agent id or password";
            } else if (!sipBindings.containsKey(agentId)) {
                fail = SIP_RECONNECT;
            }
        } else if (!loggedIn) {
            fail = "agent not logged in";
        } else if ("CMD_READY".equals(name) || "CMD_UNREADY".equals(name)) {
            ready.put(agentId, "CMD_READY".equals(name));
        } else if ("CMD_MAKE_CALL".equals(name)) {
            if (!ready.get(agentId)) {
                fail = "agent not ready";
            } else if (!sipBindings.containsKey(agentId)) {
                fail = SIP_RECONNECT;
            } else {
                call = newCall(agentId, "out", agentId, args.get("callee"), args.get("uui"), args.get("ext"));
            }
        } else if ("CMD_IVR_PAY".equals(name)) {
            call = byUuid(args.get("uuid"));
            if (call == null || !agentId.equals(call.agentId)) {
                fail = "call not exists";
            }
        } else if ("CMD_EAVESDROP".equals(name)) {
            Call watched = byUuid(args.get("uuid"));
            if (watched == null) {
                fail = "call not exists";
            } else {
                call = newCall(agentId, "eavesdrop", watched.caller, watched.callee, watched.uui, watched.ext);
                call.uuid = watched.uuid;
                call.watched = watched;
                watched.monitor = call;
            }
        } else if ("CMD_MUTE_ONE".equals(name)) {
            call = byUuid(args.get("uuid"));
            if (call == null || call.monitor == null || !agentId.equals(call.monitor.agentId)) {
                fail = "not eavesdropping on this call";
            }
        } else {
            fail = "unknown command " + name;
        }

        if (SIP_RECONNECT.equals(fail)) {
            // asks the SDK to refresh its SIP registration and send the command again, once
            if (sipRetried.add(m.getSeqNo())) {
                ch.writeAndFlush(m.toBuilder().setEventType(SIP_RECONNECT).build());
                return;
            }
            fail = "sip not registered";
        }
        Cti.CtiMessage.Type replyType = m.getType() == Cti.CtiMessage.Type.AUTH_REQ ? Cti.CtiMessage.Type.AUTH_RESP : Cti.CtiMessage.Type.CMD_RESP;
        ch.writeAndFlush(m.toBuilder().setType(replyType).setStatusCode(fail == null ? Cti.CtiMessage.StatusCode.STATUS_OK : Cti.CtiMessage.StatusCode.STATUS_FAIL)
                .setCommandResult(fail == null ? "ok" : fail).build());
        if (fail != null) {
            return;
        }

        if ("CMD_REGISTER".equals(name)) {
            ready.put(agentId, "READY".equals(args.get("status")));
            Channel old = ctiChannels.put(agentId, ch);
            if (old != null && old != ch && old.isActive()) {
                old.writeAndFlush(event("EVT_KICKED_OFF", agentId, null)).addListener(ChannelFutureListener.CLOSE);
            }
        } else if ("CMD_MAKE_CALL".equals(name) || "CMD_EAVESDROP".equals(name)) {
            invite(call);
        } else if ("CMD_IVR_PAY".equals(name) && call.monitor != null) {
            notify(call.monitor.agentId, "EVT_CONFERENCE_IVR_LEAVE", null);
            bye(call.monitor);
            ended(call.monitor);
        } else if ("CMD_MUTE_ONE".equals(name)) {
            String action = "unmute".equals(args.get("action")) ? "UNMUTE" : "MUTE";
            notify(agentId, "EVT_CONFERENCE_" + action + "_TO_MONITOR", null);
            notify(call.agentId, "EVT_CONFERENCE_" + action + "_TO_WORKER", null);
        }
    }

    private Cti.CtiMessage event(String type, String agentId, Call c) {
        Cti.CtiMessage.Builder b = Cti.CtiMessage.newBuilder().setSeqNo(eventSeq.incrementAndGet())
                .setType(Cti.CtiMessage.Type.EVT_NOTI).setAgentId(agentId).setEventType(type);
        if (c != null) {
            b.setCallInfo(Cti.CtiMessage.CallInfo.newBuilder().setCaller(c.caller).setCallee(c.callee)
                    .setCallId(c.sipCallId).setUui(c.uui == null ? "" : c.uui).setExt(c.ext == null ? "" : c.ext).setUuid(c.uuid));
        }
        return b.build();
    }

    private void notify(String agentId, String type, Call c) {
        Channel ch = ctiChannels.get(agentId);
        if (ch != null) {
            ch.writeAndFlush(event(type, agentId, c));
        }
    }

    // ---------------------------------------------------------------- SIP

    private void readSip(Socket s) {
        String nonce = SipMessage.newId();
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            for (SipMessage m; (m = SipMessage.read(in)) != null; ) {
                Call c = calls.get(String.valueOf(m.header("Call-ID")));
                if ("REGISTER".equals(m.method())) {
                    register(s, m, nonce);
                } else if (m.method() == null && "INVITE".equals(m.cseqMethod()) && c != null) {
                    if (m.status() >= 200) {
                        ack(c, m);
                    }
                    if (m.status() == 200) {
                        c.answered = true;
                        if ("out".equals(c.direction)) {
                            notify(c.agentId, "EVT_ALERTING", c);
                            notify(c.agentId, "EVT_CONNECT_CALL", c);
                        }
                    } else if (m.status() >= 300) {
                        ended(c);
                    }
                } else if ("BYE".equals(m.method())) {
                    // Any BYE gets 200 OK here, even when its Call-ID matches no known call, and
                    // that call is then simply not ended; a standard SIP user agent answers a BYE
                    // that matches no dialog with 481 Call/Transaction Does Not Exist.
                    m.reply(200, "OK").send(s);
                    if (c != null) {
                        ended(c);
                    }
                } else if (m.method() != null && !"ACK".equals(m.method())) {
                    m.reply(501, "Not Implemented").send(s);
                }
            }
        } catch (IOException e) {
            // connection gone
        }
        sipBindings.values().remove(s);
    }

    private void register(Socket s, SipMessage m, String nonce) throws IOException {
        String agentId = SipMessage.user(m.header("To"));
        JSONObject agent = Agents.get(agentId);
        String realm = m.firstLine.split(" ")[1].replaceFirst("^sip:", "");
        Map<String, String> auth = SipMessage.params(m.header("Authorization"));
        if (m.header("Authorization") == null) {
            m.reply(401, "Unauthorized").header("WWW-Authenticate", "Digest realm=\"" + realm + "\", nonce=\"" + nonce + "\"").send(s);
        } else if (agent == null || !SipMessage.digest(agentId, realm, agent.getString("agentPassword"), "REGISTER", auth.get("uri"), nonce).equals(auth.get("response"))) {
            m.reply(403, "Forbidden").send(s);
        } else {
            if ("0".equals(m.header("Expires"))) {
                sipBindings.remove(agentId, s);
            } else {
                // The binding lasts as long as this TCP connection, or until a REGISTER with
                // Expires 0. The Expires value is only echoed back, and no timer removes the
                // binding, unlike a standard SIP registrar, which drops a binding once its expiry
                // time passes.
                sipBindings.put(agentId, s);
            }
            m.reply(200, "OK").header("Contact", m.header("Contact")).header("Expires", m.header("Expires")).send(s);
        }
    }

    private Call newCall(String agentId, String direction, String caller, String callee, String uui, String ext) {
        Call c = new Call();
        c.agentId = agentId;
        c.direction = direction;
        c.caller = caller;
        c.callee = callee;
        c.uui = uui;
        c.ext = ext;
        calls.put(c.sipCallId, c);
        return c;
    }

    private SipMessage request(Call c, String method) {
        String domain = hostname;
        return new SipMessage(method + " sip:" + c.agentId + "@" + domain + " SIP/2.0")
                .header("Via", "SIP/2.0/TCP " + hostname + ";branch=z9hG4bK" + SipMessage.newId())
                .header("From", "<sip:" + c.caller + "@" + domain + ">;tag=" + c.tag)
                .header("To", "<sip:" + c.agentId + "@" + domain + ">").header("Call-ID", c.sipCallId)
                .header("CSeq", c.cseq++ + " " + method);
    }

    /** The agent's leg of the call rings, if the agent is registered. */
    private void invite(Call c) {
        send(c, request(c, "INVITE").header("Contact", "<sip:cti@" + hostname + ";transport=tcp>")
                .header("X-CallDirection", c.direction).header("X-Caller", c.caller).header("X-Callee", c.callee)
                .header("X-UUI", c.uui).header("X-EXT", c.ext).header("uuid", c.uuid).header("hostname", hostname));
    }

    private void ack(Call c, SipMessage response) {
        SipMessage ack = request(c, "ACK").header("To", response.header("To"));
        ack.header("CSeq", response.header("CSeq").split(" ")[0] + " ACK");
        send(c, ack);
    }

    /** Ends the agent's leg: BYE once answered, else CANCEL. */
    private void bye(Call c) {
        send(c, request(c, c.answered ? "BYE" : "CANCEL"));
    }

    /** Forgets a call; its eavesdrop leg ends with it, and the other side hears who left. */
    private void ended(Call c) {
        if (calls.remove(c.sipCallId) == null) {
            return;
        }
        if (c.monitor != null) {
            Call leg = c.monitor;
            leg.watched = null;
            notify(leg.agentId, "EVT_CONFERENCE_LEAVE_TO_MONITOR", null);
            bye(leg);
            ended(leg);
        }
        if (c.watched != null) {
            c.watched.monitor = null;
            notify(c.watched.agentId, "EVT_CONFERENCE_LEAVE_TO_WORKER", null);
        }
    }

    private Call byUuid(String uuid) {
        for (Call c : calls.values()) {
            if (c.uuid.equals(uuid) && c.watched == null) {
                return c;
            }
        }
        return null;
    }

    private void send(Call c, SipMessage m) {
        Socket s = sipBindings.get(c.agentId);
        try {
            if (s != null) {
                m.send(s);
            }
        } catch (IOException e) {
            sipBindings.values().remove(s);
        }
    }

    private static void daemon(Runnable r) {
        Thread t = new Thread(r, "stub-sip");
        t.setDaemon(true);
        t.start();
    }
}
