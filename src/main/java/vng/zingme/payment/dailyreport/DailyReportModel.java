/*
 * Exports each app's payment transactions for a date range as tab-separated files under a base
 * directory: a detail file and a summary file per app, plus one summary covering all apps.
 * exportDataAll gets the app list, calls exportData for each app, and adds each app's summary into
 * a running total through summary. Each app's user IDs go into the static setUsers, so the total's
 * distinct-user count covers every app in the run. The mode set in the constructor decides whether
 * detail files, summary files or both are written. makeFileName builds each path and creates the
 * per-app folder, and an existing file is never overwritten.
 */
package vng.zingme.payment.dailyreport;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;

import vng.zingme.payment.bo.thrift.AppServiceHandler;
import vng.zingme.payment.paymentreport.PaymentReportModel;
import vng.zingme.payment.thrift.T_AppInfo;
import vng.zingme.payment.thrift.T_ReportSummary;
import vng.zingme.payment.thrift.T_ReportTransaction;
import vng.zingme.util.DateUtil;
import vng.zingme.util.LogUtil;

public class DailyReportModel {
    
    /* File name = agentID_yyyy-MM-dd;
     * fields:<agentID, userID, refID, amount, txID, txTime, itemIDs, itemNames, itemPrices, itemQuantities, resultCode> */
    private String path = "/data/zingcredits/exports";
     
    private final static Logger log = Logger.getLogger("appActions");
    
    private static AppServiceHandler appServiceHandler = AppServiceHandler.getMainInstance();
    
    /**
     * Static, so every instance shares it. It is used as a set of user IDs, and the byte value is
     * only a placeholder.
     */
    private static LinkedHashMap<Integer, Byte> setUsers= new LinkedHashMap<Integer, Byte>(); 
    
    /**
     * Defaults to writing both files. The constructor changes it only to EXPORT_DETAIL or
     * EXPORT_SUMMARY.
     */
    private int mode = EXPORT_DETAIL_SUMMARY;
    
    private PaymentReportModel _reportModel = new PaymentReportModel(); 
    
    /**
     * 0 writes detail and summary files, 1 writes only detail files, 2 writes only summary files.
     */
    private static final int EXPORT_DETAIL_SUMMARY = 0;
    private static final int EXPORT_DETAIL = 1;
    private static final int EXPORT_SUMMARY = 2;
    
    private static final String SEPARATE = "\t";//Xem lai` sau!
    private static final String SEPA = "_"; // TODO: xac nhan separate
    private static final String SUMMARY = "summary";
        
    /**
     * makeSuffix and summaryToString cut the first ten characters of a date string, so shorter
     * strings make substring throw.
     */
    private static final int TIME_LENGTH = 10; // 2011-10-09
    private static final String TIME_SEPA ="-";
    /**
     * checkValidTime checks each date field against its own range.
     */
    private static final int MAX_YEAR = 2200;
    private static final int MAX_MONTH = 12;
    private static final int MAX_DAY = 31;
    private static final int MIN_YEAR = 2011;
    private static final int MIN_MONTH = 1;
    private static final int MIN_DAY = 1;
       
    /**
     * Any mode value other than 1 or 2 leaves the default of both.
     */
    public DailyReportModel(String exportDic, int mode){
        if (exportDic != null && !exportDic.equals("")) {
            path = exportDic;
        }
        // TODO: xac nhan mode
        try {
            // Creates the base directory up front. A failure is logged, not thrown.
            new File(path).mkdirs();
        } catch (Exception e) {
            log.warn(LogUtil.stackTrace(e));
        }
        if (mode == EXPORT_DETAIL || mode == EXPORT_SUMMARY) {
            this.mode = mode;
        }
    }
        
    
    /**
     * Any exception, such as one from getAllAppInfo, is logged and ends the run without the
     * overall summary file.
     */
    public void exportDataAll(String startTime, String endTime) {        
        try {
            List<T_AppInfo> lstApp = appServiceHandler.getAllAppInfo();
            // The total starts at zero under agent "all", so its file is all/all_<date>_summary.
            T_ReportSummary totalSummary = new T_ReportSummary("all", startTime, endTime, 0, 0, 0, 0.0, 0, 0, 0);
            // Cleared first so that the distinct-user count covers only this run's apps.
            setUsers.clear();
            for (T_AppInfo t_AppInfo : lstApp) {
                // addUsers is true so that each app's user IDs reach setUsers. exportData returns
                // its summary even when no rows were found, and the total adds whatever that
                // summary holds.
                totalSummary = summary(exportData(t_AppInfo.appID, startTime, endTime, true), totalSummary);
            }            
            if (mode == EXPORT_DETAIL_SUMMARY || mode == EXPORT_SUMMARY) {
                // setUsers is cleared at the start of each run, so the count covers this run's apps.
                totalSummary.totalDiffUser = setUsers.keySet().size();
                writeSummary(makeFileName("all", endTime, SUMMARY), totalSummary);
            }
        } catch (Exception e) {
            log.warn(LogUtil.stackTrace(e));
        }
    }
           
