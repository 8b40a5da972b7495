/*
 * Stand-in for the maker's database-object library: a view, rendered as
 * CREATE OR REPLACE VIEW name [(columns)] AS text; a flagged comment follows in getDDLs().
 */
package com.m.toolcom.dbobject;

public class View extends DBObject {

	private String text;
	// the dictionary's flag column; kept, no DDL differs by it
	private int flag;
	private String comment;
	private boolean ivdComment;
	private Column[] columns;
	private boolean ivdColList;

	public View(String schemaName, String name, String text, int target) {
		super(schemaName, name, target);
		this.text = text;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public void setIvdComment(boolean b) {
		this.ivdComment = b;
	}

	public void setColumns(Column[] columns) {
		this.columns = columns;
	}

	public void setIvdColList(boolean b) {
		this.ivdColList = b;
	}

	public String getDDL() {
		StringBuffer sb = new StringBuffer("CREATE OR REPLACE VIEW ").append(getDDLName());
		if (ivdColList && columns != null && columns.length > 0) {
			sb.append(" (").append(columnNames(columns)).append(")");
		}
		sb.append(" AS\n").append(text == null ? "" : text.trim());
		return sb.toString();
	}

	public String[] getDDLs() {
		if (ivdComment && comment != null) {
			return new String[] { getDDL(), "COMMENT ON TABLE " + getDDLName() + " IS " + literal(comment) };
		}
		return new String[] { getDDL() };
	}
}
