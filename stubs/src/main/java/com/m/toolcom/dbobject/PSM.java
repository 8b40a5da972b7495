/*
 * Stand-in for the maker's database-object library: stored source (procedure, function, package,
 * package body, type, trigger), rendered as CREATE OR REPLACE + the dictionary's source text,
 * which starts with the kind and name ("PROCEDURE P ..."). The owner is put before the name
 * unless the exporter removes it; a DISABLED trigger is followed by ALTER TRIGGER .. DISABLE.
 */
package com.m.toolcom.dbobject;

public class PSM extends DBObject {

	private String text;
	private String type;
	private boolean wrappingFlag;
	private boolean removeSchema;
	private String status;

	public PSM(String name, String owner, String text, String type, int target) {
		super(owner, name, target);
		this.text = text;
		this.type = type;
	}

	public void setWrappingFlag(boolean wrappingFlag) {
		this.wrappingFlag = wrappingFlag;
	}

	public void setRemoveSchema(boolean removeSchema) {
		this.removeSchema = removeSchema;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getDDL() {
		String src = (text == null) ? "" : text.trim();
		if (ivdOwner && !removeSchema && hasText(schemaName) && type != null
				&& src.toUpperCase().startsWith(type.toUpperCase() + " ")) {
			// "PROCEDURE P ..." becomes "PROCEDURE "OWNER".P ..."
			src = src.substring(0, type.length()) + " " + schemaName + "." + src.substring(type.length() + 1).trim();
		}
		return "CREATE OR REPLACE " + src;
	}

	public String[] getDDLs() {
		if ("TRIGGER".equalsIgnoreCase(type) && "DISABLED".equalsIgnoreCase(status)) {
			return new String[] { getDDL(), "ALTER TRIGGER " + getDDLName() + " DISABLE" };
		}
		return new String[] { getDDL() };
	}
}
