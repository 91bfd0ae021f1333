/*
 * Checks the looping pager adapter's position mapping. With loop on and several items, the count
 * grows by two and the end pages map to the opposite real items; with one item or loop off,
 * positions pass through unchanged.
 */
package com.lantalio.patch;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.Fragment;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QLoopPagerAdapterTest {

    private static QLoopPagerAdapter<String> adapter(boolean loop, String... items) {
        // The fragment manager is null and newItem returns blank fragments, because only the count
        // and the position mapping are exercised.
        return new QLoopPagerAdapter<String>(null, new ArrayList<>(Arrays.asList(items)), loop) {
            @Override
            public Fragment newItem(String data) {
                return new Fragment();
            }
        };
    }

    @Test
    public void loopingPadsBothEndsWithCopies() {
        QLoopPagerAdapter<String> a = adapter(true, "a", "b", "c");
        assertEquals(5, a.getCount());
        // For a, b, c: page 0 is a copy of c (real position 2), pages 1 to 3 are real items 0 to
        // 2, and page 4 is a copy of a (0).
        int[] expected = {2, 0, 1, 2, 0};
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], a.getRealPosition(i));
        }
    }

    @Test
    public void singleItemOrNoLoopPassesPositionsThrough() {
        assertEquals(1, adapter(true, "a").getCount());
        assertEquals(0, adapter(true, "a").getRealPosition(0));
        QLoopPagerAdapter<String> a = adapter(false, "a", "b");
        assertEquals(2, a.getCount());
        assertEquals(1, a.getRealPosition(1));
    }
}
