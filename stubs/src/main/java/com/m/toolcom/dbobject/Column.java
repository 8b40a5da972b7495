/*
 * Stand-in for the maker's database-object library: one column of a table or view. It keeps
 * what the exporter read from the dictionary and renders the column definition of CREATE TABLE:
 * name, type with length or precision/scale, DEFAULT, NOT NULL, each part only when flagged.
 */
package com.m.toolcom.dbobject;

public class Column extends DBObject {

	private String tableName;
	private String type;
	// the fifth constructor argument (the callers pass 1); kept, no DDL differs by it
	private int kind;

	private String defaultExp;
	private boolean ivdDefault;
	private int length;
	private boolean ivdLength;
	private int prec;
	private boolean ivdPrec;
	// -9999 stands for a NULL scale
	private int scale = -9999;
	private boolean ivdScale;
	private String nullable;
	private boolean ivdNullable;
	private boolean long2Clob;
	private double sizeRatio;
	private String encryptionType;
	private String salt;
	private String charSemantics;
	private boolean ivdVirtual;
	private String comment;
	private boolean ivdComment;

	public Column(String schemaName, String tableName, String name, String type, int kind, int target) {
		super(schemaName, name, target);
		this.tableName = tableName;
		this.type = type;
		this.kind = kind;
	}

	public String getType() {
		return type;
	}

	public void setDefaultExp(String defaultExp) {
		this.defaultExp = defaultExp;
	}

	public void setIvdDefault(boolean b) {
		this.ivdDefault = b;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public void setIvdLength(boolean b) {
		this.ivdLength = b;
	}

	public void setPrec(int prec) {
		this.prec = prec;
	}

	public void setIvdPrec(boolean b) {
		this.ivdPrec = b;
	}

	public void setScale(int scale) {
		this.scale = scale;
	}

	public void setIvdScale(boolean b) {
		this.ivdScale = b;
	}

	public void setNullable(String nullable) {
		this.nullable = nullable;
	}

	public void setIvdNullable(boolean b) {
		this.ivdNullable = b;
	}

	public void setLong2Clob(boolean long2Clob) {
		this.long2Clob = long2Clob;
	}

	public void setSizeRatio(double sizeRatio) {
		this.sizeRatio = sizeRatio;
	}

	public void setEncryptionType(String encryptionType) {
		this.encryptionType = encryptionType;
	}

	public void setSalt(String salt) {
		this.salt = salt;
	}

	public void setCharSemantics(String charSemantics) {
		this.charSemantics = charSemantics;
	}

	public void setIvdVirtual(boolean b) {
		this.ivdVirtual = b;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public void setIvdComment(boolean b) {
		this.ivdComment = b;
	}

	/** the comment when flagged, else null */
	public String getComment() {
		return ivdComment ? comment : null;
	}

	/**
	 * The type as the DDL shows it: character and raw types take their length ("(n CHAR)" with
	 * character semantics 'C'), NUMBER and FLOAT their precision and a scale other than NULL
	 * (-9999) or 0; a precision of 0 means none. Other types stand as the dictionary names them.
	 */
	public String getTypeDDL() {
		String t = (long2Clob && "LONG".equals(type)) ? "CLOB" : type;
		if (t == null) {
			return "";
		}
		String u = t.toUpperCase();
		if (u.equals("CHAR") || u.equals("VARCHAR2") || u.equals("VARCHAR") || u.equals("NCHAR") || u.equals("NVARCHAR2")
				|| u.equals("RAW")) {
			if (!ivdLength) {
				return t;
			}
			boolean charSem = "C".equals(charSemantics) && !u.startsWith("N") && !u.equals("RAW");
			return t + "(" + length + (charSem ? " CHAR" : "") + ")";
		}
		if (u.equals("NUMBER") || u.equals("FLOAT")) {
			if (!ivdPrec || prec == 0) {
				return t;
			}
			if (ivdScale && scale != -9999 && scale != 0) {
				return t + "(" + prec + "," + scale + ")";
			}
			return t + "(" + prec + ")";
		}
		return t;
	}

	/** "C" TYPE [AS (expr)] [DEFAULT expr] [ENCRYPT ...] [NOT NULL] */
	public String getDDL() {
		StringBuffer sb = new StringBuffer(name).append(" ").append(getTypeDDL());
		String def = (defaultExp == null) ? "" : defaultExp.trim();
		if (ivdVirtual) {
			// a virtual column's expression is held where the default is
			sb.append(" AS (").append(def).append(")");
		} else if (ivdDefault && def.length() > 0) {
			sb.append(" DEFAULT ").append(def);
		}
		if (encryptionType != null && encryptionType.length() > 0) {
			sb.append(" ENCRYPT USING ").append(literal(encryptionType));
			if ("NO".equals(salt)) {
				sb.append(" NO SALT");
			}
		}
		if (ivdNullable && "N".equals(nullable)) {
			sb.append(" NOT NULL");
		}
		return sb.toString();
	}
}
