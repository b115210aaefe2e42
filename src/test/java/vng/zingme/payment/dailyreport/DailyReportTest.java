/*
 * Runs DailyReport.main in its own JVM with this test's classpath, so its exit code and stderr can
 * be checked. One test exports a registered app and checks the files. Another checks that each bad
 * argument set exits with 1, prints one stderr line and creates nothing. Cleanup reuses
 * DailyReportModelTest's.
 */
package vng.zingme.payment.dailyreport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Runs the start as its own process, as a user does. */
public class DailyReportTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    private String stderr;

    private int start(String... args) throws Exception {
        List<String> cmd = new ArrayList<String>(Arrays.asList(System.getProperty("java.home") + "/bin/java",
                "-cp", System.getProperty("java.class.path"), DailyReport.class.getName()));
        cmd.addAll(Arrays.asList(args));
        // Standard output is thrown away so the child cannot block on a full pipe. Stderr is read
        // to its end before waitFor.
        Process p = new ProcessBuilder(cmd).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        stderr = new String(p.getErrorStream().readAllBytes());
        return p.waitFor();
    }

    @After
    public void clean() throws Exception {
        // A fresh instance serves only to run the shared cleanup, which also resets the shared
        // txID.
        new DailyReportModelTest().clean();
    }

    @Test
    public void startExportsTheApp() throws Exception {
        DailyReportModelTest.sql("INSERT INTO app VALUES ('t_app3')");
        DailyReportModelTest.tx("app_transaction", "t_app3", 9, "20310310100000", 0, 10);
        String out = dir.getRoot().getPath();
        // The end time carries a clock time, while the files are named by the start date.
        int exitCode = start("2031-03-10", "2031-03-10 23:59:59", "t_app3", out);
        assertEquals(stderr, 0, exitCode);

        assertEquals(Arrays.asList("t_app3"), Arrays.asList(new File(out).list()));
        File app = new File(out, "t_app3");
        assertEquals(1, DailyReportModelTest.read(app, "t_app3_2031-03-10").size());
        assertEquals(Arrays.asList("t_app3\t2031-03-10\t1\t1\t0\t0\t0\t10.0\t1"),
                DailyReportModelTest.read(app, "t_app3_2031-03-10_summary"));
    }

    @Test
    public void startRefusesBadArguments() throws Exception {
        File out = new File(dir.getRoot(), "out");
        // Cases: too few arguments, month 13, an unknown app, and a mode that is not a number.
        for (String[] args : new String[][] {{"2031-03-10"}, {"2031-13-10", "2031-03-10", "all", out.getPath()},
                {"2031-03-10", "2031-03-10", "t_none", out.getPath()}, {"2031-03-10", "2031-03-10", "all", out.getPath(), "x"}}) {
            assertEquals(1, start(args));
            assertEquals(stderr, 1, stderr.split("\n").length);
            // Every failure comes before any export, so the output folder is never made.
            assertFalse(out.exists());
        }
    }
}
