// Stand-in for the hotdog service p_convertLongUrlToShort (hotdog.example), which can't be had.
// It answers a POST of {"url": long} to /?qrt=p_convertLongUrlToShort with
// {"bstatus":{"code":0},"data":{"shortUrl":"http://hotdog.example/s/<n>"}}, the same short link for
// the same long URL, and redirects GET /s/<n> to the long URL it stands for.
// Start: java -cp <classes and jars> stubserver.ShortUrlServer [port, default 80]
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

public class ShortUrlServer implements HttpHandler {
    private final List<String> longUrls = new ArrayList<String>();
    private final HttpServer server;
    private final String base;

    public ShortUrlServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(port), 0);
        base = "http://hotdog.example" + (server.getAddress().getPort() == 80 ? "" : ":" + server.getAddress().getPort());
        server.createContext("/", this);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        new ShortUrlServer(args.length > 0 ? Integer.parseInt(args[0]) : 80);
    }

    @Override
    public synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String query = ex.getRequestURI().getQuery();
        if ("POST".equals(ex.getRequestMethod()) && query != null && query.contains("qrt=p_convertLongUrlToShort")) {
            JSONObject answer = new JSONObject();
            JSONObject status = new JSONObject();
            JSONObject body = JSON.parseObject(new String(UploadServer.read(ex.getRequestBody()), "UTF-8"));
            String url = body == null ? null : body.getString("url");
            if (url == null || url.isEmpty()) {
                status.put("code", 1);
            } else {
                if (!longUrls.contains(url)) {
                    longUrls.add(url);
                }
                status.put("code", 0);
                JSONObject data = new JSONObject();
                data.put("shortUrl", base + "/s/" + (longUrls.indexOf(url) + 1));
                answer.put("data", data);
            }
            answer.put("bstatus", status);
            UpgradeServer.send(ex, 200, answer.toJSONString().getBytes("UTF-8"));
        } else if (path.startsWith("/s/") && path.substring(3).matches("\\d+")
                && Integer.parseInt(path.substring(3)) <= longUrls.size() && Integer.parseInt(path.substring(3)) > 0) {
            ex.getResponseHeaders().set("Location", longUrls.get(Integer.parseInt(path.substring(3)) - 1));
            UpgradeServer.send(ex, 302, new byte[0]);
        } else {
            UpgradeServer.send(ex, 404, new byte[0]);
        }
    }
}
