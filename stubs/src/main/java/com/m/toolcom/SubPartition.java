/*
 * Stand-in for the maker's database-object library: one subpartition of a table partition.
 * The first subpartition of a partition carries the subpartition key columns, the rest null.
 */
package com.m.toolcom;

import com.m.toolcom.dbobject.DBObject;

public class SubPartition {

	private String type;
	private String name;
	private String bound;
	private String iniTrans;
	private String pctFree;
	private String tsName;
	private String[] cols;

	public SubPartition(String type, String name, String bound, String iniTrans, String pctFree, String tsName, String[] cols) {
		this.type = type;
		this.name = name;
		this.bound = bound;
		this.iniTrans = iniTrans;
		this.pctFree = pctFree;
		this.tsName = tsName;
		this.cols = cols;
	}

	public String getType() {
		return type;
	}

	public String[] getCols() {
		return cols;
	}

	/** SUBPARTITION "S" [VALUES LESS THAN (b) | VALUES (b)] [TABLESPACE ts] */
	public String getDDL() {
		StringBuffer sb = new StringBuffer("SUBPARTITION ").append(name);
		sb.append(Partition.boundClause(type, bound));
		if (DBObject.hasText(tsName)) {
			sb.append(" TABLESPACE ").append(tsName);
		}
		return sb.toString();
	}
}
