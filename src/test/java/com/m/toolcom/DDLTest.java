package com.m.toolcom;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.m.toolcom.dbobject.Column;
import com.m.toolcom.dbobject.Constraint;
import com.m.toolcom.dbobject.Index;
import com.m.toolcom.dbobject.Table;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * The DDL rules of the database-object stand-in that the exports rest on: a part shows only when
 * its Ivd flag is set, each constraint kind, a partitioned table and a partitioned index.
 */
public class DDLTest {

	private static Column col(String name, String type, int len, int prec, int scale, String nullable) {
		Column c = new Column(null, "T1", name, type, 1, 1);
		c.setLength(len);
		c.setIvdLength(true);
		c.setPrec(prec);
		c.setIvdPrec(true);
		c.setScale(scale);
		c.setIvdScale(true);
		c.setNullable(nullable);
		return c;
	}

	private static List list(String s) {
		return new ArrayList(Arrays.asList(s.split(",")));
	}

	@Test
	public void flagShownAndHidden() {
		Column id = col("\"ID\"", "NUMBER", 22, 10, 2, "N");
		id.setIvdNullable(true);
		Column n = col("\"N\"", "NUMBER", 22, 0, -9999, "N"); // not null without the flag: left out
		Column name = col("\"NAME\"", "VARCHAR2", 20, 0, -9999, "Y");
		name.setCharSemantics("C");
		name.setComment("it's the name");
		name.setIvdComment(true);
		Column d = col("\"D\"", "DATE", 7, 0, -9999, "Y");
		d.setDefaultExp("SYSDATE ");
		d.setIvdDefault(true);
		Column cnt = col("\"CNT\"", "NUMBER", 22, 5, 0, "Y");
		cnt.setDefaultExp("1"); // a default without its flag is left out
		Table t = new Table("\"U1\"", "\"T1\"", 1);
		t.setColumns(new Column[] { id, n, name, d, cnt });
		t.setIvdColList(true);
		t.setTsName("\"USERS\"");
		t.setComment("emp");
		PhysAttr pa = new PhysAttr(1);
		pa.setPctFree(10);
		pa.setIvdPctFree(true);
		pa.setIniTrans(2);
		pa.setLogging(false);
		pa.setIvdLogging(true);
		t.setPhysAttr(pa);
		t.setIvdPhysAttr(true);
		String cols = "CREATE TABLE \"U1\".\"T1\" (\n  \"ID\" NUMBER(10,2) NOT NULL,\n  \"N\" NUMBER,\n  \"NAME\" VARCHAR2(20 CHAR),\n"
				+ "  \"D\" DATE DEFAULT SYSDATE,\n  \"CNT\" NUMBER(5)\n)";
		assertArrayEquals(new String[] { cols + " PCTFREE 10 NOLOGGING",
				"COMMENT ON COLUMN \"U1\".\"T1\".\"NAME\" IS 'it''s the name'" }, t.getDDLs());

		t.setIvdOwner(false);
		t.setIvdTsName(true);
		t.setIvdComment(true);
		t.setName("\"T2\""); // a remapped name shows; the bind name stays the dictionary's
		assertEquals("T1", t.getParamName());
		String[] ddls = t.getDDLs();
		assertEquals(cols.replace("\"U1\".\"T1\"", "\"T2\"") + "\nTABLESPACE \"USERS\" PCTFREE 10 NOLOGGING", ddls[0]);
		assertEquals("COMMENT ON TABLE \"T2\" IS 'emp'", ddls[1]);

		t.setDirName("\"EXT_DIR\"");
		t.setAccessParam("FIELDS TERMINATED BY ','");
		t.setLocation("emp.csv");
		t.setIvdExternal(true);
		assertEquals(cols.replace("\"U1\".\"T1\"", "\"T2\"") + "\nORGANIZATION EXTERNAL (DEFAULT DIRECTORY \"EXT_DIR\""
				+ " ACCESS PARAMETERS (FIELDS TERMINATED BY ',') LOCATION ('emp.csv'))", t.getDDL());
	}

	private static Constraint cons(String name, int type, String cols, boolean manual) {
		Constraint c = new Constraint(name, "\"U2\"", "\"T\"", type, 1, 3);
		c.setIvdOwner(false);
		c.setColList(list(cols));
		c.setManualFlag(manual);
		return c;
	}

