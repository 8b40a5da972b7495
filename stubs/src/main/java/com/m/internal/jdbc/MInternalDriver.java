/*
 * STAND-IN for the server's own JDBC driver (com.m.internal.jdbc.MInternalDriver) and, through it,
 * for the database server itself; neither can be had here. It maps
 * jdbc:internal:thin:@IP:PORT:SID (IPv6 as [addr]) to an H2 TCP server at IP:PORT, database SID,
 * in Oracle mode, passes user and password on (characterset and program_name are ignored), installs
 * the server's data dictionary as H2 views and tables on every connect (Dictionary), and hands back
 * a connection whose SQL-taking methods rewrite the server's dialect to H2 (OracleDialect). Its
 * metadata answers server version 6.0, or the major.minor that -Dinternal.server.version names.
 * Every row a query returns comes from the H2 database.
 */
package com.m.internal.jdbc;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.logging.Logger;

public class MInternalDriver implements Driver {

    private static final String PREFIX = "jdbc:internal:thin:@";

    /** System property naming the major.minor version the stand-in answers, e.g. 4.1 */
    static final String VERSION = "internal.server.version";

    /**
     * H2 settings that make it answer like the server: Oracle syntax, NULLs sorted as the largest
     * values (last when ascending), and INTERVAL, a dictionary column name, not read as a keyword.
     */
    static final String H2_SETTINGS = ";MODE=Oracle;DEFAULT_NULL_ORDERING=HIGH;NON_KEYWORDS=INTERVAL";

    static {
        try {
            DriverManager.registerDriver(new MInternalDriver());
        } catch (SQLException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    public boolean acceptsURL(String url) {
        return url != null && url.startsWith(PREFIX);
    }

    /** jdbc:internal:thin:@IP:PORT:SID -> jdbc:h2:tcp://IP:PORT/SID;MODE=Oracle;... */
    static String toH2Url(String url) throws SQLException {
        String rest = url.substring(PREFIX.length());
        String host;
        if (rest.startsWith("[")) {
            int end = rest.indexOf(']');
            if (end < 0)
                throw new SQLException("Invalid URL: " + url);
            host = rest.substring(0, end + 1);
            rest = rest.substring(end + 1);
            if (!rest.startsWith(":"))
                throw new SQLException("Invalid URL: " + url);
            rest = rest.substring(1);
        } else {
            int c = rest.indexOf(':');
            if (c < 0)
                throw new SQLException("Invalid URL: " + url);
            host = rest.substring(0, c);
            rest = rest.substring(c + 1);
        }
        int c = rest.indexOf(':');
        if (c < 0)
            throw new SQLException("Invalid URL: " + url);
        return "jdbc:h2:tcp://" + host + ":" + rest.substring(0, c) + "/" + rest.substring(c + 1) + H2_SETTINGS;
    }

    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url))
            return null;
        Properties h2 = new Properties();
        if (info != null) {
            if (info.getProperty("user") != null)
                h2.setProperty("user", info.getProperty("user"));
            if (info.getProperty("password") != null)
                h2.setProperty("password", info.getProperty("password"));
        }
        // H2's own error (wrong password, no server) goes back to the caller unchanged.
        Connection conn = new org.h2.Driver().connect(toH2Url(url), h2);
        Dictionary.install(conn);
        return (Connection) wrap(conn, Connection.class);
    }

    /** The server version answered: major.minor of the system property VERSION, else 6.0. */
    static String version() {
        return System.getProperty(VERSION, "6.0");
    }

    static Object wrap(Object target, Class type) {
        return wrap(target, type, null);
    }

    static Object wrap(Object target, Class type, List binds) {
        return Proxy.newProxyInstance(MInternalDriver.class.getClassLoader(), new Class[] { type }, new Handler(target, binds));
    }

    /**
     * Forwards every call; rewrites the SQL argument of the methods that take one, and wraps the
     * objects whose methods take SQL (statements) or answer the version (metadata).
     */
    static class Handler implements InvocationHandler {
        private final Object target;

        /** of a statement whose SQL was rewritten: the caller's number of each bind, by its new number */
        private final List binds;

        Handler(Object target, List binds) {
            this.target = target;
            this.binds = binds;
        }

        public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
            String name = m.getName();
            if (binds != null && name.startsWith("set") && args != null && args.length >= 2 && m.getParameterTypes()[0] == int.class) {
                // the value goes to every bind that took the number of the caller's one
                Object number = args[0];
                for (int i = 0; i < binds.size(); i++) {
                    if (binds.get(i).equals(number)) {
                        args[0] = Integer.valueOf(i + 1);
                        call(m, args);
                    }
                }
                return null;
            }
            if (name.equals("getDatabaseMajorVersion"))
                return Integer.valueOf(version().substring(0, version().indexOf('.')));
            if (name.equals("getDatabaseMinorVersion"))
                return Integer.valueOf(version().substring(version().indexOf('.') + 1));
            if (name.equals("getDatabaseProductVersion"))
                return version();
            if (name.equals("unwrap") && args[0] == Connection.class && target instanceof Connection)
                return proxy;
            List order = new ArrayList();
            if (args != null && args.length > 0 && args[0] instanceof String
                    && (name.equals("prepareStatement") || name.equals("prepareCall") || name.startsWith("execute")
                            || name.equals("addBatch") || name.equals("nativeSQL")))
                args[0] = OracleDialect.renumberBinds(OracleDialect.rewrite((String) args[0], proxyConnection(proxy)), order);
            // prepareStatement(sql, int) is also called with a result set concurrency as the int;
            // anything but a generated-keys flag means a plain prepareStatement(sql).
            if (name.equals("prepareStatement") && args.length == 2 && m.getParameterTypes()[1] == int.class) {
                int keys = ((Integer) args[1]).intValue();
                if (keys != Statement.RETURN_GENERATED_KEYS && keys != Statement.NO_GENERATED_KEYS) {
                    m = Connection.class.getMethod("prepareStatement", new Class[] { String.class });
                    args = new Object[] { args[0] };
                }
            }
            Object result = call(m, args);
            if (result instanceof CallableStatement)
                return wrap(result, CallableStatement.class, order.isEmpty() ? null : order);
            if (result instanceof PreparedStatement)
                return wrap(result, PreparedStatement.class, order.isEmpty() ? null : order);
            if (result instanceof Statement)
                return wrap(result, Statement.class);
            if (result instanceof DatabaseMetaData)
                return wrap(result, DatabaseMetaData.class);
            return result;
        }

        private Object call(Method m, Object[] args) throws Throwable {
            try {
                return m.invoke(target, args);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
        }

        /** The H2 connection the partition rewrite reads the dictionary through. */
        private Connection proxyConnection(Object proxy) throws SQLException {
            if (target instanceof Connection)
                return (Connection) target;
            return ((Statement) target).getConnection();
        }
    }

    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        return new DriverPropertyInfo[0];
    }

    public int getMajorVersion() {
        return 6;
    }

    public int getMinorVersion() {
        return 0;
    }

    public boolean jdbcCompliant() {
        return false;
    }

    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }
}
