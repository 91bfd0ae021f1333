/*
 * Opens an HttpURLConnection from the url, headers and optional body, sends it, and then reads the
 * response in one of two ways. Without MULTI_TRANSFER it reads the whole body into result; with
 * it, the body goes chunk by chunk through deliverChunk. Settings come from the Builder, or from
 * subclasses that write the protected fields before execute() runs. The live connection is kept in
 * a volatile field so that cancel(), called from another thread, can disconnect it while execute()
 * blocks on the network.
 */
package com.lantalio.libtask;

import com.lantalio.network.NetRequestManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * An HTTP request: GET, or POST when it has a body or form parts (sent as multipart/form-data).
 * The response body is the result; a status outside 2xx is an error. Cancelling closes the
 * connection.
 */
public class CrossConductor extends AbsConductor {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    protected String url;
    protected final Map<String, String> headers = new LinkedHashMap<String, String>();
    protected byte[] content;
    protected List<FormPart> formParts;
    /**
     * Written by the worker thread in execute() and read in onCancel() on the cancelling thread;
     * volatile so that read sees the latest connection.
     */
    private volatile HttpURLConnection connection;

    protected CrossConductor(TaskCallback... callbacks) {
        super(callbacks);
    }

    public static class Builder {
        private String url;
        private final Map<String, String> headers = new LinkedHashMap<String, String>();
        private byte[] content;
        private List<FormPart> formParts;

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder addHeader(String name, String value) {
            headers.put(name, value);
            return this;
        }

        public Builder setContent(byte[] content) {
            this.content = content;
            return this;
        }

        public Builder setFormParts(List<FormPart> formParts) {
            this.formParts = formParts;
            return this;
        }

        public CrossConductor create(TaskCallback... callbacks) {
            CrossConductor conductor = new CrossConductor(callbacks);
            conductor.url = url;
            conductor.headers.putAll(headers);
            conductor.content = content;
            conductor.formParts = formParts;
            return conductor;
        }
    }

    @Override
    protected void execute() throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        // Stored before the status check. A cancel that comes after this line finds the connection
        // in onCancel and disconnects it, and one that came before it is caught by the check
        // below.
        connection = conn;
        if (getStatus() == TaskCode.TASK_CANCEL) {
            // Returning without an exception is enough: run()'s finish call sees the status is no
            // longer pending and sends no result or end message.
            return;
        }
        conn.setConnectTimeout(NetRequestManager.getInstance().getConnectTimeout());
        conn.setReadTimeout(NetRequestManager.getInstance().getReadTimeout());
        for (Map.Entry<String, String> header : headers.entrySet()) {
            conn.setRequestProperty(header.getKey(), header.getValue());
        }
        byte[] body = content;
        // Form parts take precedence over content. When both are set, the body is the multipart
        // encoding, and this Content-Type replaces any Content-Type given in headers.
        if (formParts != null) {
            String boundary = "----" + Long.toHexString(System.nanoTime());
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            body = multipart(boundary);
        }
        try {
            if (body != null) {
                conn.setDoOutput(true);
                // With the length known up front, the body is streamed with a Content-Length
                // header; an empty array still switches the request to a POST with length 0.
                conn.setFixedLengthStreamingMode(body.length);
                OutputStream out = conn.getOutputStream();
                out.write(body);
                out.close();
            }
            int code = conn.getResponseCode();
            if (code < 200 || code >= 300) {
                // Thrown inside the try so the finally still disconnects; run() turns it into
                // TASK_ERROR with error -1.
                throw new IOException("HTTP " + code + " from " + url);
            }
            // getContentLength gives -1 when the length is missing or beyond int range, which
            // matches getResultTotal's "unknown" value.
            resultTotal = conn.getContentLength();
            read(conn.getInputStream());
        } finally {
            conn.disconnect();
        }
    }

    private void read(InputStream in) throws IOException {
        boolean chunks = ticket.has(Ticket.RequestFeature.MULTI_TRANSFER);
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        // The status is checked after each read, so copying stops once the conductor is cancelled;
        // the buffer from that last read is discarded.
        while ((n = in.read(buffer)) != -1 && getStatus() == TaskCode.TASK_PENDING) {
            if (chunks) {
                // Copied because buffer is overwritten by the next read, while result keeps
                // referring to the delivered array.
                deliverChunk(Arrays.copyOf(buffer, n), n);
            } else {
                all.write(buffer, 0, n);
            }
        }
        in.close();
        if (!chunks) {
            // Set only when not chunking; with MULTI_TRANSFER, result is left as the last chunk
            // that deliverChunk stored.
            result = all.toByteArray();
            currentLength = all.size();
        }
    }

    private byte[] multipart(String boundary) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (FormPart part : formParts) {
            // For name "a" with value "1" and boundary B, the part is "--B\r\nContent-Disposition:
            // form-data; name=\"a\"\r\n\r\n1\r\n"; file parts add a filename and Content-Type
            // line, and the body ends with "--B--\r\n".
            StringBuilder head = new StringBuilder("--").append(boundary)
                    .append("\r\nContent-Disposition: form-data; name=\"").append(part.name).append('"');
            if (part.filePath != null) {
                head.append("; filename=\"").append(new File(part.filePath).getName())
                        .append("\"\r\nContent-Type: ").append(part.mimeType);
            }
            out.write(head.append("\r\n\r\n").toString().getBytes(UTF_8));
            if (part.filePath != null) {
                // Each file is read whole into memory, so the body's size is the total size of all
                // files plus the part headers.
                InputStream in = new FileInputStream(part.filePath);
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                in.close();
            } else {
                out.write(part.value.getBytes(UTF_8));
            }
            out.write("\r\n".getBytes(UTF_8));
        }
        out.write(("--" + boundary + "--\r\n").getBytes(UTF_8));
        return out.toByteArray();
    }

    @Override
    protected void onCancel() {
        // Read once into a local because execute() may replace the field. Null means no connection
        // was opened yet, and execute()'s status check after opening covers that case.
        HttpURLConnection conn = connection;
        if (conn != null) {
            conn.disconnect();
        }
    }
}
