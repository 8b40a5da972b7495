/*
 * Stand-in for the maker's database-object library: a synonym, rendered as
 * CREATE [PUBLIC] SYNONYM name FOR owner.object (PUBLIC when the owner is "PUBLIC").
 */
package com.m.toolcom.dbobject;

public class Synonym extends DBObject {

	private String orgOwner;
	private String orgName;

	public Synonym(String schemaName, String name, String orgOwner, String orgName, int target) {
		super(schemaName, name, target);
		this.orgOwner = orgOwner;
		this.orgName = orgName;
	}

	public String getDDL() {
		boolean isPublic = "\"PUBLIC\"".equals(schemaName);
		StringBuffer sb = new StringBuffer(isPublic ? "CREATE PUBLIC SYNONYM " + name : "CREATE SYNONYM " + getDDLName());
		sb.append(" FOR ").append(hasText(orgOwner) ? orgOwner + "." + orgName : orgName);
		return sb.toString();
	}
}
