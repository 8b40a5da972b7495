/*
 * Stand-in for the maker's database-object library: one partition of a GLOBAL partitioned index
 * (type 1 RANGE with a bound, 3 HASH), with its tablespace.
 */
package com.m.toolcom;

import com.m.toolcom.dbobject.DBObject;

import java.util.List;

public class IndexGlobalPartition {

	private int type;
	private String name;
	private List tsNames;
	private String bound;

	public IndexGlobalPartition(int type) {
		this.type = type;
	}

	public void setPartitionName(String name) {
		this.name = name;
	}

	public void setTablespaceNames(List tsNames) {
		this.tsNames = tsNames;
	}

	public void setBound(String bound) {
		this.bound = bound;
	}

	/** PARTITION "P" [VALUES LESS THAN (b)] [TABLESPACE ts] */
	public String getDDL(boolean removeQuote) {
		StringBuffer sb = new StringBuffer("PARTITION ").append(IndexPartition.name(name, removeQuote));
		if (type == 1 && bound != null && bound.length() > 0) {
			sb.append(" VALUES LESS THAN (").append(bound).append(")");
		}
		if (tsNames != null && tsNames.size() > 0 && DBObject.hasText((String) tsNames.get(0))) {
			sb.append(" TABLESPACE ").append(IndexPartition.name((String) tsNames.get(0), removeQuote));
		}
		return sb.toString();
	}
}