    /**
     * Lay thong tin giao dich theo khoang thoi gian startTime - endTime cua 1 app, tao thanh file giao dich <agentID_yyyy-MM-dd>
     * va thong ke so lieu giao dich <agentID_yyyy-MM-dd_summary>
     * @param agentID
     * @param startTime (yyyy-MM-dd)
     * @param endTime (yyyy-MM-dd)
     * @param addUsers whether store users vo setUsers or not
     */
    public T_ReportSummary exportData(String agentID, String startTime, String endTime, boolean addUsers) {
        // itemSummary and itemsUserName are filled by getListTransaction. The keys of
        // itemsUserName are later counted as distinct users.
        T_ReportSummary itemSummary = new T_ReportSummary(agentID, startTime, endTime, 0, 0, 0, 0.0, 0, 0, 0);
        List<T_ReportTransaction> lstReport = new LinkedList<T_ReportTransaction>();
        LinkedHashMap<Integer, Byte> itemsUserName = new LinkedHashMap<Integer, Byte>();
        long timeStart = System.currentTimeMillis();
        // get transactions, up to 5 attempts
        int counter = 5;
        // Retries while the list is empty, making at most five calls. An app with no transactions
        // in the range therefore costs five queries.
        while ((counter > 0) && lstReport.size() <= 0) {
            try{
                boolean isSystem = false;
                // The isSystem flag is set only for the agents "admin" and "zing".
                if (agentID.equals("admin") || agentID.equals("zing")){
                    isSystem = true;                    
                }
                lstReport = _reportModel.getListTransaction(agentID, startTime, endTime, itemSummary, itemsUserName, isSystem);           
            } catch (Exception e) {
                log.warn(LogUtil.stackTrace(e));
            }
            counter--;
        }        
        
        if (lstReport != null && lstReport.size() > 0) {
            long timeEnd = System.currentTimeMillis();
            // Gives a log line such as "app1: 42 row(s); query in 350 ms".
            String result =  agentID + ": " + lstReport.size()+ " row(s); query in " + (timeEnd - timeStart) + " ms";
            log.info(result);
            System.out.println(result);
            if (mode == EXPORT_DETAIL_SUMMARY || mode == EXPORT_DETAIL) {
                // The detail file has no type suffix, for example <path>/app1/app1_2011-10-09.
                writeTransaction(makeFileName(agentID, endTime, ""), lstReport);
            }
            if (mode == EXPORT_DETAIL_SUMMARY || mode == EXPORT_SUMMARY) {
                // The distinct-user count for one app is the number of user IDs in its own map.
                itemSummary.totalDiffUser = itemsUserName.keySet().size(); 
                writeSummary(makeFileName(agentID, endTime, SUMMARY), itemSummary);
                // Users are added to setUsers only in the summary modes, which are the only modes
                // in which exportDataAll uses the count.
                if (addUsers) {
                    for (Integer userID : itemsUserName.keySet()) {
                        setUsers.put(userID, (byte)-128);
                    }
                }
            }
        }               
        return itemSummary;
    }    
            
    private String makeSuffix(String dateTime) {
        // Turns "2011-10-09 23:59:59" into "2011-10-09".
        return dateTime.substring(0, TIME_LENGTH);
    }
    
    private String transactionToString(T_ReportTransaction rpt) {
        StringBuilder ss = new StringBuilder();
        ss.append(rpt.agentID).append(SEPARATE);
            // "zing" rows have four fields: agent, userName, refID and amount. All other rows have
            // the eleven fields listed above the path field.
            if (rpt.agentID.equals("zing")) {
               ss.append(rpt.userName).append(SEPARATE).
                       append(rpt.refID).
                       append(SEPARATE).append(rpt.amount);
            } else {
               // txTime is in seconds, and Date needs milliseconds. The cast binds before the
               // multiply, so the product is computed as a long.
               String sd = DateUtil.formatDate(new Date((long)rpt.txTime * 1000), "yyyy-MM-dd HH:mm:ss");
               
               ss.append(rpt.userID).append(SEPARATE).
                       append(rpt.refID).append(SEPARATE).append(rpt.amount).append(SEPARATE).
                       append(rpt.txID).append(SEPARATE).append(sd).append(SEPARATE).
                       append(rpt.itemIDs).append(SEPARATE).append("\"" + rpt.itemNames + "\"" ).append(SEPARATE).
                       append(rpt.itemPrices).append(SEPARATE).append(rpt.itemQuantities).
                       append(SEPARATE).append(rpt.resultCode);
            }
        return ss.toString();
    }
    
