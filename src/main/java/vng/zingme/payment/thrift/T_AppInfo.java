/*
 * Holds one app's ID, as read from table app.
 */
package vng.zingme.payment.thrift;

public class T_AppInfo {
    public String appID;
}
