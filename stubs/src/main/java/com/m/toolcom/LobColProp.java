/*
 * Stand-in for the maker's database-object library: the storage of one LOB column
 * (segment, tablespace, storage in row, compression, deduplication, encryption), rendered as
 * LOB ("C") STORE AS "SEG" (TABLESPACE "TS" ENABLE STORAGE IN ROW ...).
 */
package com.m.toolcom;

import com.m.toolcom.dbobject.DBObject;

public class LobColProp {

	private String colName;
	private boolean inRow;
	private String segName;
	private String tsName;
	// the fifth constructor argument (the callers pass ""); kept, no DDL differs by it
	private String option;
	private String compression;
	private String deduplication;
	private boolean encrypt;

	public LobColProp(String colName, boolean inRow, String segName, String tsName) {
		this(colName, inRow, segName, tsName, "", null, null);
	}

	public LobColProp(String colName, boolean inRow, String segName, String tsName, String option, String compression,
			String deduplication) {
		this.colName = colName;
		this.inRow = inRow;
		this.segName = segName;
		this.tsName = tsName;
		this.option = option;
		this.compression = compression;
		this.deduplication = deduplication;
	}

	public void setEncrypt(boolean encrypt) {
		this.encrypt = encrypt;
	}

	public String getDDL() {
		StringBuffer sb = new StringBuffer("LOB (").append(colName).append(") STORE AS");
		if (DBObject.hasText(segName)) {
			sb.append(" ").append(segName);
		}
		sb.append(" (");
		if (DBObject.hasText(tsName)) {
			sb.append("TABLESPACE ").append(tsName).append(" ");
		}
		sb.append(inRow ? "ENABLE" : "DISABLE").append(" STORAGE IN ROW");
		// the dictionary says NO / NONE when a LOB has no compression or deduplication
		if (compression != null && !compression.equals("NO") && !compression.equals("NONE")) {
			sb.append(" COMPRESS ").append(compression);
		}
		if (deduplication != null && !deduplication.equals("NO") && !deduplication.equals("NONE")) {
			sb.append(" DEDUPLICATE");
		}
		if (encrypt) {
			sb.append(" ENCRYPT");
		}
		sb.append(")");
		return sb.toString();
	}
}
