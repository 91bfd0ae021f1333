/*
 * Checks calendar Day cells: their flag bits, check state, edge labels, touch region and the texts
 * they draw. TextCanvas overrides drawText so that strings are recorded rather than painted. draw
 * therefore returns the texts a Day draws with that overload, in call order, and the second test
 * compares those lists.
 */
package com.lantalio.framework.calendar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DayTest {

    /** Keeps the texts a day draws. */
    static class TextCanvas extends Canvas {
        /**
         * Holds every string passed to the overridden drawText, in call order.
         */
        final List<String> texts = new ArrayList<String>();

        TextCanvas() {
            // A real ARGB bitmap gives the canvas a valid target for any drawing call other than
            // the overridden text overload.
            super(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888));
        }

        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            texts.add(text);
        }
    }

    static List<String> draw(Day day) {
        TextCanvas canvas = new TextCanvas();
        day.draw(canvas);
        return canvas.texts;
    }

    @Test
    public void flagsCheckStateAndEdgeTextKeepApart() {
        // For region arguments (2, 0), the check below expects the left edge at exactly one
        // DAY_WIDTH.
        Day day = new Day(Day.getDayRegion(2, 0), new GregorianCalendar(2024, Calendar.MAY, 1), "劳动节",
                Day.CHECK_STATE_END);
        // Two flags are OR'ed in with one call, and one is later removed, which shows each flag is
        // an independent bit.
        day.addFlag(Day.FLAG_TODAY | Day.FLAG_RECESS);
        day.setEdgeText(1);
        // The state set here replaces the CHECK_STATE_END given to the constructor.
        day.setCheckState(Day.CHECK_STATE_START);
        day.deleteFlag(Day.FLAG_RECESS);
        assertEquals(Day.CHECK_STATE_START, day.getCheckState());
        assertTrue(day.isExistFlag(Day.FLAG_TODAY));
        assertFalse(day.isExistFlag(Day.FLAG_RECESS));
        // With edge text 1, the day is expected to expose these three labels in this order.
        assertArrayEquals(new String[]{"出发", "返程", "去、返"}, day.getEdgeText());

        assertEquals(Day.DAY_WIDTH, day.region.left, 0.01f);
        assertTrue(day.isTouched(day.region.centerX(), day.region.centerY()));
        // A point 5 pixels past the right edge, at the vertical centre, must not count as a touch.
        assertFalse(day.isTouched(day.region.right + 5, day.region.centerY()));
    }

    @Test
    public void drawShowsTodayHolidayOrDateAndTheEdgeLabel() {
        RectF region = Day.getDayRegion(1, 0);
        Day holiday = new Day(region, new GregorianCalendar(2024, Calendar.MAY, 1), "劳动节");
        // The holiday name is the first text drawn.
        assertEquals("劳动节", draw(holiday).get(0));
        holiday.addFlag(Day.FLAG_TODAY);
        // Once the today flag is set, its label replaces the holiday name in first position.
        assertEquals("今天", draw(holiday).get(0));

        Day plain = new Day(region, new GregorianCalendar(2024, Calendar.MAY, 2), null);
        plain.price = "¥320";
        // With no holiday, the day of month is drawn first and then the price. For May 2 that
        // gives "2" and "¥320".
        assertEquals(Arrays.asList("2", "¥320"), draw(plain));

        Day end = new Day(region, new GregorianCalendar(2024, Calendar.MAY, 3), null, Day.CHECK_STATE_END);
        assertEquals(Arrays.asList("3", "离店"), draw(end));
        // The multi state plus an offset draws a numbered label. CHECK_STATE_MUTI + 2 yields the
        // label ending in 3, one more than the offset.
        end.setCheckState(Day.CHECK_STATE_MUTI + 2);
        assertEquals(Arrays.asList("3", "出发3"), draw(end));
    }
}
