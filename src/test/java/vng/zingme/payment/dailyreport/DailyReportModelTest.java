/*
 * Tests DailyReportModel against the real payment database named in db.properties. Helpers insert
 * rows, each test exports into a temporary folder and compares the files written, and clean
 * removes the test rows after every test. The expected text depends on three things: the default
 * time zone being set to GMT once for the class, txID restarting at 1, and test data that uses the
 * year 2031 and app IDs starting with t_.
 */
package vng.zingme.payment.dailyreport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.TimeZone;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DailyReportModelTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /**
     * Shared row counter: tx gives the next row tx_id N and ref "rN". clean resets it, so each
     * test's first row is tx 1 with ref r1.
     */
    private static long txID = 1;

    /** Runs one statement on the payment database of db.properties. */
    static void sql(String sql, Object... values) throws Exception {
        Properties db = new Properties();
        db.load(DailyReportModelTest.class.getResourceAsStream("/db.properties"));
        try (Connection conn = DriverManager.getConnection(db.getProperty("url"), db.getProperty("user"), db.getProperty("password"))) {
            PreparedStatement ps = conn.prepareStatement(sql);
            for (int i = 0; i < values.length; i++) {
                ps.setObject(i + 1, values[i]);
            }
            ps.executeUpdate();
        }
    }

    static void tx(String table, String agentID, int userID, String txTime, int resultCode, double amount) throws Exception {
        // Arguments are evaluated left to right, so "r" + txID reads the current value before
        // txID++ raises it. With txID 1 the row gets ref r1 and tx_id 1, and the next row gets 2.
        // The item columns are always i1, Gem, 10, 2.
        sql("INSERT INTO " + table + " VALUES (?, ?, ?, ?, ?, ?, ?, 'i1', 'Gem', '10', '2', ?)",
                agentID, userID, "u" + userID, "r" + txID, amount, txID++, txTime, resultCode);
    }

    static List<String> read(File dir, String name) throws Exception {
        return Files.readAllLines(new File(dir, name).toPath());
    }

    @BeforeClass
    public static void gmt() {
        // Exported times such as "2031-01-15 00:00:00" are expected to match the stored tx_time,
        // which holds only under GMT.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT"));
    }

    /** Test rows are in 2031, test apps start with t_. */
    @After
    public void clean() throws Exception {
        // The escaped underscore matches a literal "_". Unescaped, LIKE would take it as any
        // single character.
        sql("DELETE FROM app WHERE app_id LIKE 't\\_%'");
        sql("DELETE FROM app_transaction WHERE tx_time LIKE '2031%'");
        sql("DELETE FROM system_transaction WHERE tx_time LIKE '2031%'");
        txID = 1;
    }

    @Test
    public void checkValidTime() {
        assertTrue(DailyReportModel.checkValidTime("2011-10-09"));
        assertTrue(DailyReportModel.checkValidTime("2200-12-31 23:59:59"));
        // Refused, in order: a day without its leading zero, a 2010 date, month 13, day 32, a
        // non-digit, slashes, and day-first order.
        for (String time : new String[] {"2011-10-9", "2010-10-09", "2011-13-01", "2011-10-32", "2011-1x-09",
                "2011/10/09", "11-10-2011"}) {
            assertFalse(time, DailyReportModel.checkValidTime(time));
        }
    }

    @Test
    public void exportDataWritesDetailAndSummaryOfTheDay() throws Exception {
        // The 23:59:59 row of the day before and the 00:00:00 row of the day after lie just
        // outside the window. Together with the t_app2 row, that leaves four t_app1 rows.
        tx("app_transaction", "t_app1", 3, "20310114235959", 0, 1);
        tx("app_transaction", "t_app1", 1, "20310115000000", 0, 100);
        tx("app_transaction", "t_app1", 2, "20310115120000", 1, 20);
        tx("app_transaction", "t_app1", 4, "20310115060000", 3, 5);
        tx("app_transaction", "t_app1", 1, "20310115235959", 2, 30);
        tx("app_transaction", "t_app1", 3, "20310116000000", 0, 1);
        tx("app_transaction", "t_app2", 1, "20310115000000", 0, 7);
        new DailyReportModel(dir.getRoot().getPath(), 0).exportData("t_app1", "2031-01-15", "2031-01-15", false);

        File app = new File(dir.getRoot(), "t_app1");
        // Rows are ordered by time, not by insertion, so tx 4 at 06:00 comes before tx 3 at 12:00.
        // Each line holds agent, user ID, ref, amount, tx ID, time, item ID, quoted name, price,
        // quantity and result code.
        assertEquals(Arrays.asList(
                "t_app1\t1\tr2\t100.0\t2\t2031-01-15 00:00:00\ti1\t\"Gem\"\t10\t2\t0",
                "t_app1\t4\tr4\t5.0\t4\t2031-01-15 06:00:00\ti1\t\"Gem\"\t10\t2\t3",
                "t_app1\t2\tr3\t20.0\t3\t2031-01-15 12:00:00\ti1\t\"Gem\"\t10\t2\t1",
                "t_app1\t1\tr5\t30.0\t5\t2031-01-15 23:59:59\ti1\t\"Gem\"\t10\t2\t2"),
                read(app, "t_app1_2031-01-15"));
        // Codes 0, 3, 1 and 2 give one of each count. The money is 100, from the single success.
        // Users 1, 4 and 2 give 3, since user 1 appears twice.
        assertEquals(Arrays.asList("t_app1\t2031-01-15\t4\t1\t1\t1\t1\t100.0\t3"), read(app, "t_app1_2031-01-15_summary"));
    }

    @Test
    public void exportDataModesWriteOnlyTheirFile() throws Exception {
        tx("app_transaction", "t_app1", 1, "20310115000000", 0, 100);
        File detail = dir.newFolder("detail");
        File summary = dir.newFolder("summary");
        // Mode 1 writes only the detail file and mode 2 only the summary, each under a folder
        // named after the agent.
        new DailyReportModel(detail.getPath(), 1).exportData("t_app1", "2031-01-15", "2031-01-15", false);
        new DailyReportModel(summary.getPath(), 2).exportData("t_app1", "2031-01-15", "2031-01-15", false);

        assertEquals(Arrays.asList("t_app1_2031-01-15"), Arrays.asList(new File(detail, "t_app1").list()));
        assertEquals(Arrays.asList("t_app1_2031-01-15_summary"), Arrays.asList(new File(summary, "t_app1").list()));
    }

    @Test
    public void exportDataAllSumsAgentsAndCountsDistinctUsers() throws Exception {
        // Registers both apps so that exportDataAll covers them.
        sql("INSERT INTO app VALUES ('t_app1'), ('t_app2')");
        tx("app_transaction", "t_app1", 1, "20310220100000", 0, 100);
        tx("app_transaction", "t_app1", 2, "20310220110000", 1, 20);
        tx("app_transaction", "t_app2", 1, "20310220120000", 2, 30);
        // System rows go under agent zing. Its detail line holds only agent, user name, ref and
        // amount.
        tx("system_transaction", "zing", 7, "20310220130000", 0, 50);
        tx("app_transaction", "t_app1", 9, "20310221100000", 0, 5);
        DailyReportModel model = new DailyReportModel(dir.getRoot().getPath(), 0);
        model.exportDataAll("2031-02-20", "2031-02-20");
        model.exportDataAll("2031-02-21", "2031-02-21");

        File root = dir.getRoot();
        assertEquals(2, read(new File(root, "t_app1"), "t_app1_2031-02-20").size());
        // Summary columns are agent, date, total, success, fail, time out, network error, money
        // and distinct users. Here the one code-2 row counts as a time out.
        assertEquals(Arrays.asList("t_app2\t2031-02-20\t1\t0\t0\t1\t0\t0.0\t1"),
                read(new File(root, "t_app2"), "t_app2_2031-02-20_summary"));
        assertEquals(Arrays.asList("zing\tu7\tr4\t50.0"), read(new File(root, "zing"), "zing_2031-02-20"));
        // The day has 4 rows: three app rows plus the system row. Successes are tx 1 and the
        // system row, money is 100 + 50 = 150, and users 1, 2 and 7 give 3.
        assertEquals(Arrays.asList("all\t2031-02-20\t4\t2\t1\t1\t0\t150.0\t3"), read(new File(root, "all"), "all_2031-02-20_summary"));
        // The next day counts only its own user.
        assertEquals(Arrays.asList("all\t2031-02-21\t1\t1\t0\t0\t0\t5.0\t1"), read(new File(root, "all"), "all_2031-02-21_summary"));
    }

    @Test
    public void checkAppExists() throws Exception {
        sql("INSERT INTO app VALUES ('t_app1')");
        // Looks the ID up in table app, which this test fills just before.
        assertTrue(DailyReportModel.checkAppExists("t_app1"));
        assertFalse(DailyReportModel.checkAppExists("t_none"));
    }
}
