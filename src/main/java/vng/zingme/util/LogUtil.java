package vng.zingme.util;

import java.io.PrintWriter;
import java.io.StringWriter;

public class LogUtil {

    /** Returns the stack trace of e as text. */
    public static String stackTrace(Exception e) {
        StringWriter sw = new StringWriter();
        e.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }
}
