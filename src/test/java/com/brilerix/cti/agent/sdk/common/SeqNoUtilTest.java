/*
 * Draws 70000 sequence numbers, more than one full cycle, and checks that each lies in 1..65535
 * and that the only drop is from 65535 straight to 1.
 */
package com.brilerix.cti.agent.sdk.common;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SeqNoUtilTest {

    @Test
    public void sequenceStaysInOneTo65535AndSkipsZero() {
        int previous = SeqNoUtil.getNext();
        boolean wrapped = false;
        for (int i = 0; i < 70000; i++) {
            int next = SeqNoUtil.getNext();
            assertTrue(next >= 1 && next <= 0xffff);
            if (next < previous) {
                assertTrue(previous == 0xffff && next == 1);
                wrapped = true;
            }
            previous = next;
        }
        assertTrue(wrapped);
    }
}
