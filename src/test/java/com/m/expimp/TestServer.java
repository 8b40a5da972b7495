package com.m.expimp;

import java.io.File;
import java.io.FileReader;
import java.io.Reader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;

import org.h2.tools.RunScript;
import org.h2.tools.Server;

/**
 * Test helper: the stand-in server (H2's TCP server, in process, on a free 127.0.0.1 port, in a
 * fresh temporary directory) with example/example.sql loaded as SYS/sys into database "exp"
 * through the stand-in driver, so the data dictionary exists before the script fills it.
 */
public class TestServer {
    private Server server;
    private File baseDir;
    private String port;

    public static TestServer start() throws Exception {
        // H2 reads its bind address once; keep the server on loopback only.
        System.setProperty("h2.bindAddress", "127.0.0.1");
        TestServer ts = new TestServer();
        ServerSocket probe = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        ts.port = String.valueOf(probe.getLocalPort());
        probe.close();
        ts.baseDir = Files.createTempDirectory("mexport-db").toFile();
        ts.server = Server.createTcpServer(new String[] { "-tcpPort", ts.port, "-ifNotExists", "-baseDir", ts.baseDir.getPath() }).start();
        Connection conn = ts.connect();
        Reader script = new FileReader("example/example.sql");
        try {
            RunScript.execute(conn, script);
        } finally {
            script.close();
            conn.close();
        }
        return ts;
    }

    public String getIp() {
        return "127.0.0.1";
    }

    public String getPort() {
        return port;
    }

    public String getSid() {
        return "exp";
    }

    /** A connection as SYS through the stand-in driver. */
    public Connection connect() throws Exception {
        Class.forName("com.m.internal.jdbc.MInternalDriver");
        return DriverManager.getConnection("jdbc:internal:thin:@" + getIp() + ":" + port + ":" + getSid(), "SYS", "sys");
    }

    public void stop() {
        server.stop();
        delete(baseDir);
    }

    private static void delete(File f) {
        File[] children = f.listFiles();
        for (int i = 0; children != null && i < children.length; i++)
            delete(children[i]);
        f.delete();
    }
}
