/*
 * Drives the task scheduler's HTTP conductors against a local HttpServer with three handlers.
 * /echo returns the method, the X-Token and Content-Type headers, and the body. /big returns 50000
 * bytes. /slow holds its reply until the release latch opens or 10 seconds pass. Each test queues
 * conductors through the scheduler singleton, runs the main looper with waitFor until a Recorder
 * has logged the expected callback, and then compares the callback sequence, result bytes and
 * status. Callbacks that arrive off the main looper are logged with an " off main" suffix, so the
 * exact-list assertions also check the thread.
 */
package com.lantalio.libtask;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.lantalio.network.NetRequestManager;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ChiefGuardTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * JUnit makes a new instance for each test, so each test gets its own latch. It is opened in
     * stopServer, and in the cancel test, so any /slow handler still waiting replies promptly.
     */
    private final CountDownLatch release = new CountDownLatch(1);
    private final byte[] big = new byte[50000];
    private HttpServer server;
    private String base;

    /** Records each callback, marking any that doesn't come on the main thread. */
    static class Recorder implements TaskCallback {
        final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
        /**
         * Collects the bytes of every result callback in order, so a chunked transfer can be
         * compared with the whole body.
         */
        final ByteArrayOutputStream chunks = new ByteArrayOutputStream();

        void add(String call) {
            // Compares the current thread's looper with the main one. A worker thread with no
            // looper gets null from myLooper and is therefore marked off main.
            calls.add(Looper.myLooper() == Looper.getMainLooper() ? call : call + " off main");
        }

        public void onMsgStart(AbsConductor c, boolean b) { add("start"); }
        public void onMsgRequest(AbsConductor c, boolean b) { add("request"); }
        public void onMsgProgress(AbsConductor c, boolean b) { add("progress"); }
        public void onMsgCacheHit(AbsConductor c, boolean b) { add("cache"); }
        public void onMsgResult(AbsConductor c, boolean b) {
            add("result");
            // Writes only the first getCurrentLength bytes of the result array, so in a chunked
            // transfer each callback adds just its current chunk.
            chunks.write((byte[]) c.getResult(), 0, c.getCurrentLength());
        }
        public void onMsgError(AbsConductor c, boolean b) { add("error"); }
        public void onMsgCancel(AbsConductor c, boolean b) { add("cancel"); }
        public void onMsgEnd(AbsConductor c, boolean b) { add("end"); }
    }

    @Before
    public void startServer() throws IOException {
        Arrays.fill(big, (byte) 'x');
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A cached thread pool lets /slow handlers block while other requests are still served.
        // Without it, the server would run handlers one at a time on its dispatcher thread.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/echo", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] body = read(exchange.getRequestBody());
                String type = exchange.getRequestHeaders().getFirst("Content-Type");
                // The reply has the form "METHOD token type\nbody", which the tests compare as
                // text. A header that is absent prints as null.
                reply(exchange, (exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("X-Token")
                        + " " + type + "\n" + new String(body, "UTF-8")).getBytes("UTF-8"));
            }
        });
        server.createContext("/big", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                reply(exchange, big);
            }
        });
        server.createContext("/slow", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    // Waits at most 10 seconds, so an unreleased request still ends and the server
                    // can stop.
                    release.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                reply(exchange, "late".getBytes("UTF-8"));
            }
        });
        server.start();
        base = "http://localhost:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        // Releasing first lets any blocked /slow handler reply, because stop(0) does not wait for
        // exchanges to finish.
        release.countDown();
        server.stop(0);
    }

    static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    static void reply(HttpExchange exchange, byte[] body) throws IOException {
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    /** Runs the main looper until the recorder has seen the call. */
    static void waitFor(Recorder recorder, String call) throws InterruptedException {
        // Gives up silently after 1000 rounds of idle plus 10 ms (about 10 seconds); the caller's
        // assertions then report what was actually recorded.
        for (int i = 0; i < 1000 && !recorder.calls.contains(call); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void requestSendsHeadersAndBodyOrFormAndReportsOnMainThread() throws Exception {
        Recorder json = new Recorder();
        CrossConductor post = new CrossConductor.Builder().setUrl(base + "/echo").addHeader("X-Token", "t1")
                .addHeader("Content-Type", "application/json").setContent("{\"a\":1}".getBytes("UTF-8")).create(json);
        ChiefGuard.getInstance().addTask(context, post, Ticket.RequestFeature.CANCELABLE);
        waitFor(json, "end");
        // Only a result is expected between start and end, with no request, progress or cache
        // callback.
        assertEquals(Arrays.asList("start", "result", "end"), json.calls);
        assertEquals("POST t1 application/json\n{\"a\":1}", new String((byte[]) post.getResult(), "UTF-8"));
        assertEquals(TaskCode.TASK_RESULT, post.getStatus());

        File file = new File(context.getCacheDir(), "voice.wav");
        FileWriter writer = new FileWriter(file);
        writer.write("RIFF");
        writer.close();
        Recorder form = new Recorder();
        CrossConductor upload = new CrossConductor.Builder().setUrl(base + "/echo")
                .setFormParts(Arrays.asList(new FormPart("upload", file.getPath(), "audio/wav"), new FormPart("name", "voice")))
                .create(form);
        ChiefGuard.getInstance().addTask(context, upload, (Ticket.RequestFeature[]) null);
        waitFor(form, "end");
        String sent = new String((byte[]) upload.getResult(), "UTF-8");
        // The form request sets no X-Token, so the echo shows null, and its Content-Type is
        // multipart. The boundary is not checked, so only the prefix is compared.
        assertTrue(sent, sent.startsWith("POST null multipart/form-data; boundary="));
        // The file part carries the file's name rather than its path, then the given content type
        // and the four written bytes, with each line ending in CRLF.
        assertTrue(sent, sent.contains("name=\"upload\"; filename=\"voice.wav\"\r\nContent-Type: audio/wav\r\n\r\nRIFF\r\n"));
        assertTrue(sent, sent.contains("name=\"name\"\r\n\r\nvoice\r\n"));
    }

    @Test
    public void multiTransferHandsOnTheBodyInChunks() throws Exception {
        Recorder recorder = new Recorder();
        CrossConductor download = new CrossConductor.Builder().setUrl(base + "/big").create(recorder);
        // With MULTI_TRANSFER the body is expected over several result callbacks.
        // lastIndexOf("result") > 1 means at least two results followed start, and the chunks must
        // still join to the full 50000 bytes.
        ChiefGuard.getInstance().addTask(context, download, new Ticket(Ticket.RequestFeature.MULTI_TRANSFER));
        waitFor(recorder, "end");
        assertArrayEquals(big, recorder.chunks.toByteArray());
        assertTrue(recorder.calls.toString(), recorder.calls.lastIndexOf("result") > 1);
        assertEquals("end", recorder.calls.get(recorder.calls.size() - 1));
        assertEquals(big.length, download.getResultTotal());
    }

    @Test
    public void refusedConnectionOrReadTimeoutReportsError() throws Exception {
        // Binding to port 0 and then closing the socket leaves a port with nothing listening, so
        // the connection is refused.
        ServerSocket closed = new ServerSocket(0);
        int port = closed.getLocalPort();
        closed.close();
        Recorder recorder = new Recorder();
        CrossConductor conductor = new CrossConductor.Builder().setUrl("http://localhost:" + port + "/x").create(recorder);
        ChiefGuard.getInstance().addTask(context, conductor);
        waitFor(recorder, "end");
        assertEquals(Arrays.asList("start", "error", "end"), recorder.calls);
        assertEquals(-1, conductor.getError());
        assertEquals(TaskCode.TASK_ERROR, conductor.getStatus());

        // Shortens the middle of the three timeouts to 200 ms, which is less than /slow holds its
        // reply; the test then expects start, error, end. The finally block restores 30 s for all
        // three, because the manager is a singleton that later tests share.
        NetRequestManager.getInstance().setTimeout(1000, 200, 1000);
        Recorder slow = new Recorder();
        try {
            ChiefGuard.getInstance().addTask(context, new CrossConductor.Builder().setUrl(base + "/slow").create(slow));
            waitFor(slow, "end");
        } finally {
            NetRequestManager.getInstance().setTimeout(30 * 1000, 30 * 1000, 30 * 1000);
        }
        assertEquals(Arrays.asList("start", "error", "end"), slow.calls);
    }

    @Test
    public void cancelByCallbackStopsCancelableRequestsOrAllWithForce() throws Exception {
        Recorder recorder = new Recorder();
        CrossConductor cancelable = new CrossConductor.Builder().setUrl(base + "/slow").create(recorder);
        CrossConductor kept = new CrossConductor.Builder().setUrl(base + "/slow").create(recorder);
        ChiefGuard.getInstance().addTask(context, cancelable, Ticket.RequestFeature.CANCELABLE);
        ChiefGuard.getInstance().addTask(context, kept);
        // Waits until both starts are logged, so both tasks have started before anything is
        // cancelled. Both conductors share one recorder.
        for (int i = 0; i < 1000 && recorder.calls.size() < 2; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // With force false, only the CANCELABLE task is cancelled and the other stays pending.
        // Force true then cancels that one as well.
        ChiefGuard.getInstance().cancelTaskByCallback(recorder, false);
        assertEquals(TaskCode.TASK_CANCEL, cancelable.getStatus());
        assertEquals(TaskCode.TASK_PENDING, kept.getStatus());
        ChiefGuard.getInstance().cancelTaskByCallback(recorder, true);
        assertEquals(TaskCode.TASK_CANCEL, kept.getStatus());

        // Releasing the handlers afterwards shows that the late replies bring no result or end:
        // the log ends with just the two cancel callbacks.
        release.countDown();
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("start", "start", "cancel", "cancel"), recorder.calls);
    }
}
