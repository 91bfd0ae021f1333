package com.lantalio.upgrader;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;
import java.util.Random;
import java.util.concurrent.Callable;

/** Test data for the upgrade server, and waiting on the main looper. */
public final class Releases {

    /** Release 1, and release 2 made from it with a changed middle and a longer end. */
    public static byte[] release(int version) {
        byte[] data = new byte[40000];
        new Random(7).nextBytes(data);
        if (version > 1) {
            data = Arrays.copyOf(data, 46000);
            Arrays.fill(data, 10000, 10400, (byte) version);
        }
        return data;
    }

    public static File write(File file, byte[] data) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
        return file;
    }

    /** Runs the main looper, 100 ms at a time as the downloader polls, until done holds. */
    public static void idleUntil(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }
}
