/*
 * Stand-in for the maker's database-object library: an object privilege, rendered as
 * GRANT priv [(columns)] ON [owner.]object TO grantee [WITH GRANT OPTION] (option 1).
 */
package com.m.toolcom.dbobject;

import java.util.List;

public class ObjPriv extends DBObject {

	private String grantee;
	private String objName;
	private int option;
	private List colList;

	public ObjPriv(String priv, String grantee, String owner, String objName, int target) {
		super(owner, priv, target);
		this.grantee = grantee;
		this.objName = objName;
	}

	public String getGrantee() {
		return grantee;
	}

	public String getOwner() {
		return schemaName;
	}

	public String getObjName() {
		return objName;
	}

	public void setOption(int option) {
		this.option = option;
	}

	public void setColList(List colList) {
		this.colList = colList;
	}

	public String getDDL() {
		StringBuffer sb = new StringBuffer("GRANT ").append(name);
		if (colList != null && colList.size() > 0) {
			sb.append(" (").append(join(colList)).append(")");
		}
		sb.append(" ON ").append((ivdOwner && hasText(schemaName)) ? schemaName + "." + objName : objName);
		sb.append(" TO ").append(grantee);
		if (option == 1) {
			sb.append(" WITH GRANT OPTION");
		}
		return sb.toString();
	}
}
