// Stand-in code: the SIP message codec shared by the stand-in SIP registrar (CallCenter) and the
// stand-in linphone core (stubs/org/linphone/core). One request or response on a TCP stream,
// framed by Content-Length.
package stubserver;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SipMessage {
    public final String firstLine;
    public final Map<String, String> headers = new LinkedHashMap<>();
    public String body = "";

    public SipMessage(String firstLine) {
        this.firstLine = firstLine;
    }

    /** Reads the next message, or returns null at the end of the stream. */
    public static SipMessage read(BufferedReader in) throws IOException {
        String line = in.readLine();
        while (line != null && line.isEmpty()) {
            line = in.readLine();
        }
        if (line == null) {
            return null;
        }
        SipMessage m = new SipMessage(line);
        while ((line = in.readLine()) != null && !line.isEmpty()) {
            int colon = line.indexOf(':');
            m.headers.put(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
        }
        char[] body = new char[Integer.parseInt(m.header("Content-Length") == null ? "0" : m.header("Content-Length"))];
        for (int n = 0, r; n < body.length; n += r) {
            if ((r = in.read(body, n, body.length - n)) < 0) {
                return null;
            }
        }
        m.body = new String(body);
        return m;
    }

    public SipMessage header(String name, Object value) {
        if (value != null) {
            headers.put(name, String.valueOf(value));
        }
        return this;
    }

    public String header(String name) {
        return headers.get(name);
    }

    /** The request method, or null for a response. */
    public String method() {
        return firstLine.startsWith("SIP/2.0") ? null : firstLine.substring(0, firstLine.indexOf(' '));
    }

    public int status() {
        return Integer.parseInt(firstLine.split(" ")[1]);
    }

    /** The method named in CSeq, which tells what a response answers. */
    public String cseqMethod() {
        return header("CSeq").split(" ")[1];
    }

    public SipMessage reply(int code, String reason) {
        SipMessage r = new SipMessage("SIP/2.0 " + code + " " + reason);
        for (String name : new String[]{"Via", "From", "To", "Call-ID", "CSeq"}) {
            r.header(name, header(name));
        }
        return r;
    }

    public void send(Socket socket) throws IOException {
        headers.put("Content-Length", String.valueOf(body.length()));
        StringBuilder sb = new StringBuilder(firstLine).append("\r\n");
        for (Map.Entry<String, String> h : headers.entrySet()) {
            sb.append(h.getKey()).append(": ").append(h.getValue()).append("\r\n");
        }
        byte[] bytes = sb.append("\r\n").append(body).toString().getBytes(StandardCharsets.UTF_8);
        synchronized (socket) {
            OutputStream out = socket.getOutputStream();
            out.write(bytes);
            out.flush();
        }
    }

    @Override
    public String toString() {
        return firstLine + " " + headers;
    }

    /** The user part of a SIP address such as {@code <sip:1001@host>;tag=x}. */
    public static String user(String address) {
        return address.replaceFirst("^[^:]*sip:", "").replaceFirst("@.*$", "");
    }

    /** The digest response of RFC 2617 (no qop) for a request. */
    public static String digest(String user, String realm, String password, String method, String uri, String nonce) {
        return md5(md5(user + ":" + realm + ":" + password) + ":" + nonce + ":" + md5(method + ":" + uri));
    }

    /** The quoted parameters of an Authorization or WWW-Authenticate header. */
    public static Map<String, String> params(String header) {
        Map<String, String> params = new HashMap<>();
        Matcher m = Pattern.compile("(\\w+)=\"([^\"]*)\"").matcher(header == null ? "" : header);
        while (m.find()) {
            params.put(m.group(1), m.group(2));
        }
        return params;
    }

    private static String md5(String s) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String newId() {
        return UUID.randomUUID().toString().replace("-", "").substring(0, 16);
    }
}
