/*
 * Stand-in for the maker's database-object library: the physical attributes of a table or index
 * (PCTFREE, INITRANS, LOGGING). Each value shows in the DDL only when its Ivd flag is set.
 */
package com.m.toolcom;

public class PhysAttr {

	private int target;

	private int pctFree;
	private boolean ivdPctFree;

	private int iniTrans;
	private boolean ivdIniTrans;

	private boolean logging;
	private boolean ivdLogging;

	public PhysAttr(int target) {
		this.target = target;
	}

	public void setPctFree(int pctFree) {
		this.pctFree = pctFree;
	}

	public void setIvdPctFree(boolean b) {
		this.ivdPctFree = b;
	}

	public void setIniTrans(int iniTrans) {
		this.iniTrans = iniTrans;
	}

	public void setIvdIniTrans(boolean b) {
		this.ivdIniTrans = b;
	}

	public void setLogging(boolean logging) {
		this.logging = logging;
	}

	public void setIvdLogging(boolean b) {
		this.ivdLogging = b;
	}

	/** " PCTFREE n INITRANS n LOGGING|NOLOGGING", each part only when flagged */
	public String getDDL() {
		StringBuffer sb = new StringBuffer();
		if (ivdPctFree) {
			sb.append(" PCTFREE ").append(pctFree);
		}
		if (ivdIniTrans) {
			sb.append(" INITRANS ").append(iniTrans);
		}
		if (ivdLogging) {
			sb.append(logging ? " LOGGING" : " NOLOGGING");
		}
		return sb.toString();
	}
}
