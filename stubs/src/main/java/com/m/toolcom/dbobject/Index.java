/*
 * Stand-in for the maker's database-object library: an index. It keeps what the exporter read
 * and renders CREATE [UNIQUE|BITMAP] INDEX name ON table (columns or expressions) with
 * tablespace, physical attributes, logging, reverse, parallel and LOCAL/GLOBAL partitions.
 * Index types: 1 normal (default), 2 unique, 4 bitmap, 5 R-TREE, 6 XML.
 */
package com.m.toolcom.dbobject;

import com.m.toolcom.IndexPartition;
import com.m.toolcom.PhysAttr;

import java.util.List;

public class Index extends DBObject {

	private String tableSchema;
	private String tableName;
	// the table's owner given to the constructor counts as present until turned off
	private boolean ivdTableOwner = true;

	private String tsName;
	private boolean ivdTablespace;
	private int indexType = 1;
	private boolean ivdIndexType;
	private boolean reverse;
	private boolean ivdReverse;
	private boolean parallel;
	private int paralValue;
	private boolean ivdParallel;
	private boolean logging;
	private boolean ivdLogging;
	private PhysAttr physAttr;
	private boolean ivdPhysAttr;
	private boolean partitioned;
	private boolean ivdPartitioned;
	private boolean local;
	private boolean ivdLocal;
	private IndexPartition indexPartition;
	private boolean removeDoubleQuotation;
	private List colList;
	private boolean ivdColList;

	public Index(String schemaName, String name, String tableSchema, String tableName, int target) {
		super(schemaName, name, target);
		this.tableSchema = tableSchema;
		this.tableName = tableName;
	}

	public String getTableSchema() {
		return tableSchema;
	}

	public String getTableName() {
		return tableName;
	}

	public void setIvdTableOwner(boolean b) {
		this.ivdTableOwner = b;
	}

	public void setTsName(String tsName) {
		this.tsName = tsName;
	}

	public void setIvdTablespace(boolean b) {
		this.ivdTablespace = b;
	}

	public void setIndexType(int indexType) {
		this.indexType = indexType;
	}

	public void setIvdIndexType(boolean b) {
		this.ivdIndexType = b;
	}

	public void setIsReverse(boolean reverse) {
		this.reverse = reverse;
	}

	public void setIvdReverse(boolean b) {
		this.ivdReverse = b;
	}

	public void setIsParallel(boolean parallel) {
		this.parallel = parallel;
	}

	public void setParalValue(int paralValue) {
		this.paralValue = paralValue;
	}

	public void setIvdParallel(boolean b) {
		this.ivdParallel = b;
	}

	public void setIsLogging(boolean logging) {
		this.logging = logging;
	}

	public void setIvdLogging(boolean b) {
		this.ivdLogging = b;
	}

	public void setPhysAttr(PhysAttr physAttr) {
		this.physAttr = physAttr;
	}

	public void setIvdPhysAttr(boolean b) {
		this.ivdPhysAttr = b;
	}

	public void setPartitioned(boolean partitioned) {
		this.partitioned = partitioned;
	}

	public void setIvdPartitioned(boolean b) {
		this.ivdPartitioned = b;
	}

	public void setIsLocal(boolean local) {
		this.local = local;
	}

	public void setIvdLocal(boolean b) {
		this.ivdLocal = b;
	}

	public IndexPartition getIndexPartition() {
		return indexPartition;
	}

	public void setIndexPartition(IndexPartition indexPartition) {
		this.indexPartition = indexPartition;
	}

	public boolean isRemoveDoubleQuotation() {
		return removeDoubleQuotation;
	}

	/** column entries: "\"C1\" ASC" or an expression of a function-based index */
	public void setColList(List colList) {
		this.colList = colList;
	}

	public void setIvdColList(boolean b) {
		this.ivdColList = b;
	}

	public String getDDL() {
		StringBuffer sb = new StringBuffer("CREATE ");
		if (ivdIndexType) {
			if (indexType == 2) {
				sb.append("UNIQUE ");
			} else if (indexType == 4) {
				sb.append("BITMAP ");
			}
		}
		sb.append("INDEX ").append(getDDLName()).append(" ON ");
		sb.append((ivdTableOwner && hasText(tableSchema)) ? tableSchema + "." + tableName : tableName);
		if (ivdColList) {
			sb.append(" (").append(join(colList)).append(")");
		}
		if (ivdReverse && reverse) {
			sb.append(" REVERSE");
		}
		if (ivdTablespace && hasText(tsName)) {
			sb.append(" TABLESPACE ").append(tsName);
		}
		if (ivdPhysAttr && physAttr != null) {
			sb.append(physAttr.getDDL());
		}
		if (ivdLogging) {
			sb.append(logging ? " LOGGING" : " NOLOGGING");
		}
		if (ivdParallel) {
			sb.append(parallel ? " PARALLEL " + paralValue : " NOPARALLEL");
		}
		if (ivdPartitioned) {
			if (indexPartition != null) {
				sb.append("\n").append(indexPartition.getDDL());
			} else if (partitioned && ivdLocal && local) {
				sb.append(" LOCAL");
			}
		}
		return sb.toString();
	}
}
