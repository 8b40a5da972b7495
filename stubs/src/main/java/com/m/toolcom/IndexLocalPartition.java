/*
 * Stand-in for the maker's database-object library: one partition of a LOCAL index, with its
 * tablespace and, for a composite partition, its subpartitions.
 */
package com.m.toolcom;

import com.m.toolcom.dbobject.DBObject;

import java.util.List;

public class IndexLocalPartition {

	private String name;
	private String tsName;
	private boolean composite;
	private List subPartitions;

	public IndexLocalPartition(String name) {
		this.name = name;
	}

	public void setTablespaceName(String tsName) {
		this.tsName = tsName;
	}

	public void setIsComposite(boolean composite) {
		this.composite = composite;
	}

	public void setIndexSubPartitions(List subPartitions) {
		this.subPartitions = subPartitions;
	}

	/** PARTITION "P" [TABLESPACE ts] [(SUBPARTITION ..., ...)] */
	public String getDDL(boolean removeQuote) {
		StringBuffer sb = new StringBuffer("PARTITION ").append(IndexPartition.name(name, removeQuote));
		if (DBObject.hasText(tsName)) {
			sb.append(" TABLESPACE ").append(IndexPartition.name(tsName, removeQuote));
		}
		if (composite && subPartitions != null && subPartitions.size() > 0) {
			sb.append(" (");
			for (int i = 0; i < subPartitions.size(); i++) {
				if (i > 0) {
					sb.append(", ");
				}
				sb.append(((IndexSubPartition) subPartitions.get(i)).getDDL(removeQuote));
			}
			sb.append(")");
		}
		return sb.toString();
	}
}
