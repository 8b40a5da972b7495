/*
 * Stand-in for the maker's database-object library: a database link, rendered as
 * CREATE [PUBLIC] DATABASE LINK name [CONNECT TO user [IDENTIFIED BY "pwd"]] USING 'host'.
 */
package com.m.toolcom.dbobject;

public class DBLink extends DBObject {

	private String userName;
	private String host;
	private String password;

	public DBLink(String schemaName, String name, String userName, String host, int target) {
		super(schemaName, name, target);
		this.userName = userName;
		this.host = host;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getDDL() {
		StringBuffer sb = new StringBuffer("CREATE ");
		if ("\"PUBLIC\"".equals(schemaName)) {
			sb.append("PUBLIC ");
		}
		sb.append("DATABASE LINK ").append(name);
		if (hasText(userName)) {
			sb.append(" CONNECT TO ").append(userName);
			if (password != null && password.length() > 0) {
				sb.append(" IDENTIFIED BY \"").append(password).append("\"");
			}
		}
		if (host != null) {
			sb.append(" USING ").append(literal(host));
		}
		return sb.toString();
	}
}