    private String summaryToString(T_ReportSummary rpt) {
        StringBuilder ss = new StringBuilder();
        // The date column is the first ten characters of endTime, which matches the date in the
        // file name.
        String sd = rpt.endTime.substring(0, TIME_LENGTH);
        ss.append(rpt.agentID).append(SEPARATE).
                append(sd).append(SEPARATE).
                append(rpt.totalTransaction).append(SEPARATE).
                append(rpt.totalTransactionSuccess).append(SEPARATE).append(rpt.totalTransactionFail).
                append(SEPARATE).append(rpt.totalTransactionTimeOut).append(SEPARATE).
                append(rpt.totalTransactionNetError).append(SEPARATE).append(rpt.totalMoney).
                append(SEPARATE).append(rpt.totalDiffUser);
        return ss.toString();
    }

    
    /**
     * Adds the counters of summary into total.
     * @param summary from
     * @param total
     * @return total
     */
    private T_ReportSummary summary(T_ReportSummary summary, T_ReportSummary total) {
        total.totalTransaction+=summary.totalTransaction;
        total.totalTransactionSuccess+=summary.totalTransactionSuccess;
        total.totalTransactionFail+=summary.totalTransactionFail;
        total.totalMoney += summary.totalMoney;
        total.totalTransactionTimeOut+=summary.totalTransactionTimeOut;
        total.totalTransactionNetError+=summary.totalTransactionNetError;
        return total;
    }
    
    private void writeTransaction(String fileName, List<T_ReportTransaction> trans) {
        // Skips writing when the file exists, so a rerun for the same date keeps the earlier file.
        if (new File(fileName).exists()) {
            log.warn(fileName + " is exists!. writeTransaction stopped.");
            return;
        }
        FileOutputStream fos = null;
        try {            
            fos = new FileOutputStream(fileName, true);
            // The detail file is written in UTF-8. Closing this writer also closes fos, and the
            // second close in finally is harmless.
            Writer out = new OutputStreamWriter(fos, "UTF-8");
            String line;
            for (T_ReportTransaction t_ReportTransaction : trans) {
                line = transactionToString(t_ReportTransaction);
                out.write(line);
                out.write("\n");
            }
            out.close();
        } catch (Exception e) {
            // Only the exception message is logged here.
            log.warn(e.getMessage());
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (Exception e) {
                log.warn(LogUtil.stackTrace(e));
            }
        }
    }
    
    private void writeSummary(String fileName, T_ReportSummary rpt) {
        if (new File(fileName).exists()) {
            log.warn(fileName + " is exists!. writeSummary stopped.");
            return;
        }
        BufferedWriter output = null;
        File file = new File(fileName);        
        try {
            // FileWriter uses the platform's default charset.
            output = new BufferedWriter(new FileWriter(file, true));
            String line = summaryToString(rpt);
            output.write(line);
            output.write("\n");
            output.close();
        } catch (Exception e) {
            log.warn(e.getMessage());
        } finally {
            try {
                if (output != null) {
                    output.close();
                }
            } catch (Exception e) {
                log.warn(LogUtil.stackTrace(e));
            }
        }
    }
    
    private void makeDir(String dic) {
        try {
            new File(dic).mkdirs();                
        } catch (Exception e) {
            log.warn(LogUtil.stackTrace(e));
        }
    }
    
    /**
     * 
     * @param agent
     * @param time
     * @param type write if summary or detail
     * @return 
     */
    private String makeFileName(String agent, String time, String type) {
        // Makes the agent's folder as a side effect, for example
        // <path>/app1/app1_2011-10-09_summary when type is "summary".
        String dic = path + File.separator + agent;
        makeDir(dic);
        String fileName = dic + File.separator + agent + SEPA + this.makeSuffix(time);
        // A null or empty type adds no suffix.
        if (type != null && !"".equals(type)) {
            fileName += SEPA + type;
        }
        return fileName;
    }    
    
    /**
     * For "2011-10-09 10:00", the prefix "2011-10-09" splits into 2011, 10 and 09, and each part
     * passes its length and range check. "2011-1-099" fails because its month part is one
     * character long.
     */
    public static boolean checkValidTime(String time) {
        if (time.length() < TIME_LENGTH) {
            return false;
        }
        String date = time.substring(0, TIME_LENGTH);
        try {
            String[] f = date.split(TIME_SEPA);
            if (f.length != 3) {
                return false;
            }
            if (f[0].length() != 4) {
                return false;
            }
            int i = Integer.parseInt(f[0]);
            if (i < MIN_YEAR || i > MAX_YEAR) {
                return false;
            }
            if (f[1].length() != 2) {
                return false;
            }
            i = Integer.parseInt(f[1]);
            if (i < MIN_MONTH || i > MAX_MONTH) {
                return false;
            }
            if (f[2].length() != 2) {
                return false;
            }
            i = Integer.parseInt(f[2]);
            if (i < MIN_DAY || i > MAX_DAY) {
                return false;
            }
         } catch (Exception ex) { 
             // A non-numeric part raises NumberFormatException, which is logged here and makes the
             // method return false.
             log.warn(LogUtil.stackTrace(ex));
             return false;
         } 
         return true;
    }
    
    public static boolean checkAppExists(String appID) {
        try {
            // Scans the full app list for each call. Any exception makes the method return false,
            // the same result as an app that is not found.
            List<T_AppInfo> lstApp = appServiceHandler.getAllAppInfo();
            Iterator<T_AppInfo> iter = lstApp.iterator();
            while (iter.hasNext()) {
                T_AppInfo app = iter.next();
                if (app.appID.equals(appID)) {
                    return true;
                }
            }
        } catch (Exception e) {
            log.warn(LogUtil.stackTrace(e));
        }
        return false;
    }
        
    
}
