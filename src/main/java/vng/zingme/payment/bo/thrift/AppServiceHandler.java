/*
 * Lists the app IDs stored in table app of the payment database. Each call to getAllAppInfo loads
 * db.properties from the classpath, opens a new connection, and turns each app_id row into a
 * T_AppInfo in result order. The instance holds no state, so the shared instance and new ones
 * behave alike.
 */
package vng.zingme.payment.bo.thrift;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;

import vng.zingme.payment.thrift.T_AppInfo;

/** Reads the apps from table app of the payment database (db.properties). */
public class AppServiceHandler {

    private static final AppServiceHandler mainInstance = new AppServiceHandler();

    /** The shared instance; it connects only when asked for data. */
    public static AppServiceHandler getMainInstance() {
        return mainInstance;
    }

    public List<T_AppInfo> getAllAppInfo() throws Exception {
        List<T_AppInfo> lstApp = new LinkedList<T_AppInfo>();
        Properties db = new Properties();
        db.load(AppServiceHandler.class.getResourceAsStream("/db.properties"));
        Connection conn = DriverManager.getConnection(db.getProperty("url"), db.getProperty("user"), db.getProperty("password"));
        try {
            ResultSet rs = conn.createStatement().executeQuery("SELECT app_id FROM app");
            while (rs.next()) {
                T_AppInfo app = new T_AppInfo();
                app.appID = rs.getString("app_id");
                lstApp.add(app);
            }
        } finally {
            // Runs in finally, so the connection is closed even when the query or a row read
            // throws.
            conn.close();
        }
        return lstApp;
    }
}
