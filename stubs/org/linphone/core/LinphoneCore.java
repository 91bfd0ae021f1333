// Stand-in for the core of liblinphone's old Java API (org.linphone.core), a VoIP engine that is
// not served and isn't rebuilt: no media. It registers its proxy config with the SIP proxy over TCP
// (answering a digest challenge), takes INVITEs and answers them (180, 200), sends and takes BYE,
// and reports registration and call states to its listener from iterate(), which the caller drives.
// Hold and mute are local state.
package org.linphone.core;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

import stubserver.SipMessage;

public class LinphoneCore {
    /**
     * Only two registration states are reported here; liblinphone also reports None, Progress and
     * Cleared.
     */
    public enum RegistrationState {
        RegistrationOk, RegistrationFailed
    }

    public static class Transports {
        public int udp;
        public int tcp;
        public int tls;
    }

    private final LinphoneCoreFactory factory;
    private final LinphoneCoreListenerBase listener;
    private final List<PayloadType> codecs = new ArrayList<>();
    private final List<LinphoneAuthInfo> authInfos = new CopyOnWriteArrayList<>();
    private final List<LinphoneProxyConfig> proxyConfigs = new CopyOnWriteArrayList<>();
    private final List<LinphoneCall> calls = new CopyOnWriteArrayList<>();
    /** Work and listener callbacks, run by iterate() in order. */
    private final Queue<Runnable> pending = new ConcurrentLinkedQueue<>();
    private final Transports transports = new Transports();
    private final String registerCallId = SipMessage.newId();
    private volatile Socket socket;
    private int cseq;
    private boolean micMuted;

    LinphoneCore(LinphoneCoreFactory factory, LinphoneCoreListenerBase listener, String userConfig, String factoryConfig) {
        this.factory = factory;
        this.listener = listener;
        readCodecs(factoryConfig);
        readCodecs(userConfig);
    }

    /**
     * Takes only a mime= line followed by a rate= line as a codec and ignores sections and other
     * keys, whereas liblinphone parses the whole config file.
     */
    private void readCodecs(String file) {
        try (BufferedReader in = new BufferedReader(new FileReader(file))) {
            String mime = null;
            for (String line; (line = in.readLine()) != null; ) {
                if (line.startsWith("mime=")) {
                    mime = line.substring(5).trim();
                } else if (line.startsWith("rate=") && mime != null) {
                    codecs.add(new PayloadType(mime, Integer.parseInt(line.substring(5).trim())));
                    mime = null;
                }
            }
        } catch (IOException e) {
            factory.log("cannot read config " + file + ": " + e.getMessage());
        }
    }

    public void iterate() {
        for (Runnable r; (r = pending.poll()) != null; ) {
            r.run();
        }
    }

    public LinphoneProxyConfig[] getProxyConfigList() {
        return proxyConfigs.toArray(new LinphoneProxyConfig[0]);
    }

    /**
     * Ignored in this stub, which has no media; liblinphone uses the count for its media
     * processing.
     */
    public void setCpuCount(int count) {
    }

    public Transports getSignalingTransportPorts() {
        return transports;
    }

    /** Only stored: the stand-in always connects out to its proxy over TCP from a random port. */
    public void setSignalingTransportPorts(Transports ports) {
        transports.udp = ports.udp;
        transports.tcp = ports.tcp;
        transports.tls = ports.tls;
    }

    public PayloadType[] getAudioCodecs() {
        return codecs.toArray(new PayloadType[0]);
    }

    public void enablePayloadType(PayloadType pt, boolean enable) throws LinphoneCoreException {
        if (!codecs.contains(pt)) {
            throw new LinphoneCoreException("unknown payload type " + pt.getMime());
        }
        pt.enabled = enable;
    }

    public void clearAuthInfos() {
        authInfos.clear();
    }

    public void addAuthInfo(LinphoneAuthInfo info) {
        authInfos.add(info);
    }

    /** Dropping the proxy configs also drops the connection, and with it the registration. */
    public void clearProxyConfigs() {
        proxyConfigs.clear();
        disconnect();
    }

    /**
     * The route argument is ignored here; liblinphone uses it as the outbound route of the proxy
     * config.
     */
    public LinphoneProxyConfig createProxyConfig(String identity, String proxy, String route, boolean enableRegister) {
        return new LinphoneProxyConfig(identity, proxy, enableRegister);
    }

    public void addProxyConfig(LinphoneProxyConfig cfg) {
        proxyConfigs.add(cfg);
        refreshRegisters();
    }

    /**
     * Does nothing in this stub; liblinphone makes this the proxy config used by default for
     * outgoing calls.
     */
    public void setDefaultProxyConfig(LinphoneProxyConfig cfg) {
    }

