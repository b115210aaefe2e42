/*
 * Checks TimeParser on a 14-digit time string, and that a 13-digit string yields 0.
 */
package vng.zingme.payment.dailyreport;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TimeParserTest {

    @Test
    public void timeParser() {
        assertEquals(1318118400, TimeParser.timeParser("20111009000000"));
        assertEquals(0, TimeParser.timeParser("2011100900000"));
    }
}
