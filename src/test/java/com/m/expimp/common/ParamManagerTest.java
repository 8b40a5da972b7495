/*
 * Tests parameter parsing. It covers command-line arguments combined with a CFGFILE, the EXCLUDE
 * clauses built from them, the remap maps, a default value, and how Entity splits
 * owner.table:partition strings under its quoting and case rules.
 */
package com.m.expimp.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileWriter;

import org.junit.Test;

public class ParamManagerTest {

    @Test
    public void commandLineAndCfgFile() throws Exception {
        File cfg = File.createTempFile("mexport", ".cfg");
        cfg.deleteOnExit();
        FileWriter w = new FileWriter(cfg);
        // The file lists three tables: user1.emp with partition p1, a quoted mixed-case owner and
        // table, and dept with no owner.
        w.write("# tables of the run\nTABLE=user1.emp:p1, \"Mixed\".\"Tab\" dept\nTHREAD_CNT=3\n");
        w.close();

        ParamManager p = new ParamManager();
        String[] args = { "USERNAME=sys", "QUERY=\"WHERE NAME = 'A B'\"", "EXCLUDE=t1,user2.t2", "REMAP_TABLE=user1.dept:dept2",
            "REMAP_TABLESPACE=ts1:\"Ts2\"", "THREAD_CNT=2", "CFGFILE=" + cfg.getPath() };
        new ParseCommand(args, p).makeArgString();

        assertEquals("WHERE NAME = 'A B'", p.getValue("QUERY"));
        // EXCLUDE entries are upper-cased. The entry without an owner, t1, goes to the table-only
        // clause, and user2.t2 goes to the owner-and-table clause.
        assertEquals(" and a.table_name not in ('T1')", p.getExcludeTableClause("a.table_name"));
        assertEquals(" and a.owner || '.' || a.table_name not in ('USER2.T2')", p.getExcludeTableWithSchemaClause("a.owner", "a.table_name"));
        // Remap keys are the upper-case source names without quotes. Values come back quoted, and
        // the quoted "Ts2" keeps its case.
        assertEquals("\"DEPT2\"", p.getRemapTable().get("DEPT"));
        assertEquals("\"Ts2\"", p.getRemapTablespace().get("TS1"));
        // the file is read after the command line, so its value wins
        assertEquals(3, p.getThreadCnt());
        // INDEX_PARALLEL_CNT is given nowhere, so its value reads as -1.
        assertEquals(-1, Integer.parseInt(p.getValue("INDEX_PARALLEL_CNT")));

        Entity[] t = p.getTables(2);
        assertEquals(3, t.length);
        // A quoted name keeps its case. The param form drops the quotes, while getTableName keeps
        // them.
        assertEquals("Mixed", t[1].getParamSchemaName());
        assertEquals("\"Tab\"", t[1].getTableName());
        // no owner: the export user
        assertEquals("\"SYS\"", t[2].getSchemaName());
        assertEquals("", t[2].getPartitionName());
    }

    @Test
    public void entityWithPartition() throws Exception {
        Entity e = new Entity("user1.emp:p1", "SYS", 2);
        // Unquoted names are upper-cased. The schema and table getters add quotes, the param
        // getters do not, and the partition name comes back upper-case without quotes.
        assertEquals("\"USER1\"", e.getSchemaName());
        assertEquals("\"EMP\"", e.getTableName());
        assertEquals("P1", e.getPartitionName());
        assertEquals("USER1", e.getParamSchemaName());
        assertEquals("EMP", e.getParamTableName());

        // a dot inside quotes belongs to the name
        e = new Entity("\"U.1\".t:\"p1\"", "SYS", 2);
        assertEquals("U.1", e.getParamSchemaName());
        assertEquals("p1", e.getPartitionName());

        // A name with three dotted parts must make the constructor throw.
        try {
            new Entity("a.b.c", "SYS", 2);
            fail("three names");
        } catch (Exception expected) {
        }
    }
}
