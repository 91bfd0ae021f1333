/*
 * Hands out request sequence numbers from one shared atomic counter, kept in the range 1 to 65535.
 */
package com.brilerix.cti.agent.sdk.common;

import java.util.concurrent.atomic.AtomicLong;

/**
 * 请求序列号工具类
 */
public class SeqNoUtil {

    //AtomicLong是作用是对长整形进行原子操作
    private static AtomicLong inc = new AtomicLong(1);

	public static int getNext() {
        // Counter value 65536 masks to 0, which is skipped, so the number after 65535 is 1.
        int next = (int) (inc.getAndIncrement()&0x0ffff);
        //跳过0
	    if (next == 0) return getNext();
	    return next;
    }
}
