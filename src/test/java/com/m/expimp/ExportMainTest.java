/*
 * Tests ExportMain from the outside. The options test compares what main prints for each option
 * flag, captured through run. The versionTable test checks the mapping from major and minor
 * version to a server code, and from that code to a query set and a user-mode class. The
 * wrongPassword test starts the exporter in a separate JVM against a local test server and expects
 * exit status 1 together with the driver's own error text.
 */
package com.m.expimp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.m.expimp.common.ConnManager;
import com.m.expimp.common.ParamManager;
import com.m.expimp.exporter.ExportInfo;
import com.m.expimp.exporter.v3.ExportQuery3;
import com.m.expimp.exporter.v3.ModeUser3;
import com.m.expimp.exporter.v4.ExportQuery4;
import com.m.expimp.exporter.v4.ModeUser4;
import com.m.expimp.exporter.v4sp1.ExportQuery4SP1;
import com.m.expimp.exporter.v5.ExportQuery5;
import com.m.expimp.exporter.v5sp1.ExportQuery5SP1;
import com.m.expimp.exporter.v5sp1.ModeUser5SP1;
import com.m.expimp.exporter.v6.ExportQuery6;
import com.m.expimp.exporter.v6.ModeUser6;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.sql.DriverManager;
import java.util.Properties;

import org.junit.Test;

public class ExportMainTest {

    /**
     * Swaps System.out for an in-memory buffer so that main's output can be compared as a string.
     * The finally block restores the original stream even when main throws; otherwise later tests
     * would print into this buffer.
     */
    private static String run(String[] args) {
        PrintStream old = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        try {
            ExportMain.main(args);
        } finally {
            System.setOut(old);
        }
        return out.toString();
    }

    @Test
    public void options() {
        String banner = "mexport " + ProductConstants.VERSION;
        String help = run(new String[] { "-h" });
        assertTrue(help, help.startsWith(banner));
        assertTrue(help, help.contains("Usage : mexport [options]"));
        assertTrue(help, help.contains("CFGFILE"));
        // Running with no arguments must print exactly the same text as -h.
        assertEquals(help, run(new String[0]));

        // The trim removes the trailing line break, so the whole output must be exactly the
        // version line.
        assertEquals("mexport version " + ProductConstants.VERSION, run(new String[] { "--version" }).trim());

        // The -p flag prints the banner and the patch list but no usage text.
        String patch = run(new String[] { "-p" });
        assertTrue(patch, patch.startsWith(banner));
        assertTrue(patch, patch.contains("Patch files ("));
        assertTrue(patch, !patch.contains("Usage"));
    }

    @Test
    public void versionTable() {
        // Each row is major, minor and the expected code. For example, 5.1 gives 7, and 7.2 gives
        // 8, the same code as 6.0.
        int[][] v = { { 3, 2, 3 }, { 4, 0, 4 }, { 4, 1, 5 }, { 5, 0, 6 }, { 5, 1, 7 }, { 6, 0, 8 }, { 7, 2, 8 } };
        for (int i = 0; i < v.length; i++)
            assertEquals(v[i][2], ExportMain.toServerVer(v[i][0], v[i][1]));

        // Both arrays are indexed by code minus 3, so code 3 maps to index 0. Codes 5 to 7 each
        // have their own query set but share ModeUser5SP1, which falls back to ModeUser4's
        // index-column and constraint reading when the query set is not an ExportQuery5.
        Class[] queries = { ExportQuery3.class, ExportQuery4.class, ExportQuery4SP1.class, ExportQuery5.class, ExportQuery5SP1.class, ExportQuery6.class };
        Class[] users = { ModeUser3.class, ModeUser4.class, ModeUser5SP1.class, ModeUser5SP1.class, ModeUser5SP1.class, ModeUser6.class };
        ParamManager p = new ParamManager();
        for (int code = 3; code <= 8; code++) {
            assertEquals(queries[code - 3], ExportMain.makeQuery(code).getClass());
            // Only the class of the returned object is compared. Each call gets a fresh query set
            // from makeQuery.
            assertEquals(users[code - 3], ExportMain.makeModeUser(code, new ExportInfo(null, p), new ConnManager(p), ExportMain.makeQuery(code)).getClass());
        }
    }

    /** the jar's start as a process: the server's error on the console and exit status 1 */
    @Test
    public void wrongPassword() throws Exception {
        // The server is stopped in the finally block so that its port and temporary directory are
        // released even when an assertion fails.
        TestServer server = TestServer.start();
        try {
            Properties props = new Properties();
            props.setProperty("user", "SYS");
            props.setProperty("password", "wrong");
            String expected = null;
            Class.forName("com.m.internal.jdbc.MInternalDriver");
            // Connecting directly with the wrong password captures the driver's error message. The
            // exporter must later print this same text after "Export failed: ".
            try {
                DriverManager.getConnection("jdbc:internal:thin:@" + server.getIp() + ":" + server.getPort() + ":" + server.getSid(), props).close();
            } catch (Exception e) {
                expected = e.getMessage();
            }
            assertTrue("the server refuses a wrong password", expected != null);

            File file = File.createTempFile("mexport", ".dat");
            file.deleteOnExit();
            // The child JVM uses this JVM's java home and class path, so it runs the classes under
            // test.
            ProcessBuilder pb = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp", System.getProperty("java.class.path"),
                "com.m.expimp.ExportMain", "IP=" + server.getIp(), "PORT=" + server.getPort(), "SID=" + server.getSid(), "USERNAME=SYS", "PASSWORD=wrong",
                "TABLE=USER1.DEPT", "FILE=" + file.getPath());
            // Merging stderr into stdout leaves one stream to drain. An unread error pipe could
            // otherwise fill up and block the child.
            pb.redirectErrorStream(true);
            Process proc = pb.start();
            InputStream in = proc.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            // The loop reads all output before waitFor, and ends when read returns -1 at end of
            // stream.
            while ((n = in.read(buf)) > 0)
                out.write(buf, 0, n);
            // The captured output is the assertion message, so a failure shows what the exporter
            // printed.
            assertEquals(out.toString(), 1, proc.waitFor());
            assertTrue(out.toString(), out.toString().contains("Export failed: " + expected));
        } finally {
            server.stop();
        }
    }
}
