/*
 * Stand-in for the maker's database-object library (com.m.toolcom), which no registry serves.
 * DBObject is the base of every object the exporter builds: it keeps the owner and name as the
 * exporter gives them (already quoted and remapped) and renders the object's DDL text.
 */
package com.m.toolcom.dbobject;

public abstract class DBObject {

	protected String name;

	protected String schemaName;

	// the target code from Utils.toToolComTarget or the callers' 1; kept, no DDL differs by it
	protected int target;

	// the owner given to the constructor counts as present until the exporter turns it off
	protected boolean ivdOwner = true;

	protected DBObject(String schemaName, String name, int target) {
		this.schemaName = schemaName;
		this.name = name;
		this.target = target;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSchemaName() {
		return schemaName;
	}

	public void setIvdOwner(boolean ivdOwner) {
		this.ivdOwner = ivdOwner;
	}

	/** owner + "." + name, whatever the owner flag says (the exporter matches dictionary rows by it) */
	public String getFullName() {
		return (schemaName == null) ? name : schemaName + "." + name;
	}

	/** the name as the DDL shows it: with the owner only when the owner flag is set */
	protected String getDDLName() {
		return (ivdOwner && hasText(schemaName)) ? getFullName() : name;
	}

	/** the statement text, without a trailing ";" or "/" line */
	public abstract String getDDL();

	/**
	 * The statements of this object in order. Objects that need more than one statement (comments
	 * on a table or view, a disabled trigger) give them here; each is written as its own statement.
	 */
	public String[] getDDLs() {
		return new String[] { getDDL() };
	}

	/** true for a value that holds a name or text; '""' is what '"'||NULL||'"' gives */
	public static boolean hasText(String s) {
		return s != null && s.length() > 0 && !s.equals("\"\"");
	}

	/** a SQL string literal */
	public static String literal(String s) {
		return "'" + (s == null ? "" : s.replaceAll("'", "''")) + "'";
	}

	/** the names of the columns joined by ", " */
	public static String columnNames(Column[] columns) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < columns.length; i++) {
			if (i > 0) {
				sb.append(", ");
			}
			sb.append(columns[i].getName());
		}
		return sb.toString();
	}

	/** the names of a list joined by ", " */
	public static String join(java.util.List list) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; list != null && i < list.size(); i++) {
			if (i > 0) {
				sb.append(", ");
			}
			sb.append(list.get(i));
		}
		return sb.toString();
	}

	public String toString() {
		return getFullName();
	}
}
