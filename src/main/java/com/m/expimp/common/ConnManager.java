package com.m.expimp.common;

import com.m.msl.logger.MLogger;

import java.sql.Connection;

/**
 * The export's connections: one main connection for the dictionary and one connection for each
 * row writer (THREAD_CNT), all opened through Connect.
 */
public class ConnManager {
    private ParamManager param;
    private Connection mainConn;
    private Connection[] tableConn = new Connection[0];

    public ConnManager(ParamManager param) {
        this.param = param;
    }

    public void connect() throws Exception {
        mainConn = open();
        Connection[] conns = new Connection[param.getThreadCnt()];
        // stored as they open, so that close() also ends the ones opened before a failure
        tableConn = conns;
        for (int i = 0; i < conns.length; i++)
            conns[i] = open();
    }

    private Connection open() throws Exception {
        Connect connect = new Connect(param.getValue("USERNAME"), param.getValue("PASSWORD"), param.getValue("IP"), param.getValue("PORT"), param.getValue("SID"), null, "mexport");
        connect.dbConn();
        return connect.getConnection();
    }

    public Connection getMainConn() {
        return mainConn;
    }

    public Connection[] getTableConn() {
        return tableConn;
    }

    public void close() {
        close(mainConn);
        mainConn = null;
        for (int i = 0; i < tableConn.length; i++)
            close(tableConn[i]);
        tableConn = new Connection[0];
    }

    private static void close(Connection conn) {
        if (conn == null)
            return;
        try {
            conn.close();
        } catch (Exception e) {
            MLogger.ERROR(e);
        }
    }
}
