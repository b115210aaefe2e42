/*
 * Reads one agent's transactions in an inclusive time window from one of two tables and maps each
 * row to a T_ReportTransaction. While reading, it adds to a summary and a user map that the caller
 * passes in and owns. Counters are added to and never reset, so passing the same summary to
 * several calls sums them. toTxTime turns the two input times into the 14-digit tx_time form that
 * the query compares against.
 */
package vng.zingme.payment.paymentreport;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;

import vng.zingme.payment.dailyreport.TimeParser;
import vng.zingme.payment.thrift.T_ReportSummary;
import vng.zingme.payment.thrift.T_ReportTransaction;

/** Reads an agent's transactions from the payment database (db.properties). */
public class PaymentReportModel {

    /**
     * Result codes of the transaction tables. A code other than these four is counted only in
     * totalTransaction.
     */
    private static final int RESULT_SUCCESS = 0;
    private static final int RESULT_FAIL = 1;
    private static final int RESULT_TIME_OUT = 2;
    private static final int RESULT_NET_ERROR = 3;

    /**
     * Returns the transactions of agentID from startTime to endTime (both included), oldest first,
     * counts them into summary and puts their user IDs into users.
     * @param startTime yyyy-MM-dd (from 00:00:00) or yyyy-MM-dd HH:mm:ss
     * @param endTime yyyy-MM-dd (to 23:59:59) or yyyy-MM-dd HH:mm:ss
     * @param isSystem reads system_transaction instead of app_transaction
     */
    public List<T_ReportTransaction> getListTransaction(String agentID, String startTime, String endTime,
            T_ReportSummary summary, LinkedHashMap<Integer, Byte> users, boolean isSystem) throws Exception {
        List<T_ReportTransaction> lstReport = new LinkedList<T_ReportTransaction>();
        // Only these two fixed names can reach the SQL text. The agent and the times are bound as
        // parameters.
        String table = isSystem ? "system_transaction" : "app_transaction";
        Properties db = new Properties();
        db.load(PaymentReportModel.class.getResourceAsStream("/db.properties"));
        Connection conn = DriverManager.getConnection(db.getProperty("url"), db.getProperty("user"), db.getProperty("password"));
        try {
            PreparedStatement ps = conn.prepareStatement("SELECT * FROM " + table
                    + " WHERE agent_id = ? AND tx_time BETWEEN ? AND ? ORDER BY tx_time");
            ps.setString(1, agentID);
            // Example: "2031-01-15" to "2031-01-15" becomes "20310115000000" to "20310115235959".
            // An input that has a clock time keeps its own seconds.
            ps.setString(2, toTxTime(startTime, "000000"));
            ps.setString(3, toTxTime(endTime, "235959"));
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                T_ReportTransaction tx = new T_ReportTransaction();
                tx.agentID = rs.getString("agent_id");
                tx.userID = rs.getInt("user_id");
                tx.userName = rs.getString("user_name");
                tx.refID = rs.getString("ref_id");
                tx.amount = rs.getDouble("amount");
                tx.txID = rs.getLong("tx_id");
                // Stores the stored 14-digit time as epoch seconds, as the field's comment states.
                tx.txTime = TimeParser.timeParser(rs.getString("tx_time"));
                tx.itemIDs = rs.getString("item_ids");
                tx.itemNames = rs.getString("item_names");
                tx.itemPrices = rs.getString("item_prices");
                tx.itemQuantities = rs.getString("item_quantities");
                tx.resultCode = rs.getInt("result_code");
                summary.totalTransaction++;
                if (tx.resultCode == RESULT_SUCCESS) {
                    summary.totalTransactionSuccess++;
                    // Only successful transactions add to totalMoney. Amounts of failed, timed-out
                    // or network-error rows are left out.
                    summary.totalMoney += tx.amount;
                } else if (tx.resultCode == RESULT_FAIL) {
                    summary.totalTransactionFail++;
                } else if (tx.resultCode == RESULT_TIME_OUT) {
                    summary.totalTransactionTimeOut++;
                } else if (tx.resultCode == RESULT_NET_ERROR) {
                    summary.totalTransactionNetError++;
                }
                // The map serves as a set: a user seen again is put again under the same key. Its
                // size is therefore the number of distinct users.
                users.put(tx.userID, (byte) 0);
                lstReport.add(tx);
            }
        } finally {
            conn.close();
        }
        return lstReport;
    }

    /** "2011-10-09" gives "20111009" + dayTime; "2011-10-09 12:30:00" gives "20111009123000". */
    private String toTxTime(String time, String dayTime) {
        String digits = time.replaceAll("[^0-9]", "");
        // Exactly 8 digits means the input was a date only, so dayTime is appended. Any other
        // length is returned as bare digits, e.g. "2011-10-09 12:30:00" gives "20111009123000".
        return digits.length() == 8 ? digits + dayTime : digits;
    }
}