    public void refreshRegisters() {
        for (final LinphoneProxyConfig cfg : proxyConfigs) {
            if (cfg.register) {
                pending.add(new Runnable() {
                    @Override
                    public void run() {
                        register(cfg, null);
                    }
                });
            }
        }
    }

    public LinphoneCall getCurrentCall() {
        return calls.isEmpty() ? null : calls.get(calls.size() - 1);
    }

    public void acceptCall(LinphoneCall call) throws LinphoneCoreException {
        if (call.state != LinphoneCall.State.IncomingReceived) {
            throw new LinphoneCoreException("call is not ringing: " + call.state);
        }
        try {
            send(answer(call, 200, "OK").header("Contact", contact()));
        } catch (IOException e) {
            throw new LinphoneCoreException(e.getMessage());
        }
        changeState(call, LinphoneCall.State.Connected, "Connected");
    }

    public void terminateCall(LinphoneCall call) {
        if (!calls.contains(call)) {
            return;
        }
        try {
            if (call.state == LinphoneCall.State.IncomingReceived) {
                send(answer(call, 603, "Decline"));
            } else {
                String to = call.invite.header("Contact") == null ? call.invite.header("From") : call.invite.header("Contact");
                send(request("BYE " + to.replaceAll("[<>]", "").replaceFirst(";.*$", ""), call.invite.header("To") + ";tag=" + call.localTag,
                        call.invite.header("From"), call.invite.header("Call-ID")));
            }
        } catch (IOException e) {
            factory.log("cannot end call: " + e.getMessage());
        }
        end(call, "Call terminated");
    }

    public void terminateAllCalls() {
        for (LinphoneCall call : calls) {
            terminateCall(call);
        }
    }

    public boolean pauseCall(LinphoneCall call) {
        if (call.state != LinphoneCall.State.Connected && call.state != LinphoneCall.State.Resuming) {
            return false;
        }
        changeState(call, LinphoneCall.State.Paused, "Call paused");
        return true;
    }

    /** Resuming is reported, after which the call counts as connected again. */
    public boolean resumeCall(final LinphoneCall call) {
        if (call.state != LinphoneCall.State.Paused) {
            return false;
        }
        changeState(call, LinphoneCall.State.Resuming, "Resuming");
        pending.add(new Runnable() {
            @Override
            public void run() {
                if (call.state == LinphoneCall.State.Resuming) {
                    call.state = LinphoneCall.State.Connected;
                }
            }
        });
        return true;
    }

    public void muteMic(boolean mute) {
        micMuted = mute;
    }

    public boolean isMicMuted() {
        return micMuted;
    }

    /**
     * Does nothing here, as there is no audio; liblinphone routes call audio to the loudspeaker.
     */
    public void enableSpeaker(boolean enable) {
    }

    public void destroy() {
        pending.clear();
        calls.clear();
        proxyConfigs.clear();
        disconnect();
    }

    private void changeState(final LinphoneCall call, final LinphoneCall.State state, final String message) {
        call.state = state;
        pending.add(new Runnable() {
            @Override
            public void run() {
                listener.callState(LinphoneCore.this, call, state, message);
            }
        });
    }

    private void end(final LinphoneCall call, String message) {
        calls.remove(call);
        changeState(call, LinphoneCall.State.CallEnd, message);
        changeState(call, LinphoneCall.State.CallReleased, "Call released");
    }

    private void register(LinphoneProxyConfig cfg, String authorization) {
        if (!proxyConfigs.contains(cfg)) {
            return;
        }
        try {
            connect(cfg);
            String identity = "<" + cfg.identity + ">";
            send(request("REGISTER sip:" + cfg.identity.replaceFirst("^.*@", ""), identity + ";tag=" + SipMessage.newId(), identity, registerCallId)
                    .header("Contact", contact()).header("Expires", cfg.expires).header("Authorization", authorization));
        } catch (IOException e) {
            listener.registrationState(this, cfg, RegistrationState.RegistrationFailed, e.getMessage());
        }
    }