	@Test
	public void eachConstraintKind() {
		Constraint check = cons("\"CK\"", 1, "\"A\"", true);
		check.setCondition("A > 0");
		assertEquals("ALTER TABLE \"T\" ADD CONSTRAINT \"CK\" CHECK (A > 0) ENABLE", check.getDDL());

		Constraint pk = cons("\"PK\"", 2, "\"A\",\"B\"", true);
		pk.setIdxOwner("\"U2\"");
		pk.setIdxName("\"PK_IX\"");
		pk.setDeferrable(true);
		pk.setIvdDeferrable(true);
		pk.setInitDeferred(true); // without its flag: not shown
		assertEquals("ALTER TABLE \"T\" ADD CONSTRAINT \"PK\" PRIMARY KEY (\"A\", \"B\") USING INDEX \"U2\".\"PK_IX\" DEFERRABLE ENABLE",
				pk.getDDL());

		// a system-generated name is left to the importing server
		Constraint uk = cons("\"SYS_C1\"", 3, "\"B\"", false);
		uk.setEnabled(false);
		assertEquals("ALTER TABLE \"T\" ADD UNIQUE (\"B\") DISABLE", uk.getDDL());

		Constraint fk = cons("\"FK\"", 4, "\"D\"", true);
		Constraint ref = new Constraint("\"DEPT_PK\"", "\"U1\"", "\"DEPT\"", 2, 1, 3);
		ref.setColList(list("\"ID\""));
		fk.setRefConst(ref);
		fk.setDeleteRule("SET NULL");
		fk.setIvdDeleteRule(true);
		fk.setInitDeferred(true);
		fk.setIvdInitDeferred(true);
		assertEquals("ALTER TABLE \"T\" ADD CONSTRAINT \"FK\" FOREIGN KEY (\"D\") REFERENCES \"U1\".\"DEPT\" (\"ID\")"
				+ " ON DELETE SET NULL INITIALLY DEFERRED ENABLE", fk.getDDL());
		fk.setIvdRefOwner(false);
		fk.setIvdDeleteRule(false);
		fk.setIvdOwner(true);
		assertEquals("ALTER TABLE \"U2\".\"T\" ADD CONSTRAINT \"FK\" FOREIGN KEY (\"D\") REFERENCES \"DEPT\" (\"ID\")"
				+ " INITIALLY DEFERRED ENABLE", fk.getDDL());

		Constraint nn = cons("\"NN\"", 5, "\"A\"", true);
		assertEquals("ALTER TABLE \"T\" MODIFY (\"A\" CONSTRAINT \"NN\" NOT NULL ENABLE)", nn.getDDL());
		nn.setManualFlag(false);
		assertEquals("ALTER TABLE \"T\" MODIFY (\"A\" NOT NULL ENABLE)", nn.getDDL());
	}

	@Test
	public void partitionedTable() {
		String[] key = { "\"ID\"" };
		Partition p1 = new Partition(key, "RANGE", "\"P1\"", "100", "1", "10", "\"TS1\"");
		p1.setSubPartition(new SubPartition[] {
				new SubPartition("LIST", "\"P1_A\"", "'A'", "1", "10", "TS2", new String[] { "\"K\"" }),
				new SubPartition("LIST", "\"P1_B\"", "DEFAULT", "1", "10", null, null) });
		Partition p2 = new Partition(key, "RANGE", "\"P2\"", "MAXVALUE", "1", "10", "\"\"", "ENABLED", null);
		Table t = new Table("\"U1\"", "\"EMP\"", 1);
		t.setIvdOwner(false);
		t.setPartition(new Partition[] { p1, p2 });
		t.setIvdPartition(true);
		t.setLobColprop(new LobColProp[] { new LobColProp("\"C\"", true, "\"SEG\"", "\"LOBTS\""),
				new LobColProp("\"B\"", false, "\"SEG2\"", "\"\"", "", "HIGH", "NO") });
		t.setIvdColProp(true);
		assertEquals("CREATE TABLE \"EMP\"\n"
				+ "LOB (\"C\") STORE AS \"SEG\" (TABLESPACE \"LOBTS\" ENABLE STORAGE IN ROW)\n"
				+ "LOB (\"B\") STORE AS \"SEG2\" (DISABLE STORAGE IN ROW COMPRESS HIGH)\n"
				+ "PARTITION BY RANGE (\"ID\") SUBPARTITION BY LIST (\"K\") (\n"
				+ "  PARTITION \"P1\" VALUES LESS THAN (100) TABLESPACE \"TS1\" PCTFREE 10 INITRANS 1"
				+ " (SUBPARTITION \"P1_A\" VALUES ('A') TABLESPACE TS2, SUBPARTITION \"P1_B\" VALUES (DEFAULT)),\n"
				+ "  PARTITION \"P2\" VALUES LESS THAN (MAXVALUE) PCTFREE 10 INITRANS 1 COMPRESS\n)", t.getDDL());

		Partition h = new Partition(key, "HASH", "\"H1\"", null, "1", "10", "\"TS1\"", null, null);
		t.setPartition(new Partition[] { h });
		t.setIvdColProp(false);
		assertEquals("CREATE TABLE \"EMP\"\nPARTITION BY HASH (\"ID\") (\n  PARTITION \"H1\" TABLESPACE \"TS1\" PCTFREE 10 INITRANS 1\n)",
				t.getDDL());
	}

