package com.lantalio.hy.util;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Request and message codes unique within the process.
 */
public class GenerateRequestCode {

    private static final AtomicInteger CODE = new AtomicInteger(0x1000);

    public static int getRequestCode() {
        return CODE.incrementAndGet();
    }
}
