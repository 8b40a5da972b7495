/*
 * Stand-in for the maker's database-object library: a materialized view log, rendered as
 * CREATE MATERIALIZED VIEW LOG ON master [TABLESPACE ts] [attributes]
 * [WITH ROWID, PRIMARY KEY, SEQUENCE (cols)] [INCLUDING NEW VALUES].
 */
package com.m.toolcom.dbobject;

import com.m.toolcom.PhysAttr;

import java.util.List;

public class MaterializedViewLog extends DBObject {

	private String tsName;
	private boolean ivdTsName;
	private PhysAttr physAttr;
	private boolean ivdPhysAttr;
	private boolean rowId;
	private boolean primaryKey;
	private boolean sequence;
	private boolean includeNewValues;
	private List colList;

	/** the log's name is its master table's name */
	public MaterializedViewLog(String schemaName, String masterName, int target) {
		super(schemaName, masterName, target);
	}

	public void setTsName(String tsName) {
		this.tsName = tsName;
	}

	public void setIvdTsName(boolean b) {
		this.ivdTsName = b;
	}

	public void setPhysAttr(PhysAttr physAttr) {
		this.physAttr = physAttr;
	}

	public void setIvdPhysAttr(boolean b) {
		this.ivdPhysAttr = b;
	}

	public void setRowId(boolean rowId) {
		this.rowId = rowId;
	}

	public void setPrimaryKey(boolean primaryKey) {
		this.primaryKey = primaryKey;
	}

	public void setSequence(boolean sequence) {
		this.sequence = sequence;
	}

	public void setIncludeNewValues(boolean includeNewValues) {
		this.includeNewValues = includeNewValues;
	}

	public void setColList(List colList) {
		this.colList = colList;
	}

	public String getDDL() {
		StringBuffer sb = new StringBuffer("CREATE MATERIALIZED VIEW LOG ON ").append(getDDLName());
		if (ivdTsName && hasText(tsName)) {
			sb.append(" TABLESPACE ").append(tsName);
		}
		if (ivdPhysAttr && physAttr != null) {
			sb.append(physAttr.getDDL());
		}
		StringBuffer with = new StringBuffer();
		if (rowId) {
			with.append(", ROWID");
		}
		if (primaryKey) {
			with.append(", PRIMARY KEY");
		}
		if (sequence) {
			with.append(", SEQUENCE");
		}
		if (with.length() > 0 || (colList != null && colList.size() > 0)) {
			sb.append(" WITH");
			if (with.length() > 0) {
				sb.append(with.substring(1));
			}
			if (colList != null && colList.size() > 0) {
				sb.append(" (").append(join(colList)).append(")");
			}
		}
		if (includeNewValues) {
			sb.append(" INCLUDING NEW VALUES");
		}
		return sb.toString();
	}
}
