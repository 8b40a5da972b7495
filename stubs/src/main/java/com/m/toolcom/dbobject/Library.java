/*
 * Stand-in for the maker's database-object library: an external library, rendered as
 * CREATE OR REPLACE LIBRARY name AS 'file'.
 */
package com.m.toolcom.dbobject;

public class Library extends DBObject {

	private String fileSpec;

	public Library(String schemaName, String name, String fileSpec, int target) {
		super(schemaName, name, target);
		this.fileSpec = fileSpec;
	}

	public String getDDL() {
		return "CREATE OR REPLACE LIBRARY " + getDDLName() + " AS " + literal(fileSpec);
	}
}
