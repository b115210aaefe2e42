/*
 * Converts a 14-digit yyyyMMddHHmmss timestamp, read as GMT, into Unix epoch seconds. Non-digit
 * characters make parseInt throw.
 */
package vng.zingme.payment.dailyreport;

import java.util.Calendar;
import java.util.TimeZone;

public class TimeParser
{
    /** Parses yyyyMMddHHmmss (GMT) into epoch seconds; returns 0 if the length is not 14. */
    public static int timeParser(String txTime)
    {
        if(txTime.length() != 14)
            return 0;
        int fieldTemp[] = new int[6];
        fieldTemp[0] = Integer.parseInt(txTime.substring(0,4));
        // Calendar months start at zero, so "20111009120000" gives month index 9 for October.
        fieldTemp[1] = Integer.parseInt(txTime.substring(4,6)) - 1;
        fieldTemp[2] = Integer.parseInt(txTime.substring(6,8));
        fieldTemp[3] = Integer.parseInt(txTime.substring(8,10));
        fieldTemp[4] = Integer.parseInt(txTime.substring(10,12));
        fieldTemp[5] = Integer.parseInt(txTime.substring(12,14));
        
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        // set leaves the current milliseconds in place, and the division by 1000 drops them.
        cal.set(fieldTemp[0], fieldTemp[1], fieldTemp[2], fieldTemp[3], fieldTemp[4], fieldTemp[5]);
        return (int)(cal.getTimeInMillis() / 1000);
    }
}
