/*
 * Checks the command-line arguments in a fixed order: count, then both times, then the mode
 * number, then whether the app exists. The first failure prints one line to stderr and ends the
 * process with exit code 1 before anything is exported. Defaults are app "all", no export
 * directory and mode 0.
 */
package vng.zingme.payment.dailyreport;

/**
 * Starts the export: DailyReport startTime endTime [appID|all] [exportDir] [mode]
 * Times are yyyy-MM-dd or "yyyy-MM-dd HH:mm:ss".
 */
public class DailyReport {

    private static final String ALL = "all";

    public static void main(String[] args) {
        if (args.length < 2 || args.length > 5) {
            fail("usage: DailyReport <startTime> <endTime> [appID|all] [exportDir] [mode]");
        }
        String startTime = args[0];
        String endTime = args[1];
        String appID = args.length > 2 ? args[2] : ALL;
        String exportDir = args.length > 3 ? args[3] : null;
        int mode = 0;
        if (!DailyReportModel.checkValidTime(startTime) || !DailyReportModel.checkValidTime(endTime)) {
            fail("invalid time: " + startTime + " " + endTime + " (yyyy-MM-dd or \"yyyy-MM-dd HH:mm:ss\")");
        }
        if (args.length > 4) {
            try {
                mode = Integer.parseInt(args[4]);
            } catch (NumberFormatException e) {
                fail("mode is not a number: " + args[4]);
            }
        }
        // Comes after the cheap checks because it queries the database; "all" skips it and exports
        // every app.
        if (!appID.equals(ALL) && !DailyReportModel.checkAppExists(appID)) {
            fail("unknown app: " + appID);
        }
        DailyReportModel model = new DailyReportModel(exportDir, mode);
        if (appID.equals(ALL)) {
            model.exportDataAll(startTime, endTime);
        } else {
            model.exportData(appID, startTime, endTime, false);
        }
    }

    private static void fail(String message) {
        System.err.println(message);
        // Ends the JVM here, so the caller's next statement never runs after a failure.
        System.exit(1);
    }
}
