// Stand-in for the hybrid resource server (HyResInitializer's RES_ADDRESS: res-release.example on
// port 80, res-beta.example on 9664). It serves the packages in a folder, each a file named
// <hybridId>-<version>.qp: GET /hybridUpgrade (?hybridId=… for one) answers the newest of each,
// [{"hybridId", "version", "url"}], and GET /qp/<file> the file itself.
// main(folder) starts it on 80 and 9664; mount() adds it to a server another stand-in runs.
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ResServer implements HttpHandler {

    private static final Pattern PACKAGE = Pattern.compile("(.+)-(\\d+)\\.qp");

    private final File folder;
    private final List<HttpServer> servers = new ArrayList<>();

    public ResServer(File folder, int... ports) throws IOException {
        this.folder = folder;
        for (int port : ports) {
            HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
            mount(server);
            server.start();
            servers.add(server);
        }
    }

    public void mount(HttpServer server) {
        server.createContext("/hybridUpgrade", this);
        server.createContext("/qp/", this);
    }

    public void close() {
        for (HttpServer server : servers) {
            server.stop(0);
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = null;
        if (path.startsWith("/qp/")) {
            File file = new File(folder, path.substring(4));
            if (file.isFile() && folder.equals(file.getParentFile())) {
                body = Files.readAllBytes(file.toPath());
            }
        } else {
            Matcher only = Pattern.compile("(?:^|&)hybridId=([^&]*)").matcher(String.valueOf(exchange.getRequestURI().getQuery()));
            body = updates(exchange.getRequestHeaders().getFirst("Host"), only.find() ? only.group(1) : null)
                    .getBytes(StandardCharsets.UTF_8);
        }
        UpgradeServer.send(exchange, body == null ? 404 : 200, body == null ? new byte[0] : body);
    }

    private String updates(String host, String hybridId) {
        Map<String, JSONObject> newest = new HashMap<>();
        File[] files = folder.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            Matcher m = PACKAGE.matcher(files[i].getName());
            if (m.matches() && (hybridId == null || hybridId.equals(m.group(1)))) {
                JSONObject known = newest.get(m.group(1));
                int version = Integer.parseInt(m.group(2));
                if (known == null || known.getIntValue("version") < version) {
                    JSONObject update = new JSONObject();
                    update.put("hybridId", m.group(1));
                    update.put("version", version);
                    update.put("url", "http://" + host + "/qp/" + files[i].getName());
                    newest.put(m.group(1), update);
                }
            }
        }
        return new JSONArray(new ArrayList<Object>(newest.values())).toJSONString();
    }

    public static void main(String[] args) throws Exception {
        File folder = new File(args.length > 0 ? args[0] : ".");
        new ResServer(folder, 80, 9664);
        System.out.println("stand-in resource server on 80 and 9664, packages from " + folder.getAbsolutePath());
    }
}
