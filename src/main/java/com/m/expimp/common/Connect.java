/*
 * Holds the settings for one database connection and opens it on request. dbConn loads the fixed
 * driver class, puts only the non-null credentials and options into a Properties object, and
 * connects with the URL from getConnString. The connection is kept in conn, so getConnection and
 * setAutoCommit depend on dbConn having succeeded first.
 */
package com.m.expimp.common;

import com.m.msl.logger.MLogger;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

public class Connect {
    class ConnectionMonitor implements Runnable {
        private int timeOut = 60;

        public ConnectionMonitor(int interval) {
            timeOut = interval;
        }

        public void run() {

        }
    }

    private String name = null;
    private String pwd = null;
    private String ip = null;
    private String port = null;
    private String host = null;
    private String charSet = null;
    private String applicationName = null;

    private String connDriver;

    /**
     * Stays null until dbConn returns normally; if DriverManager throws, it keeps its previous
     * value.
     */
    private Connection conn;

    public Connect(String name, String pwd, String ip, String port, String host, String charSet) {
        this(name, pwd, ip, port, host, charSet, null);
    }

    public Connect(String name, String pwd, String ip, String port, String host, String charSet, String applicationName) {
        this.name = name;
        this.pwd = pwd;
        this.ip = ip;
        this.port = port;
        this.host = host;
        this.charSet = charSet;
        // Fixed driver class name, returned by getClassString for Class.forName in dbConn.
        connDriver = "com.m.internal.jdbc.MInternalDriver";
        this.applicationName = applicationName;
    }

    /**
     * Loading the driver class lets DriverManager find a driver for the URL. A null field leaves
     * its property unset, so the driver's own default applies.
     */
    public void dbConn() throws Exception {
        Class.forName(getClassString());
        Properties connAttr = new Properties();

        if (name != null)
            connAttr.setProperty("user", name);

        if (pwd != null)
            connAttr.setProperty("password", pwd);

        if (charSet != null)
            connAttr.setProperty("characterset", charSet);

        if (applicationName != null)
            connAttr.setProperty("program_name", applicationName);

        MLogger.INFO("Connect DB: " + getConnString());

        conn = DriverManager.getConnection(getConnString(), connAttr);
    }

    public void setAutoCommit(boolean autoCommit) throws SQLException {
        conn.setAutoCommit(autoCommit);
    }

    public String getClassString() {
        return connDriver;
    }

    /**
     * For example ip "::1", port "8629" and host "db1" give "jdbc:internal:thin:@[::1]:8629:db1".
     * An address that already contains "[" is used as given, and ip must not be null.
     */
    public String getConnString() {
        // IPv6 addresses are wrapped in brackets
        if (ip.contains(":") && !ip.contains("["))
            return "jdbc:internal" + ":thin:@" + "[" + ip + "]" + ":" + port + ":" + host;
        else
            return "jdbc:internal" + ":thin:@" + ip + ":" + port + ":" + host;
    }

    public Connection getConnection() {
        return conn;
    }

    public String getHostName() {
        return host;
    }
}
