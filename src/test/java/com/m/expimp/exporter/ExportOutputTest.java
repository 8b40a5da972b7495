/*
 * Runs whole exports through ExportMain against one TestServer shared by the class, then checks
 * what was written: DDL and INSERT lines in the data file, the separate script file and the log,
 * row filtering by a query, equal rows for different thread counts, the entries of ZIP and
 * gzip-tar archives, and a row writer whose connection fails. Each export goes through export,
 * which puts the connection and FILE arguments first and the test's own after them. Expected row
 * counts come from COUNT(*) queries on a fresh connection, so they follow whatever the example
 * data holds.
 */
package com.m.expimp.exporter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ice.tar.TarEntry;
import com.ice.tar.TarInputStream;
import com.m.expimp.ExportMain;
import com.m.expimp.TestServer;
import com.m.expimp.common.FileManager;
import com.m.expimp.common.ParamManager;
import com.m.expimp.exporter.v6.ExportRows6;
import com.m.toolcom.dbobject.Table;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class ExportOutputTest {
    private static TestServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = TestServer.start();
    }

    @AfterClass
    public static void stopServer() {
        // JUnit 4 still runs this when startServer threw before assigning, hence the null check.
        if (server != null)
            server.stop();
    }

    /**
     * Returns the data file; files the export derives from it, such as the script at path +
     * ".sql", are found by the caller from this path.
     */
    private static File export(String... extra) throws Exception {
        File file = File.createTempFile("mexport", ".dat");
        file.deleteOnExit();
        List args = new ArrayList();
        Collections.addAll(args, "IP=" + server.getIp(), "PORT=" + server.getPort(), "SID=" + server.getSid(), "USERNAME=SYS", "PASSWORD=sys",
            "FILE=" + file.getPath());
        Collections.addAll(args, extra);
        ExportMain.export((String[]) args.toArray(new String[0]));
        return file;
    }

    private static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), "UTF-8");
    }

    /**
     * The result of next() is not checked, so the SQL must return a row; each COUNT(*) query does.
     * The connection is closed in finally even when the query fails.
     */
    private static int count(String sql) throws Exception {
        Connection c = server.connect();
        try {
            ResultSet rs = c.createStatement().executeQuery(sql);
            rs.next();
            return rs.getInt(1);
        } finally {
            c.close();
        }
    }

    /** the INSERT lines of a text, sorted */
    private static List inserts(String text, String table) {
        List list = new ArrayList();
        // A line counts only if a space follows the table name, so the name must match in full.
        // Sorting makes the result independent of write order, which lets lists from two exports
        // be compared with equals.
        String[] lines = text.split("\n");
        for (int i = 0; i < lines.length; i++)
            if (lines[i].startsWith("INSERT INTO " + table + " "))
                list.add(lines[i]);
        Collections.sort(list);
        return list;
    }

    @Test
    public void rowsAndDdlInFile() throws Exception {
        File log = File.createTempFile("mexport", ".log");
        log.deleteOnExit();
        // SCRIPT=Y makes the export also write the DDL alone to file.sql, checked below.
        File file = export("TABLE=USER1.DEPT,USER1.EMP", "LOG=" + log.getPath(), "SCRIPT=Y");
        String text = read(file);

        assertTrue(text, text.contains("CREATE TABLE \"USER1\".\"DEPT\""));
        // Statements end with a line holding only "/".
        assertTrue(text, text.contains("\n/\n"));
        // indexes are written without owner, after the statement that sets their schema
        int schema = text.indexOf("ALTER SESSION SET CURRENT_SCHEMA = \"USER1\"\n/\n");
        // indexOf gives -1 when the index is missing, so the check fails then too; schema > 0 also
        // demands that something comes before the schema statement.
        assertTrue(text, schema > 0 && schema < text.indexOf(" ON \"DEPT\""));
        // One INSERT line per table row.
        assertEquals(count("select count(*) from USER1.DEPT"), inserts(text, "\"USER1\".\"DEPT\"").size());
        assertEquals(count("select count(*) from USER1.EMP"), inserts(text, "\"USER1\".\"EMP\"").size());

        File script = new File(file.getPath() + ".sql");
        script.deleteOnExit();
        assertTrue(read(script).contains("CREATE TABLE \"USER1\".\"DEPT\""));
        assertFalse(read(script).contains("INSERT INTO"));
        assertTrue(read(log).contains("Rows exported from \"USER1\".\"DEPT\""));
    }

    @Test
    public void queryFiltersRows() throws Exception {
        // The double quotes stay part of the QUERY value.
        String text = read(export("TABLE=USER1.EMP", "QUERY=\"WHERE ID > 1\""));
        int all = count("select count(*) from USER1.EMP");
        int some = count("select count(*) from USER1.EMP where ID > 1");
        // Without rows on both sides, a filter that kept all or none could still pass.
        assertTrue("the example has rows on both sides of the filter", some > 0 && some < all);
        assertEquals(some, inserts(text, "\"USER1\".\"EMP\"").size());
    }

    @Test
    public void threadCountGivesSameRows() throws Exception {
        String one = read(export("TABLE=USER1.DEPT,USER1.EMP,USER2.ORDERS", "THREAD_CNT=1"));
        String three = read(export("TABLE=USER1.DEPT,USER1.EMP,USER2.ORDERS", "THREAD_CNT=3"));
        String[] tables = { "\"USER1\".\"DEPT\"", "\"USER1\".\"EMP\"", "\"USER2\".\"ORDERS\"" };
        for (int i = 0; i < tables.length; i++) {
            // Guards against two empty lists comparing equal.
            assertFalse(inserts(one, tables[i]).isEmpty());
            assertEquals(inserts(one, tables[i]), inserts(three, tables[i]));
        }
        // the rows of a table stay one block of lines
        String[] lines = three.split("\n");
        // If no other line falls between the first and last DEPT line, the span equals the count:
        // DEPT lines at 10, 11, 12 give 3 and 3, but lines at 10, 12, 13 around a foreign line at
        // 11 give a span of 4 against a count of 3.
        int first = -1, last = -1, n = 0;
        for (int i = 0; i < lines.length; i++) {
            if (lines[i].startsWith("INSERT INTO \"USER1\".\"DEPT\" ")) {
                first = first < 0 ? i : first;
                last = i;
                n++;
            }
        }
        assertEquals(n, last - first + 1);
    }

    private static TreeMap zipEntries(File file) throws Exception {
        // TreeMap keys come back in name order, which is the order of names in zipAndTarEntries.
        TreeMap map = new TreeMap();
        ZipInputStream in = new ZipInputStream(new FileInputStream(file));
        ZipEntry e;
        while ((e = in.getNextEntry()) != null)
            map.put(e.getName(), readAll(in));
        in.close();
        return map;
    }

    private static TreeMap tarEntries(File file) throws Exception {
        TreeMap map = new TreeMap();
        TarInputStream in = new TarInputStream(new GZIPInputStream(new FileInputStream(file)));
        TarEntry e;
        while ((e = in.getNextEntry()) != null)
            map.put(e.getName(), readAll(in));
        in.close();
        return map;
    }

    private static String readAll(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The loop stops when read returns -1 at the end of the current entry; 0 cannot come back
        // since the buffer is not empty.
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0)
            out.write(buf, 0, n);
        return out.toString("UTF-8");
    }

    @Test
    public void zipAndTarEntries() throws Exception {
        // Expected names in sorted order: the DDL alone, DEPT as one entry and EMP as one entry
        // per partition.
        String[] names = { "DDL.sql", "USER1.DEPT.sql", "USER1.EMP.P1.sql", "USER1.EMP.P2.sql" };
        // ZIP with two threads, tar with the default thread count; the last check demands both
        // hold the same names and texts.
        TreeMap zip = zipEntries(export("TABLE=USER1.DEPT,USER1.EMP", "COMPRESS=Y", "PACK_TYPE=ZIP", "THREAD_CNT=2"));
        TreeMap tar = tarEntries(export("TABLE=USER1.DEPT,USER1.EMP", "COMPRESS=Y", "PACK_TYPE=TAR"));
        TreeMap[] archives = { zip, tar };
        for (int i = 0; i < archives.length; i++) {
            assertEquals(java.util.Arrays.asList(names), new ArrayList(archives[i].keySet()));
            String ddl = (String) archives[i].get("DDL.sql");
            assertTrue(ddl, ddl.contains("CREATE TABLE \"USER1\".\"EMP\"") && !ddl.contains("INSERT"));
            assertEquals(count("select count(*) from USER1.DEPT"), inserts((String) archives[i].get("USER1.DEPT.sql"), "\"USER1\".\"DEPT\"").size());
        }
        assertEquals(zip, tar);

        // no rows: the archive is made at the end and holds the DDL alone
        TreeMap ddlOnly = zipEntries(export("TABLE=USER1.DEPT", "COMPRESS=Y", "ROWS=N"));
        assertEquals(Collections.singleton("DDL.sql"), ddlOnly.keySet());
    }

    @Test
    public void failingWriterFreesItsSlot() throws Exception {
        // Every call on this connection throws, so the writer fails on its first use of it.
        Connection broken = (Connection) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { Connection.class }, new InvocationHandler() {
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                throw new SQLException("connection lost");
            }
        });
        File file = File.createTempFile("mexport", ".dat");
        file.deleteOnExit();
        ParamManager p = new ParamManager();
        p.setValue("FILE", file.getPath());
        FileManager fm = new FileManager(p);

        // The array is both the flag handed to ExportRows6 and the monitor waited on; the writer
        // is expected to set it false. Waiting 1000 ms at a time rechecks the flag even without a
        // notify, and the loop gives up after 10 seconds.
        final boolean[] active = { true };
        new Thread(new ExportRows6(broken, new Table("\"USER1\"", "\"DEPT\"", 1), active, 0, null, fm, p)).start();
        long end = System.currentTimeMillis() + 10000;
        synchronized (active) {
            while (active[0] && System.currentTimeMillis() < end)
                active.wait(1000);
        }
        // Exactly one row error is expected for the one failed table.
        fm.close();
        assertFalse("slot freed", active[0]);
        assertEquals(1, fm.getRowErrors());
    }
}
