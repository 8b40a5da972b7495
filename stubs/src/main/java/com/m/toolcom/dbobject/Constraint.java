/*
 * Stand-in for the maker's database-object library: a table constraint, rendered as
 * ALTER TABLE table ADD [CONSTRAINT name] CHECK (...) | PRIMARY KEY (...) | UNIQUE (...) |
 * FOREIGN KEY (...) REFERENCES ..., or ALTER TABLE table MODIFY (col [CONSTRAINT name] NOT NULL).
 * Types: 1 check, 2 primary key, 3 unique, 4 foreign key, 5 not null. The name shows only when
 * the user gave it (manual flag); system-generated names are left to the importing server.
 */
package com.m.toolcom.dbobject;

import java.util.List;

public class Constraint extends DBObject {

	private String tableName;
	private int constraintType;
	// the fifth and sixth constructor arguments (1, and 2 or 3 by caller); kept, no DDL differs
	private int kind;
	private int version;

	private boolean enabled = true;
	private String condition;
	private boolean manualFlag;
	private String idxOwner;
	private String idxName;
	private boolean deferrable;
	private boolean ivdDeferrable;
	private boolean initDeferred;
	private boolean ivdInitDeferred;
	private String deleteRule;
	private boolean ivdDeleteRule;
	private List colList;
	private Constraint refConst;
	// the referenced key's owner shows unless the exporter turns it off
	private boolean ivdRefOwner = true;

	public Constraint(String name, String schemaName, String tableName, int constraintType, int kind, int version) {
		super(schemaName, name, kind);
		this.tableName = tableName;
		this.constraintType = constraintType;
		this.kind = kind;
		this.version = version;
	}

	public String getTableName() {
		return tableName;
	}

	public int getConstraintType() {
		return constraintType;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setCondition(String condition) {
		this.condition = condition;
	}

	public void setManualFlag(boolean manualFlag) {
		this.manualFlag = manualFlag;
	}

	public void setIdxOwner(String idxOwner) {
		this.idxOwner = idxOwner;
	}

	public void setIdxName(String idxName) {
		this.idxName = idxName;
	}

	public void setDeferrable(boolean deferrable) {
		this.deferrable = deferrable;
	}

	public void setIvdDeferrable(boolean b) {
		this.ivdDeferrable = b;
	}

	public void setInitDeferred(boolean initDeferred) {
		this.initDeferred = initDeferred;
	}

	public void setIvdInitDeferred(boolean b) {
		this.ivdInitDeferred = b;
	}

	public void setDeleteRule(String deleteRule) {
		this.deleteRule = deleteRule;
	}

	public void setIvdDeleteRule(boolean b) {
		this.ivdDeleteRule = b;
	}

	public List getColList() {
		return colList;
	}

	public void setColList(List colList) {
		this.colList = colList;
	}

	public Constraint getRefConst() {
		return refConst;
	}

	/** the referenced primary or unique key of a foreign key */
	public void setRefConst(Constraint refConst) {
		this.refConst = refConst;
	}

	public void setIvdRefOwner(boolean b) {
		this.ivdRefOwner = b;
	}

	private String tableDDLName() {
		return (ivdOwner && hasText(schemaName)) ? schemaName + "." + tableName : tableName;
	}

	/** [DEFERRABLE] [INITIALLY DEFERRED] ENABLE|DISABLE */
	private String stateDDL() {
		StringBuffer sb = new StringBuffer();
		if (ivdDeferrable && deferrable) {
			sb.append(" DEFERRABLE");
		}
		if (ivdInitDeferred && initDeferred) {
			sb.append(" INITIALLY DEFERRED");
		}
		sb.append(enabled ? " ENABLE" : " DISABLE");
		return sb.toString();
	}

	public String getDDL() {
		StringBuffer sb = new StringBuffer("ALTER TABLE ").append(tableDDLName());
		String named = manualFlag ? "CONSTRAINT " + name + " " : "";
		if (constraintType == 5 && colList != null && colList.size() > 0) {
			sb.append(" MODIFY (").append(colList.get(0)).append(" ").append(named).append("NOT NULL");
			sb.append(stateDDL()).append(")");
			return sb.toString();
		}
		sb.append(" ADD ").append(named);
		switch (constraintType) {
		case 2:
		case 3:
			sb.append(constraintType == 2 ? "PRIMARY KEY (" : "UNIQUE (").append(join(colList)).append(")");
			if (hasText(idxName)) {
				sb.append(" USING INDEX ").append(hasText(idxOwner) ? idxOwner + "." + idxName : idxName);
			}
			break;
		case 4:
			sb.append("FOREIGN KEY (").append(join(colList)).append(") REFERENCES ");
			if (refConst != null) {
				if (ivdRefOwner && hasText(refConst.getSchemaName())) {
					sb.append(refConst.getSchemaName()).append(".");
				}
				sb.append(refConst.getTableName()).append(" (").append(join(refConst.getColList())).append(")");
			}
			if (ivdDeleteRule && deleteRule != null) {
				sb.append(" ON DELETE ").append(deleteRule);
			}
			break;
		default:
			// a check, or a NOT NULL whose column is unknown, stands as its search condition
			sb.append("CHECK (").append(condition).append(")");
		}
		sb.append(stateDDL());
		return sb.toString();
	}
}
