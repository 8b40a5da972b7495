/*
 * Stand-in for the maker's database-object library: a directory object (owned by SYS), rendered
 * as CREATE OR REPLACE DIRECTORY name AS 'path'.
 */
package com.m.toolcom.dbobject;

public class Directory extends DBObject {

	private String path;

	public Directory(String name, String path) {
		super("\"SYS\"", name, 1);
		this.path = path;
	}

	/** the owning user; directories belong to SYS */
	public Schema getUserInfo() {
		return new Schema(schemaName, "", target);
	}

	public String getDDL() {
		return "CREATE OR REPLACE DIRECTORY " + name + " AS " + literal(path);
	}
}
