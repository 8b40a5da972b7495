/*
 * Stand-in for the maker's database-object library: one subpartition of a local index partition.
 */
package com.m.toolcom;

import com.m.toolcom.dbobject.DBObject;

public class IndexSubPartition {

	private String name;
	private String tsName;

	public IndexSubPartition(String name) {
		this.name = name;
	}

	public void setTablespaceName(String tsName) {
		this.tsName = tsName;
	}

	/** SUBPARTITION "S" [TABLESPACE ts] */
	public String getDDL(boolean removeQuote) {
		StringBuffer sb = new StringBuffer("SUBPARTITION ").append(IndexPartition.name(name, removeQuote));
		if (DBObject.hasText(tsName)) {
			sb.append(" TABLESPACE ").append(IndexPartition.name(tsName, removeQuote));
		}
		return sb.toString();
	}
}
