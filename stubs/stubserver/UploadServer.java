// Stand-in for the image servers that pages upload to (uploadImage, uploadImage.v1) and load images
// from: HTTP on a free port of this machine. POST <any path> takes a multipart form, keeps its file
// part and answers {"ret": true, "data": <the image's url>} (the page's serverId); GET /image/<id>
// serves a kept image. Each upload (fields, file name, bytes, cookie) is recorded for tests.
package stubserver;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UploadServer {

    public static class Upload {
        public final Map<String, String> fields = new HashMap<>();
        public String fileField;
        public String fileName;
        public byte[] file;
        public String cookie;
    }

    /** Every upload received, in order. */
    public final List<Upload> uploads = Collections.synchronizedList(new ArrayList<Upload>());

    private final Map<String, byte[]> images = new ConcurrentHashMap<>();
    private final HttpServer server;

    public UploadServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        server.start();
    }

    /** The url that pages upload to. */
    public String url() {
        return "http://localhost:" + server.getAddress().getPort() + "/upload";
    }

    public void close() {
        server.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] answer;
        String type = "application/json;charset=utf-8";
        if ("GET".equals(exchange.getRequestMethod())) {
            answer = images.get(path.substring(path.lastIndexOf('/') + 1));
            type = "image/jpeg";
        } else {
            Upload upload = parse(exchange.getRequestHeaders().getFirst("Content-Type"), read(exchange.getRequestBody()));
            upload.cookie = exchange.getRequestHeaders().getFirst("Cookie");
            if (upload.file == null) {
                answer = null;
            } else {
                uploads.add(upload);
                String id = String.valueOf(uploads.size());
                images.put(id, upload.file);
                JSONObject result = new JSONObject();
                result.put("ret", true);
                result.put("data", "http://localhost:" + server.getAddress().getPort() + "/image/" + id);
                answer = result.toJSONString().getBytes(StandardCharsets.UTF_8);
            }
        }
        if (answer == null) {
            UpgradeServer.send(exchange, "GET".equals(exchange.getRequestMethod()) ? 404 : 400, new byte[0]);
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        UpgradeServer.send(exchange, 200, answer);
    }

    static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            body.write(buf, 0, n);
        }
        return body.toByteArray();
    }

    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)");
    private static final Pattern NAME = Pattern.compile("name=\"([^\"]*)\"");
    private static final Pattern FILE_NAME = Pattern.compile("filename=\"([^\"]*)\"");

    /** Reads a multipart/form-data body; bytes map 1:1 to ISO-8859-1 characters. */
    static Upload parse(String contentType, byte[] body) {
        Upload upload = new Upload();
        Matcher boundary = BOUNDARY.matcher(String.valueOf(contentType));
        if (!boundary.find()) {
            return upload;
        }
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + Pattern.quote(boundary.group(1)))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0 || !part.endsWith("\r\n")) {
                continue;
            }
            String headers = part.substring(0, headerEnd);
            String content = part.substring(headerEnd + 4, part.length() - 2);
            Matcher name = NAME.matcher(headers);
            Matcher fileName = FILE_NAME.matcher(headers);
            if (!name.find()) {
                continue;
            }
            if (fileName.find()) {
                upload.fileField = name.group(1);
                upload.fileName = fileName.group(1);
                upload.file = content.getBytes(StandardCharsets.ISO_8859_1);
            } else {
                upload.fields.put(name.group(1), new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
        return upload;
    }
}
