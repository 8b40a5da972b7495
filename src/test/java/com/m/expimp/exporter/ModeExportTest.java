/*
 * Runs table-mode and user-mode exports through ExportMain and checks the DDL text and the INSERT
 * rows they write. startServer first adds objects and dictionary rows that particular checks need:
 * source lines stored out of order, a type of one name in two users, a column grant, an index on a
 * DR$ table, partition tablespaces, a LOCAL partitioned index and an external table. export splits
 * the output into DDL text and sorted INSERT lines, statement cuts out the one "/"-ended statement
 * around a text, and rowsOf counts the rows of one table. Errors for a missing partition, table or
 * user are checked by message. olderVersions sets the version system property and clears it in
 * finally.
 */
package com.m.expimp.exporter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.m.expimp.ExportMain;
import com.m.expimp.TestServer;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Table mode and user mode through the program's own start, against the stand-in server loaded
 * with example/example.sql.
 */
public class ModeExportTest {
    private static TestServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // The additions run once for the class, so every test sees them.
        server = TestServer.start();
        // a second object in the source table, so that the grouping of source lines has a boundary,
        // its lines stored out of line order
        Connection c = server.connect();
        try {
            c.createStatement().execute("INSERT INTO SYS.ALL_SOURCE VALUES ('USER2', 'ORDER_CNT', 'FUNCTION', 2, 'BEGIN RETURN 0; END;' || CHAR(10))");
            c.createStatement().execute("INSERT INTO SYS.ALL_SOURCE VALUES ('USER2', 'ORDER_CNT', 'FUNCTION', 1, 'FUNCTION ORDER_CNT RETURN NUMBER IS' || CHAR(10))");
            // a type of the same name in each user
            c.createStatement().execute("INSERT INTO SYS.ALL_SOURCE VALUES ('USER1', 'T_ADDR', 'TYPE', 1, 'TYPE T_ADDR AS OBJECT (CITY VARCHAR2(30));')");
            // userMode expects each T_ADDR under its own owner.
            c.createStatement().execute("INSERT INTO SYS.ALL_SOURCE VALUES ('USER2', 'T_ADDR', 'TYPE', 1, 'TYPE T_ADDR AS OBJECT (ZIP VARCHAR2(10));')");
            // a column grant, and an index on a text index's internal table
            c.createStatement().execute("INSERT INTO SYS.ALL_COL_PRIVS VALUES ('USER1', 'USER2', 'USER1', 'DEPT', 'DNAME', 'UPDATE', 'NO')");
            // userMode with CONSTRAINT=N expects TXT_TOKEN_IX left out while the other indexes
            // stay.
            c.createStatement().execute("CREATE TABLE USER1.\"DR$TXT$I\" (TOKEN VARCHAR2(64))");
            c.createStatement().execute("CREATE INDEX USER1.TXT_TOKEN_IX ON USER1.\"DR$TXT$I\" (TOKEN)");
            // H2 has no tablespaces; the partitions of USER1.EMP get one to remap
            c.createStatement().execute("UPDATE SYS.ALL_TBL_PARTITIONS SET TABLESPACE_NAME = 'USERS' WHERE TABLE_NAME = 'EMP'");
            // a LOCAL partitioned index on USER1.EMP, and an external table with a column default
            c.createStatement().execute("INSERT INTO SYS.ALL_PART_INDEXES (OWNER, INDEX_NAME, TABLE_NAME, PARTITIONING_TYPE, LOCALITY) VALUES ('USER1', 'EMP_NAME_IX', 'EMP', 'RANGE', 'LOCAL')");
            // Positions 1, 2, 3 against names P1, P2, P10: name order would put P10 before P2, so
            // selectedPartition can tell which order is used.
            c.createStatement().execute("INSERT INTO SYS.ALL_IDX_PARTITIONS (OWNER, INDEX_NAME, PARTITION_NAME, PARTITION_NO, TABLESPACE_NAME) VALUES ('USER1', 'EMP_NAME_IX', 'P1', 1, 'USERS'), ('USER1', 'EMP_NAME_IX', 'P2', 2, 'USERS'), ('USER1', 'EMP_NAME_IX', 'P10', 3, 'USERS')");
            // tableMode checks the DEFAULT 'none' and the external organization built from the
            // directory and location rows below.
            c.createStatement().execute("CREATE TABLE USER1.EMP_EXT (ID NUMBER(6), NAME VARCHAR2(50) DEFAULT 'none')");
            c.createStatement().execute("INSERT INTO SYS.ALL_DIRECTORIES VALUES ('SYS', 'EXT_DIR', '/data/ext')");
            // The doubled quotes put a quoted comma into the access parameters.
            c.createStatement().execute("INSERT INTO SYS.ALL_EXTERNAL_TABLES VALUES ('USER1', 'EMP_EXT', 'EXT_DIR', 'FIELDS TERMINATED BY '',''')");
            c.createStatement().execute("INSERT INTO SYS.ALL_EXTERNAL_LOCATIONS VALUES ('USER1', 'EMP_EXT', 'emp.csv', 'EXT_DIR')");
        } finally {
            c.close();
        }
    }

    @AfterClass
    public static void stopServer() {
        // JUnit 4 still runs this when startServer threw before assigning, hence the null check.
        if (server != null)
            server.stop();
    }

    /** runs one export through ExportMain and returns the statements of the file, without the rows */
    private static String export(List rows, String... extra) throws Exception {
        // With rows null the INSERT lines are dropped; otherwise they are added to the caller's
        // list and the whole list is sorted, earlier content included.
        File file = File.createTempFile("mexport", ".dat");
        file.deleteOnExit();
        List args = new ArrayList();
        Collections.addAll(args, "IP=" + server.getIp(), "PORT=" + server.getPort(), "SID=" + server.getSid(), "USERNAME=SYS", "PASSWORD=sys",
            "FILE=" + file.getPath());
        Collections.addAll(args, extra);
        ExportMain.export((String[]) args.toArray(new String[0]));

        StringBuffer ddl = new StringBuffer();
        // Splitting drops trailing empty lines, so each line kept is rejoined with one newline.
        String[] lines = new String(Files.readAllBytes(file.toPath()), "UTF-8").split("\n");
        for (int i = 0; i < lines.length; i++) {
            if (lines[i].startsWith("INSERT INTO ")) {
                if (rows != null)
                    rows.add(lines[i]);
            } else {
                ddl.append(lines[i]).append('\n');
            }
        }
        if (rows != null)
            Collections.sort(rows);
        return ddl.toString();
    }

    /** the one statement (text up to its "/" line) that holds the given text */
    private static String statement(String ddl, String part) {
        // Example: in "A\n/\nB x\n/\n" with part "x", at is 6, the "\n/\n" before it starts at 1
        // and the one after at 7, giving "B x". Only the first occurrence of part is used; with no
        // "/" line before or after, the text runs from the start or to the end.
        int at = ddl.indexOf(part);
        assertTrue(part + " in\n" + ddl, at >= 0);
        int start = ddl.lastIndexOf("\n/\n", at);
        int end = ddl.indexOf("\n/\n", at);
        return ddl.substring(start < 0 ? 0 : start + 3, end < 0 ? ddl.length() : end);
    }

    /**
     * The table name must be followed by a space, as in ExportOutputTest.inserts.
     */
    private static int rowsOf(List rows, String table) {
        int n = 0;
        for (int i = 0; i < rows.size(); i++)
            if (((String) rows.get(i)).startsWith("INSERT INTO " + table + " "))
                n++;
        return n;
    }

    @Test
    public void tableMode() throws Exception {
        List rows = new ArrayList();
        // STATISTICS=Y adds the DBMS_STATS block checked below.
        String ddl = export(rows, "TABLE=USER1.DEPT,USER2.ORDERS,USER1.EMP_EXT", "STATISTICS=Y");

        String dept = statement(ddl, "CREATE TABLE \"USER1\".\"DEPT\"");
        // NOT NULL only where the column has it
        assertTrue(dept, dept.contains("\"DEPT_ID\" NUMBER(4) NOT NULL,") && dept.contains("\"LOC\" VARCHAR2(40 CHAR)\n)"));
        String ext = statement(ddl, "CREATE TABLE \"USER1\".\"EMP_EXT\"");
        assertTrue(ext, ext.contains("DEFAULT 'none'") && ext.contains("ORGANIZATION EXTERNAL (DEFAULT DIRECTORY EXT_DIR"));
        assertTrue(ddl, ddl.contains("CREATE OR REPLACE DIRECTORY EXT_DIR AS '/data/ext'"));
        assertTrue(ddl, statement(ddl, "CONSTRAINT \"DEPT_ID_CK\"").contains("CHECK (\"DEPT_ID\" > "));
        assertTrue(ddl, ddl.contains("CREATE TABLE \"USER2\".\"ORDERS\""));
        assertTrue(ddl, ddl.contains("Department name"));
        String pk = statement(ddl, "CONSTRAINT \"DEPT_PK\"");
        assertTrue(pk, pk.contains("PRIMARY KEY") && pk.contains("\"DEPT_ID\"") && pk.contains("USING INDEX"));
        assertTrue(ddl, statement(ddl, "CONSTRAINT \"DEPT_NAME_UK\"").contains("UNIQUE (\"DNAME\")"));

        // the foreign key names the key it refers to and that key's columns
        String fk = statement(ddl, "\"ORDERS_DEPT_FK\"");
        assertTrue(fk, fk.contains("REFERENCES \"USER1\".\"DEPT\"") && fk.contains("ON DELETE CASCADE"));
        // Searching after REFERENCES checks the referenced column list, not the key's own column.
        assertTrue(fk, fk.indexOf("\"DEPT_ID\"", fk.indexOf("REFERENCES")) > 0);

        String stats = statement(ddl, "DBMS_STATS.SET_TABLE_STATS(ownname => 'USER2', tabname => 'ORDERS'");
        // Statistics are written as a BEGIN block that sets numrows.
        assertTrue(stats, stats.startsWith("BEGIN") && stats.contains("numrows =>"));

        // EMP_EXT rows are not counted; the example gives DEPT 3 rows and ORDERS 2.
        assertEquals(3, rowsOf(rows, "\"USER1\".\"DEPT\""));
        assertEquals(2, rowsOf(rows, "\"USER2\".\"ORDERS\""));
    }

    @Test
    public void selectedPartition() throws Exception {
        List rows = new ArrayList();
        // Only P2 is selected, yet the DDL is of the whole table with every partition and the LOB.
        String ddl = export(rows, "TABLE=USER1.EMP:P2");

        String emp = statement(ddl, "CREATE TABLE \"USER1\".\"EMP\"");
        assertTrue(emp, emp.contains("PARTITION BY RANGE (\"ID\")") && emp.contains("PARTITION \"P1\" VALUES LESS THAN (100)")
            && emp.contains("PARTITION \"P2\"") && emp.contains("LOB (\"NOTE\") STORE AS \"EMP_NOTE_LOB\""));
        String ix = statement(ddl, "\"EMP_NAME_IX\"");
        // partitions in position order, not name order
        assertTrue(ix, ix.contains("(\"NAME\" ASC) ") && ix.contains("LOCAL (\n  PARTITION P1 TABLESPACE USERS,\n  PARTITION P2 TABLESPACE USERS,\n  PARTITION P10"));
        assertTrue(ddl, statement(ddl, "GRANT SELECT").contains("\"USER2\""));
        // only the rows of P2 (ID >= 100)
        assertEquals(1, rows.size());
        assertTrue(rows.toString(), ((String) rows.get(0)).contains("(150, "));

        try {
            export(null, "TABLE=USER1.EMP:P9");
            fail("a partition that does not exist");
        } catch (Exception e) {
            // The table is quoted, the partition name is not.
            assertEquals(Messages.get("AbstractModeTable.0") + "\"USER1\".\"EMP\":P9", e.getMessage());
        }
        try {
            export(null, "TABLE=USER1.NO_SUCH");
            fail("a table that does not exist");
        } catch (Exception e) {
            // Only the end of the message, the quoted table, is checked.
            assertTrue(e.getMessage(), e.getMessage().endsWith("\"USER1\".\"NO_SUCH\""));
        }
    }

    @Test
    public void remapping() throws Exception {
        // USERS is the partition tablespace set in startServer, so EMP has something to remap.
        String ddl = export(null, "TABLE=USER1.DEPT,USER1.EMP,USER2.ORDERS", "ROWS=N", "REMAP_TABLE=DEPT:DEPT2", "REMAP_TABLESPACE=USERS:DATA1");

        assertTrue(ddl, ddl.contains("CREATE TABLE \"USER1\".\"DEPT2\""));
        // No "DEPT" may remain anywhere: constraints and the foreign key must use the new name
        // too.
        assertFalse(ddl, ddl.contains("\"DEPT\""));
        String emp = statement(ddl, "CREATE TABLE \"USER1\".\"EMP\"");
        assertTrue(emp, emp.contains("TABLESPACE \"DATA1\"") && !emp.contains("USERS"));
        assertTrue(ddl, statement(ddl, "CONSTRAINT \"DEPT_PK\"").contains("\"DEPT2\""));
        assertTrue(ddl, statement(ddl, "\"ORDERS_DEPT_FK\"").contains("REFERENCES \"USER1\".\"DEPT2\""));
        // the column grant is read under the source name
        assertTrue(ddl, ddl.contains("GRANT UPDATE (\"DNAME\") ON \"USER1\".\"DEPT2\" TO \"USER2\""));
    }

    @Test
    public void userMode() throws Exception {
        List rows = new ArrayList();
        String ddl = export(rows, "USER=USER1,USER2", "STATISTICS=Y");

        // In user mode tables appear without their owner, while the sequence, synonym and grant
        // keep it.
        String[] parts = { "CREATE SEQUENCE \"USER1\".\"EMP_SEQ\"", "CREATE TABLE \"DEPT\"", "CREATE TABLE \"EMP\"", "CREATE TABLE \"ORDERS\"",
            "\"EMP_NAME_IX\"", "\"DEPT_NAME_UK\"", "CREATE SYNONYM \"USER2\".\"EMP_SYN\" FOR \"USER1\".\"EMP\"", "\"EMP_V\"",
            "MATERIALIZED VIEW \"USER1\".\"DEPT_MV\"", "DATABASE LINK \"REMOTE_LINK\"", "GRANT SELECT ON \"USER1\".\"EMP\" TO \"USER2\"",
            "Department name", "tabname => 'DEPT'" };
        for (int i = 0; i < parts.length; i++)
            assertTrue(parts[i] + " in\n" + ddl, ddl.contains(parts[i]));
        // the materialized view's container is not a table of its own
        assertFalse(ddl, ddl.contains("CREATE TABLE \"DEPT_MV\""));

        String fk = statement(ddl, "\"ORDERS_DEPT_FK\"");
        assertTrue(fk, fk.contains("FOREIGN KEY (\"DEPT_ID\") REFERENCES \"USER1\".\"DEPT\" (\"DEPT_ID\")"));
        // each key column once, not once per table of the dictionary
        assertTrue(ddl, statement(ddl, "ADD CONSTRAINT \"DEPT_PK\"").contains("PRIMARY KEY (\"DEPT_ID\")"));

        // the source lines of each object make one statement, in line order
        String proc = statement(ddl, "PROCEDURE RAISE_SAL");
        assertTrue(proc, proc.startsWith("CREATE OR REPLACE PROCEDURE RAISE_SAL") && proc.indexOf("BEGIN") < proc.indexOf("UPDATE EMP")
            && proc.trim().endsWith("END;") && !proc.contains("ORDER_CNT"));
        String fn = statement(ddl, "FUNCTION ORDER_CNT");
        assertTrue(fn, fn.startsWith("CREATE OR REPLACE FUNCTION ORDER_CNT") && fn.trim().endsWith("END;"));
        // a type of each user, each under its owner
        assertEquals("CREATE OR REPLACE TYPE \"USER1\".T_ADDR AS OBJECT (CITY VARCHAR2(30));", statement(ddl, "(CITY VARCHAR2(30))"));
        assertEquals("CREATE OR REPLACE TYPE \"USER2\".T_ADDR AS OBJECT (ZIP VARCHAR2(10));", statement(ddl, "(ZIP VARCHAR2(10))"));

        // User mode also exports EMP's 3 rows, which table mode above did not select.
        assertEquals(3, rowsOf(rows, "\"USER1\".\"DEPT\""));
        assertEquals(3, rowsOf(rows, "\"USER1\".\"EMP\""));
        assertEquals(2, rowsOf(rows, "\"USER2\".\"ORDERS\""));

        try {
            export(null, "USER=USER1,NOBODY");
            fail("a user that does not exist");
        } catch (Exception e) {
            // Only the missing user is named, unquoted, after the message.
            assertEquals(Messages.get("AbstractModeUser.0") + "NOBODY", e.getMessage());
        }

        // without constraints, no index of a text index's internal table
        ddl = export(null, "USER=USER1", "CONSTRAINT=N");
        assertTrue(ddl, ddl.contains("\"EMP_NAME_IX\"") && !ddl.contains("TXT_TOKEN_IX"));
    }

    /** table mode and user mode at each older server version, with the classes of its code */
    @Test
    public void olderVersions() throws Exception {
        // MInternalDriver answers this property as the server version, so each pass runs the code
        // chosen for that version.
        String[] versions = { "3.0", "4.0", "4.1", "5.0", "5.1" };
        try {
            for (int i = 0; i < versions.length; i++) {
                System.setProperty("internal.server.version", versions[i]);
                List rows = new ArrayList();
                String ddl = export(rows, "TABLE=USER1.EMP:P1");
                assertTrue(versions[i] + ddl, statement(ddl, "CREATE TABLE \"USER1\".\"EMP\"").contains("PARTITION \"P1\" VALUES LESS THAN (100)"));
                // The sorted rows of P1 begin with the row whose ID is 1.
                assertTrue(versions[i] + rows, rows.get(0).toString().contains("VALUES (1, 'Kim', "));

                rows.clear();
                ddl = export(rows, "USER=USER1,USER2");
                assertTrue(versions[i] + ddl, statement(ddl, "\"ORDERS_DEPT_FK\"").contains("REFERENCES \"USER1\".\"DEPT\" (\"DEPT_ID\")"));
                // The function's two source lines, stored in reverse order, must come out header
                // first.
                assertTrue(versions[i] + ddl, statement(ddl, "ORDER_CNT").startsWith("CREATE OR REPLACE FUNCTION ORDER_CNT RETURN NUMBER IS\nBEGIN"));
                // The exact text checks the column list, the 75.50 number format and the TO_DATE
                // date format.
                assertTrue(versions[i] + rows, rows.contains("INSERT INTO \"USER2\".\"ORDERS\" (\"ORDER_ID\", \"DEPT_ID\", \"AMOUNT\", \"ORDERED\")"
                    + " VALUES (2, 20, 75.50, TO_DATE('2024-02-03 00:00:00', 'YYYY-MM-DD HH24:MI:SS'));"));
            }
        } finally {
            // Cleared so later tests get the default version 6.0 again.
            System.clearProperty("internal.server.version");
        }
    }

    @Test
    public void exclude() throws Exception {
        List rows = new ArrayList();
        // EXCLUDE=EMP must drop EMP's table DDL, its statistics and its rows while DEPT stays
        // whole.
        String ddl = export(rows, "USER=USER1", "EXCLUDE=EMP", "STATISTICS=Y");

        assertTrue(ddl, ddl.contains("CREATE TABLE \"DEPT\""));
        assertFalse(ddl, ddl.contains("CREATE TABLE \"EMP\""));
        assertFalse(ddl, ddl.contains("tabname => 'EMP'"));
        assertEquals(0, rowsOf(rows, "\"USER1\".\"EMP\""));
        assertEquals(3, rowsOf(rows, "\"USER1\".\"DEPT\""));
    }
}
