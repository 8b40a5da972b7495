/*
 * Stand-in for the maker's database-object library: one partition of a table or materialized
 * view (partitioning type and key columns, bound, tablespace, PCTFREE/INITRANS, compression,
 * interval, subpartitions). getClause renders the PARTITION BY clause of a whole partition list.
 */
package com.m.toolcom;

import com.m.toolcom.dbobject.DBObject;

public class Partition {

	private String[] cols;
	private String type;
	private String name;
	private String bound;
	private String iniTrans;
	private String pctFree;
	private String tsName;
	private String compression;
	private String interval;
	private SubPartition[] subPartitions;

	public Partition(String[] cols, String type, String name, String bound, String iniTrans, String pctFree, String tsName) {
		this(cols, type, name, bound, iniTrans, pctFree, tsName, null, null);
	}

	public Partition(String[] cols, String type, String name, String bound, String iniTrans, String pctFree, String tsName,
			String compression, String interval) {
		this.cols = cols;
		this.type = type;
		this.name = name;
		this.bound = bound;
		this.iniTrans = iniTrans;
		this.pctFree = pctFree;
		this.tsName = tsName;
		this.compression = compression;
		this.interval = interval;
	}

	/** the quoted partition name, e.g. "P1" (the spelling is the caller's) */
	public String getPatitionName() {
		return name;
	}

	public void setSubPartition(SubPartition[] subPartitions) {
		this.subPartitions = subPartitions;
	}

	public SubPartition[] getSubPartition() {
		return subPartitions;
	}

	/** " VALUES LESS THAN (b)" for RANGE, " VALUES (b)" for LIST, nothing for HASH or no bound */
	static String boundClause(String type, String bound) {
		if (bound == null || bound.length() == 0) {
			return "";
		}
		if ("RANGE".equalsIgnoreCase(type)) {
			return " VALUES LESS THAN (" + bound + ")";
		}
		if ("LIST".equalsIgnoreCase(type)) {
			return " VALUES (" + bound + ")";
		}
		return "";
	}

	private static String joinCols(String[] cols) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; cols != null && i < cols.length; i++) {
			if (i > 0) {
				sb.append(", ");
			}
			sb.append(cols[i]);
		}
		return sb.toString();
	}

	/** PARTITION "P" [bound] [TABLESPACE ts] [PCTFREE n] [INITRANS n] [COMPRESS] [(SUBPARTITION ...)] */
	public String getDDL() {
		StringBuffer sb = new StringBuffer("PARTITION ").append(name);
		sb.append(boundClause(type, bound));
		if (DBObject.hasText(tsName)) {
			sb.append(" TABLESPACE ").append(tsName);
		}
		if (pctFree != null && pctFree.length() > 0) {
			sb.append(" PCTFREE ").append(pctFree);
		}
		if (iniTrans != null && iniTrans.length() > 0) {
			sb.append(" INITRANS ").append(iniTrans);
		}
		if ("ENABLED".equalsIgnoreCase(compression)) {
			sb.append(" COMPRESS");
		}
		if (subPartitions != null && subPartitions.length > 0) {
			sb.append(" (");
			for (int i = 0; i < subPartitions.length; i++) {
				if (i > 0) {
					sb.append(", ");
				}
				sb.append(subPartitions[i].getDDL());
			}
			sb.append(")");
		}
		return sb.toString();
	}

	/**
	 * The partitioning clause of a table: type, key columns and interval come from the first
	 * partition, the subpartition type and key columns from the first subpartition that has them.
	 * e.g. PARTITION BY RANGE ("ID") (PARTITION "P1" VALUES LESS THAN (100) TABLESPACE "TS", ...)
	 */
	public static String getClause(Partition[] parts) {
		if (parts == null || parts.length == 0) {
			return "";
		}
		Partition first = parts[0];
		StringBuffer sb = new StringBuffer("PARTITION BY ").append(first.type);
		sb.append(" (").append(joinCols(first.cols)).append(")");
		if (first.interval != null && first.interval.length() > 0) {
			sb.append(" INTERVAL (").append(first.interval).append(")");
		}
		SubPartition sub = null;
		for (int i = 0; sub == null && i < parts.length; i++) {
			SubPartition[] subs = parts[i].subPartitions;
			for (int j = 0; subs != null && j < subs.length; j++) {
				if (subs[j].getCols() != null) {
					sub = subs[j];
					break;
				}
			}
		}
		if (sub != null) {
			sb.append(" SUBPARTITION BY ").append(sub.getType()).append(" (").append(joinCols(sub.getCols())).append(")");
		}
		sb.append(" (\n");
		for (int i = 0; i < parts.length; i++) {
			if (i > 0) {
				sb.append(",\n");
			}
			sb.append("  ").append(parts[i].getDDL());
		}
		sb.append("\n)");
		return sb.toString();
	}
}
