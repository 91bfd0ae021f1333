// Stand-in for the upgrade server (upgrade.example, its pitcher proxy proxy.example, and the
// module server mwhale.example with its proxy miniclient.example), which can't be had.
// It serves the releases in one folder, named <name>-<version>.<ext> (name: the app's package, or a
// module's packageName), answers the app check and the module check from the versions the client
// sends, and serves the files (with Range) and bsdiff patches <name>-<from>-<to>.patch, made with
// jbsdiff on first request and kept in the folder. A file named as a release with ".force" added
// (com.nb.zyt-2.apk.force) marks that release as a forced update.
// Start: java -cp <classes and jars> stubserver.UpgradeServer <folder> [port, default 80]
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lantalio.upgrader.MD5;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import io.sigpipe.jbsdiff.ui.FileUI;

public class UpgradeServer implements HttpHandler {
    private static final Pattern RELEASE = Pattern.compile("(.+)-(\\d+)\\.(\\w+)");
    private static final Pattern PATCH = Pattern.compile("(.+)-(\\d+)-(\\d+)\\.patch");
    private final File dir;
    private final String base;
    private final HttpServer server;

    public UpgradeServer(File dir, int port) throws IOException {
        this.dir = dir;
        server = HttpServer.create(new InetSocketAddress(port), 0);
        base = "http://upgrade.example" + (server.getAddress().getPort() == 80 ? "" : ":" + server.getAddress().getPort());
        server.createContext("/", this);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        new UpgradeServer(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 80);
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String target = ex.getRequestHeaders().getFirst("Pitcher-Url");
            if (path.equals("/pitcher-proxy") && target != null) {
                path = URI.create(target).getPath();
            }
            if (path.equals("/api/upgrade/client")) {
                send(ex, 200, checkApp(form(ex)).toJSONString().getBytes("UTF-8"));
            } else if (path.equals("/api/upgrade/minfo")) {
                send(ex, 200, checkModules(form(ex)).toJSONString().getBytes("UTF-8"));
            } else if (path.startsWith("/files/")) {
                serveFile(ex, path.substring("/files/".length()));
            } else {
                send(ex, 404, new byte[0]);
            }
        } catch (Exception e) {
            send(ex, 500, String.valueOf(e).getBytes("UTF-8"));
        } finally {
            ex.close();
        }
    }

    private JSONObject checkApp(Map<String, String> form) throws Exception {
        JSONObject c = JSON.parseObject(form.get("c"));
        JSONObject data = new JSONObject();
        int from = c.getIntValue("vcode");
        File latest = latest(c.getString("pkg"));
        int to = latest == null ? 0 : version(latest);
        data.put("upgradeFlag", to > from ? 1 : 0);
        if (to > from) {
            data.put("force", new File(latest.getPath() + ".force").exists());
            data.put("nversion", String.valueOf(to));
            data.put("upgradeNote", c.getString("pkg") + " " + to);
            data.put("upgradeUrl", base + "/files/" + latest.getName());
            data.put("md5", MD5.getMD5(latest));
            File old = release(c.getString("pkg"), from, latest);
            // A patch applies to the installed APK only, so only when the client's APK is that release
            if (old != null && MD5.getMD5(old).equals(c.getString("md5"))) {
                data.put("patchUrl", base + "/files/" + c.getString("pkg") + "-" + from + "-" + to + ".patch");
            }
        }
        return result(data);
    }

    private JSONObject checkModules(Map<String, String> form) throws Exception {
        JSONArray offers = new JSONArray();
        JSONObject b = form.containsKey("b") ? JSON.parseObject(form.get("b")) : new JSONObject();
        JSONArray mlist = b.getJSONArray("mlist");
        for (int i = 0; mlist != null && i < mlist.size(); i++) {
            JSONObject have = mlist.getJSONObject(i);
            String name = have.getString("packageName");
            int from = have.getIntValue("version");
            File latest = latest(name);
            if (latest != null && version(latest) > from) {
                int to = version(latest);
                JSONObject offer = new JSONObject();
                offer.put("packageName", name);
                offer.put("version", String.valueOf(to));
                offer.put("url", base + "/files/" + latest.getName());
                offer.put("md5", MD5.getMD5(latest));
                offer.put("fileName", have.getString("fileName"));
                offer.put("restart", 0);
                if (release(name, from, latest) != null) {
                    offer.put("patchUrl", base + "/files/" + name + "-" + from + "-" + to + ".patch");
                }
                offers.add(offer);
            }
        }
        JSONObject data = new JSONObject();
        data.put("mlist", offers);
        return result(data);
    }

    private static JSONObject result(JSONObject data) {
        JSONObject r = new JSONObject();
        r.put("status", 0);
        r.put("message", "ok");
        r.put("data", data);
        return r;
    }

    private void serveFile(HttpExchange ex, String name) throws Exception {
        File file = new File(dir, name);
        Matcher patch = PATCH.matcher(name);
        if (!file.exists() && patch.matches()) {
            File to = release(patch.group(1), Integer.parseInt(patch.group(3)), null);
            File from = to == null ? null : release(patch.group(1), Integer.parseInt(patch.group(2)), to);
            if (from != null) {
                FileUI.diff(from, to, file);
            }
        }
        if (!file.isFile()) {
            send(ex, 404, new byte[0]);
            return;
        }
        long start = 0;
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range != null && range.matches("bytes=\\d+-")) {
            start = Long.parseLong(range.substring(6, range.length() - 1));
        }
        if (start >= file.length()) {
            send(ex, 416, new byte[0]);
            return;
        }
        byte[] body = new byte[(int) (file.length() - start)];
        RandomAccessFile in = new RandomAccessFile(file, "r");
        in.seek(start);
        in.readFully(body);
        in.close();
        if (range != null) {
            ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + (file.length() - 1) + "/" + file.length());
        }
        send(ex, range == null ? 200 : 206, body);
    }

    /** The release of that name and version, with the same extension as like (if given). */
    private File release(String name, int version, File like) {
        File[] files = dir.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            Matcher m = RELEASE.matcher(files[i].getName());
            if (m.matches() && !m.group(3).equals("patch") && m.group(1).equals(name)
                    && Integer.parseInt(m.group(2)) == version
                    && (like == null || like.getName().endsWith("." + m.group(3)))) {
                return files[i];
            }
        }
        return null;
    }

    private File latest(String name) {
        File best = null;
        File[] files = dir.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            Matcher m = RELEASE.matcher(files[i].getName());
            if (m.matches() && !m.group(3).equals("patch") && m.group(1).equals(name)
                    && (best == null || Integer.parseInt(m.group(2)) > version(best))) {
                best = files[i];
            }
        }
        return best;
    }

    private static int version(File release) {
        Matcher m = RELEASE.matcher(release.getName());
        m.matches();
        return Integer.parseInt(m.group(2));
    }

    private static Map<String, String> form(HttpExchange ex) throws IOException {
        Map<String, String> form = new HashMap<String, String>();
        for (String pair : new String(UploadServer.read(ex.getRequestBody()), "UTF-8").split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    static void send(HttpExchange ex, int code, byte[] body) throws IOException {
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }
}
