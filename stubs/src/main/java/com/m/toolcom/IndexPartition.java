/*
 * Stand-in for the maker's database-object library: the partitioning of an index. Locality
 * 1 = LOCAL, 2 = GLOBAL; partitioning type 1 = RANGE, 2 = LIST, 3 = HASH, 4 = other. The
 * partition list holds IndexLocalPartition or IndexGlobalPartition objects.
 */
package com.m.toolcom;

import java.util.ArrayList;
import java.util.List;

public class IndexPartition {

	private int locality;
	private int partitionType;
	private boolean removeDoubleQuotation;
	private List partKeyColList = new ArrayList();
	private List partitionDesc = new ArrayList();

	public IndexPartition(int locality, int partitionType) {
		this.locality = locality;
		this.partitionType = partitionType;
	}

	public void setRemoveDoubleQuotation(boolean removeDoubleQuotation) {
		this.removeDoubleQuotation = removeDoubleQuotation;
	}

	public void setPartKeyColList(List partKeyColList) {
		this.partKeyColList = partKeyColList;
	}

	/** the partition list, never null; callers add to it and set it back */
	public List getPartitionDesc() {
		return partitionDesc;
	}

	public void setPartitionDesc(List partitionDesc) {
		this.partitionDesc = partitionDesc;
	}

	/** a partition or tablespace name as given, or without its double quotes when asked to */
	static String name(String s, boolean removeQuote) {
		return (removeQuote && s != null) ? s.replaceAll("\"", "") : s;
	}

	/**
	 * LOCAL [(PARTITION ..., ...)] or GLOBAL PARTITION BY RANGE|HASH (cols) (PARTITION ..., ...)
	 */
	public String getDDL() {
		StringBuffer sb = new StringBuffer();
		if (locality == 1) {
			sb.append("LOCAL");
		} else {
			sb.append("GLOBAL PARTITION BY ");
			sb.append(partitionType == 3 ? "HASH" : (partitionType == 2 ? "LIST" : "RANGE"));
			sb.append(" (");
			for (int i = 0; partKeyColList != null && i < partKeyColList.size(); i++) {
				if (i > 0) {
					sb.append(", ");
				}
				sb.append(name((String) partKeyColList.get(i), removeDoubleQuotation));
			}
			sb.append(")");
		}
		if (partitionDesc != null && partitionDesc.size() > 0) {
			sb.append(" (\n");
			for (int i = 0; i < partitionDesc.size(); i++) {
				if (i > 0) {
					sb.append(",\n");
				}
				Object p = partitionDesc.get(i);
				sb.append("  ");
				if (p instanceof IndexLocalPartition) {
					sb.append(((IndexLocalPartition) p).getDDL(removeDoubleQuotation));
				} else {
					sb.append(((IndexGlobalPartition) p).getDDL(removeDoubleQuotation));
				}
			}
			sb.append("\n)");
		}
		return sb.toString();
	}
}
