/*
 * Totals for one agent over a time range. getListTransaction adds to the counters and to
 * totalMoney.
 */
package vng.zingme.payment.thrift;

public class T_ReportSummary {
    public String agentID;
    public String startTime;
    public String endTime;
    public int totalTransaction;
    public int totalTransactionSuccess;
    public int totalTransactionFail;
    /**
     * Sum of the amounts of successful transactions only.
     */
    public double totalMoney;
    public int totalTransactionTimeOut;
    public int totalTransactionNetError;
    /**
     * getListTransaction does not set this. The user map it fills holds one key per distinct user.
     */
    public int totalDiffUser;

    /**
     * Takes its arguments in field order, with totalMoney before the time-out and network-error
     * counts, so positional callers must follow this order.
     */
    public T_ReportSummary(String agentID, String startTime, String endTime, int totalTransaction,
            int totalTransactionSuccess, int totalTransactionFail, double totalMoney,
            int totalTransactionTimeOut, int totalTransactionNetError, int totalDiffUser) {
        this.agentID = agentID;
        this.startTime = startTime;
        this.endTime = endTime;
        this.totalTransaction = totalTransaction;
        this.totalTransactionSuccess = totalTransactionSuccess;
        this.totalTransactionFail = totalTransactionFail;
        this.totalMoney = totalMoney;
        this.totalTransactionTimeOut = totalTransactionTimeOut;
        this.totalTransactionNetError = totalTransactionNetError;
        this.totalDiffUser = totalDiffUser;
    }
}
