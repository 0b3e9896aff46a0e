/*
 * Checks that milliseconds are rounded to whole seconds and shown as mm:ss, or as h:m:ss from one
 * hour on.
 */
package com.torronex.gthkt.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TimeStringUtilTest {
    @Test
    public void roundsToTheNearestSecondAndCarriesIt() {
        assertEquals("02:00", TimeStringUtil.timeParse(119600));
        assertEquals("01:05", TimeStringUtil.timeParse(65400));
        assertEquals("00:00", TimeStringUtil.timeParse(499));
        // 3599.5 s rounds up to 3600 s, so the carry reaches the hour form.
        assertEquals("1:0:00", TimeStringUtil.timeParse(3599500));
        assertEquals("1:2:05", TimeStringUtil.timeParse(3725000));
    }
}