	@Test
	public void partitionedIndex() {
		Index ix = new Index("\"U1\"", "\"EMP_IX\"", "\"U1\"", "\"EMP\"", 1);
		ix.setIvdOwner(false);
		ix.setIvdTableOwner(false);
		ix.setColList(list("\"NAME\" ASC,UPPER(\"CITY\")"));
		ix.setIvdColList(true);
		ix.setIndexType(4);
		ix.setIvdIndexType(true);
		ix.setTsName("\"IDX\"");
		ix.setIvdTablespace(true);
		ix.setIsLogging(true); // without its flag: not shown
		ix.setIsParallel(true);
		ix.setParalValue(4);
		ix.setIvdParallel(true);
		ix.setIvdPartitioned(true);
		IndexPartition local = new IndexPartition(1, 1);
		IndexLocalPartition lp = new IndexLocalPartition("P1");
		lp.setTablespaceName("IDX");
		lp.setIsComposite(true);
		IndexSubPartition sp = new IndexSubPartition("\"P1_A\"");
		lp.setIndexSubPartitions(new ArrayList(Arrays.asList(new Object[] { sp })));
		local.getPartitionDesc().add(lp);
		local.getPartitionDesc().add(new IndexLocalPartition("P2"));
		ix.setIndexPartition(local);
		assertEquals("CREATE BITMAP INDEX \"EMP_IX\" ON \"EMP\" (\"NAME\" ASC, UPPER(\"CITY\")) TABLESPACE \"IDX\" PARALLEL 4\n"
				+ "LOCAL (\n  PARTITION P1 TABLESPACE IDX (SUBPARTITION \"P1_A\"),\n  PARTITION P2\n)", ix.getDDL());

		Index g = new Index("\"U1\"", "\"EMP_GX\"", "\"U1\"", "\"EMP\"", 1);
		g.setColList(list("\"ID\" ASC"));
		g.setIvdColList(true);
		g.setIndexType(2);
		g.setIvdIndexType(true);
		g.setIsReverse(true);
		g.setIvdReverse(true);
		g.setIvdLogging(true);
		g.setIvdParallel(true);
		g.setIvdPartitioned(true);
		IndexPartition global = new IndexPartition(2, 1);
		global.setPartKeyColList(list("\"ID\""));
		IndexGlobalPartition gp = new IndexGlobalPartition(1);
		gp.setPartitionName("G1");
		gp.setBound("MAXVALUE");
		gp.setTablespaceNames(list("IDX"));
		global.getPartitionDesc().add(gp);
		global.setRemoveDoubleQuotation(true);
		g.setIndexPartition(global);
		assertEquals("CREATE UNIQUE INDEX \"U1\".\"EMP_GX\" ON \"U1\".\"EMP\" (\"ID\" ASC) REVERSE NOLOGGING NOPARALLEL\n"
				+ "GLOBAL PARTITION BY RANGE (ID) (\n  PARTITION G1 VALUES LESS THAN (MAXVALUE) TABLESPACE IDX\n)", g.getDDL());
	}
}
