/*
 * Stand-in for the maker's database-object library: a user (schema). It carries the quoted name,
 * the user id and the constraint list the user-mode exporter fills; its DDL is CREATE USER.
 */
package com.m.toolcom.dbobject;

import java.util.ArrayList;
import java.util.List;

public class Schema extends DBObject {

	private String password;
	private int userId;
	private List constList = new ArrayList();

	public Schema(String name, String password, int target) {
		super(null, name, target);
		this.password = password;
	}

	/** the user name for bind parameters, without double quotes */
	public String getParamName() {
		return (name == null) ? null : name.replaceAll("\"", "");
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public List getConstList() {
		return constList;
	}

	/** CREATE USER name [IDENTIFIED BY "pwd"] */
	public String getDDL() {
		StringBuffer sb = new StringBuffer("CREATE USER ").append(name);
		if (password != null && password.length() > 0) {
			sb.append(" IDENTIFIED BY \"").append(password).append("\"");
		}
		return sb.toString();
	}
}
