package vng.zingme.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

    /** Formats date with pattern in the default time zone. */
    public static String formatDate(Date date, String pattern) {
        return new SimpleDateFormat(pattern).format(date);
    }
}
