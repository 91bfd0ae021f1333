// Stand-in for qunar.lego.utils.Pitcher (the library isn't served): posts a form over HTTP. With a
// proxy URL set, the request goes to the proxy, which forwards it to the target URL named in the
// "Pitcher-Url" header.
package qunar.lego.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

public class Pitcher {
    private final String url;
    private final List<FormPart> parts;
    private final Map<String, String> headers;
    private String proxyUrl;

    public Pitcher(Context context, String url, List<FormPart> parts, Map<String, String> headers) {
        this.url = url;
        this.parts = parts;
        this.headers = headers;
    }

    public void setProxyUrl(String proxyUrl) {
        this.proxyUrl = proxyUrl;
    }

    public PitcherResponse request() {
        PitcherResponse response = new PitcherResponse();
        try {
            StringBuilder form = new StringBuilder();
            for (FormPart part : parts) {
                form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(part.name, "UTF-8"))
                        .append('=').append(URLEncoder.encode(part.value, "UTF-8"));
            }
            HttpURLConnection conn = (HttpURLConnection) new URL(proxyUrl == null ? url : proxyUrl).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
            if (proxyUrl != null) {
                conn.setRequestProperty("Pitcher-Url", url);
            }
            if (headers != null) {
                for (Map.Entry<String, String> h : headers.entrySet()) {
                    conn.setRequestProperty(h.getKey(), h.getValue());
                }
            }
            OutputStream out = conn.getOutputStream();
            out.write(form.toString().getBytes("UTF-8"));
            out.close();
            response.respcode = conn.getResponseCode();
            InputStream in = response.respcode < 400 ? conn.getInputStream() : conn.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; in != null && (n = in.read(buf)) != -1; ) {
                body.write(buf, 0, n);
            }
            response.content = body.toByteArray();
            conn.disconnect();
        } catch (Exception e) {
            response.e = e;
        }
        return response;
    }
}
