/*
 * One row of a transaction table, filled by PaymentReportModel. resultCode 0 to 3 mean success,
 * fail, time out and network error.
 */
package vng.zingme.payment.thrift;

public class T_ReportTransaction {
    public String agentID;
    public int userID;
    public String userName;
    public String refID;
    public double amount;
    public long txID;
    /** epoch seconds */
    public int txTime;
    public String itemIDs;
    public String itemNames;
    public String itemPrices;
    public String itemQuantities;
    public int resultCode;
}