    private synchronized void connect(LinphoneProxyConfig cfg) throws IOException {
        if (socket != null) {
            return;
        }
        final Socket s = new Socket();
        s.connect(new InetSocketAddress(cfg.host, cfg.port), 3000);
        socket = s;
        Thread reader = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
                    for (SipMessage m; (m = SipMessage.read(in)) != null; ) {
                        final SipMessage message = m;
                        factory.log("received: " + message);
                        pending.add(new Runnable() {
                            @Override
                            public void run() {
                                handle(message);
                            }
                        });
                    }
                } catch (IOException e) {
                    factory.log("SIP/2.0 connection error: " + e.getMessage());
                }
                if (socket == s) {
                    disconnect();
                    for (final LinphoneProxyConfig cfg : proxyConfigs) {
                        pending.add(new Runnable() {
                            @Override
                            public void run() {
                                listener.registrationState(LinphoneCore.this, cfg, RegistrationState.RegistrationFailed, "Connection lost");
                            }
                        });
                    }
                }
            }
        }, "linphone-sip-reader");
        reader.setDaemon(true);
        reader.start();
    }

    private synchronized void disconnect() {
        Socket s = socket;
        socket = null;
        try {
            if (s != null) {
                s.close();
            }
        } catch (IOException e) {
            factory.log("close: " + e.getMessage());
        }
    }

    private void handle(SipMessage m) {
        String method = m.method();
        if (method == null) {
            if ("REGISTER".equals(m.cseqMethod()) && !proxyConfigs.isEmpty()) {
                // Every REGISTER response is credited to the first proxy config, whatever its
                // Call-ID; liblinphone matches a response to the config whose request it answers.
                registered(proxyConfigs.get(0), m);
            }
            return;
        }
        LinphoneCall call = null;
        for (LinphoneCall c : calls) {
            if (c.invite.header("Call-ID").equals(m.header("Call-ID"))) {
                call = c;
            }
        }
        try {
            if ("INVITE".equals(method)) {
                call = new LinphoneCall(m);
                calls.add(call);
                send(answer(call, 180, "Ringing"));
                listener.callState(this, call, LinphoneCall.State.IncomingReceived, "Incoming call");
            } else if ("BYE".equals(method) || "CANCEL".equals(method)) {
                send(m.reply(200, "OK"));
                if (call != null) {
                    if ("CANCEL".equals(method)) {
                        send(answer(call, 487, "Request Terminated"));
                    }
                    end(call, "Call ended");
                }
            } else if (!"ACK".equals(method)) {
                // Any other request, such as OPTIONS or MESSAGE, is answered 501 here; liblinphone
                // handles those itself.
                send(m.reply(501, "Not Implemented"));
            }
        } catch (IOException e) {
            factory.log("SIP/2.0 send error: " + e.getMessage());
        }
    }

    private void registered(LinphoneProxyConfig cfg, SipMessage response) {
        if (response.status() == 200) {
            listener.registrationState(this, cfg, RegistrationState.RegistrationOk, "Registration successful");
        } else if (response.status() == 401 && !authInfos.isEmpty()) {
            Map<String, String> challenge = SipMessage.params(response.header("WWW-Authenticate"));
            LinphoneAuthInfo auth = authInfos.get(0);
            String uri = "sip:" + cfg.identity.replaceFirst("^.*@", "");
            String digest = SipMessage.digest(auth.username, challenge.get("realm"), auth.password, "REGISTER", uri, challenge.get("nonce"));
            register(cfg, String.format("Digest username=\"%s\", realm=\"%s\", nonce=\"%s\", uri=\"%s\", response=\"%s\"",
                    auth.username, challenge.get("realm"), challenge.get("nonce"), uri, digest));
        } else {
            listener.registrationState(this, cfg, RegistrationState.RegistrationFailed, response.firstLine.substring(8));
        }
    }

    private SipMessage answer(LinphoneCall call, int code, String reason) {
        return call.invite.reply(code, reason).header("To", call.invite.header("To") + ";tag=" + call.localTag);
    }

    private synchronized SipMessage request(String requestLine, String from, String to, String callId) {
        String method = requestLine.substring(0, requestLine.indexOf(' '));
        return new SipMessage(requestLine + " SIP/2.0").header("Via", "SIP/2.0/TCP " + local() + ";branch=z9hG4bK" + SipMessage.newId())
                .header("From", from).header("To", to).header("Call-ID", callId).header("CSeq", ++cseq + " " + method);
    }

    private String contact() {
        LinphoneProxyConfig cfg = proxyConfigs.isEmpty() ? null : proxyConfigs.get(0);
        return "<sip:" + (cfg == null ? "" : SipMessage.user(cfg.identity) + "@") + local() + ";transport=tcp>";
    }

    private String local() {
        Socket s = socket;
        return s == null ? "0.0.0.0" : s.getLocalAddress().getHostAddress() + ":" + s.getLocalPort();
    }

    private void send(SipMessage m) throws IOException {
        Socket s = socket;
        if (s == null) {
            throw new IOException("not connected");
        }
        factory.log("sent: " + m);
        m.send(s);
    }
}
