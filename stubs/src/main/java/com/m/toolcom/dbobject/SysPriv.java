/*
 * Stand-in for the maker's database-object library: a system privilege or role granted to a
 * user, rendered as GRANT priv TO grantee [WITH ADMIN OPTION] (option 4).
 */
package com.m.toolcom.dbobject;

public class SysPriv extends DBObject {

	private String grantee;
	private int option;

	public SysPriv(String name, String grantee, int target) {
		super(null, name, target);
		this.grantee = grantee;
	}

	public String getGrantee() {
		return grantee;
	}

	public void setOption(int option) {
		this.option = option;
	}

	public String getDDL() {
		return "GRANT " + name + " TO " + grantee + (option == 4 ? " WITH ADMIN OPTION" : "");
	}
}
