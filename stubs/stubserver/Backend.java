// Stand-in for the app's HTTP backend: HTTPS (b.partner.example, key from system property
// stub.tls.keystore), plain HTTP (monitor.example), and the TCP port of stats.m.example, which
// answers the network diagnosis's greeting. It routes by path, records every request
// (path, headers, body) for tests to read, and answers JSON in the app's result shape
// (NBBaseResult: ret, status, message, data). Areas add their paths with route().
// main() starts it on 443/80/12345 together with the stand-in call centre (CallCenter) on 9090/5060.
package stubserver;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class Backend {
    /** The cookie that carries a signed-in session (see signIn). */
    public static final String SESSION_COOKIE = "SC1";

    public interface Route {
        /** The JSON answer to a request. */
        String answer(Request request);
    }

    public static class Request {
        public final String path;
        public final Map<String, List<String>> headers;
        public final String body;

        Request(String path, Map<String, List<String>> headers, String body) {
            this.path = path;
            this.headers = headers;
            this.body = body;
        }

        public String header(String name) {
            List<String> values = headers.get(name);
            return values == null ? null : values.get(0);
        }

        public String cookie(String name) {
            for (String part : String.valueOf(header("Cookie")).split(";")) {
                if (part.trim().startsWith(name + "=")) {
                    return part.trim().substring(name.length() + 1);
                }
            }
            return null;
        }
    }

    /** Every request received, in order. */
    public final List<Request> requests = Collections.synchronizedList(new ArrayList<Request>());

    private final Map<String, Route> routes = new ConcurrentHashMap<>();
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final HttpsServer https;
    private final HttpServer http;
    private final ServerSocket stats;

    public Backend(int httpsPort, int httpPort, int statsPort) throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("stub.tls.keystore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);

        HttpHandler handler = new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        };
        https = HttpsServer.create(new InetSocketAddress(httpsPort), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        http = HttpServer.create(new InetSocketAddress(httpPort), 0);
        for (HttpServer server : new HttpServer[]{https, http}) {
            server.createContext("/", handler);
            server.setExecutor(executor);
            server.start();
        }
        stats = new ServerSocket(statsPort);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                while (!stats.isClosed()) {
                    try (Socket s = stats.accept()) {
                        s.getInputStream().read(new byte[64]);
                        s.getOutputStream().write("ok".getBytes(StandardCharsets.UTF_8));
                    } catch (IOException e) {
                        // closed, or the probe gone
                    }
                }
            }
        });

        route("/callcenter/api/ccCheckin", new Route() {
            @Override
            public String answer(Request request) {
                String agentId = sessions.get(String.valueOf(request.cookie(SESSION_COOKIE)));
                if (agentId == null) {
                    return result(2, "not signed in", null);
                }
                return result(0, "ok", Agents.get(agentId));
            }
        });
        route("/callcenter/api/callin", new Route() {
            @Override
            public String answer(Request request) {
                JSONObject caller = Agents.caller(JSONObject.parseObject(request.body).getString("callInPhone"));
                return caller == null ? result(1, "unknown caller", null) : result(0, "ok", caller);
            }
        });
        Route ok = new Route() {
            @Override
            public String answer(Request request) {
                return result(0, "ok", null);
            }
        };
        route("/callcenter/api/ccAction", ok);
        route("/callcenter/nativeLog", ok);
        route("/iagent/behavior", ok);
        route("/cc/outer/monitor/heartbeatList", ok);
    }

    public void route(String path, Route route) {
        routes.put(path, route);
    }

    /** Opens a session for the agent, as the web sign-in does; returns the cookie value. */
    public String signIn(String agentId) {
        String token = UUID.randomUUID().toString();
        sessions.put(token, agentId);
        return token;
    }

    public static String result(int status, String message, Object data) {
        JSONObject result = new JSONObject();
        result.put("ret", status == 0);
        result.put("status", status);
        result.put("message", message);
        result.put("currentTime", System.currentTimeMillis());
        result.put("data", data);
        return result.toJSONString();
    }

    public void close() throws IOException {
        stats.close();
        https.stop(0);
        http.stop(0);
        executor.shutdown();
    }

    private void serve(HttpExchange exchange) throws IOException {
        String body = new String(UploadServer.read(exchange.getRequestBody()), StandardCharsets.UTF_8);
        Request request = new Request(exchange.getRequestURI().getPath(), exchange.getRequestHeaders(), body);
        requests.add(request);
        Route route = routes.get(request.path);
        byte[] answer = (route == null ? result(404, "no such path", null) : route.answer(request)).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        UpgradeServer.send(exchange, route == null ? 404 : 200, answer);
    }

    public static void main(String[] args) throws Exception {
        new Backend(443, 80, 12345);
        new CallCenter(9090, 5060);
        System.out.println("stand-in backend on 443/80/12345, call centre on 9090 (CTI) and 5060 (SIP)");
    }
}
