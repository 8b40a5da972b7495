/*
 * Stand-in for the maker's database-object library: a sequence, rendered as CREATE SEQUENCE name
 * INCREMENT BY .. MINVALUE .. MAXVALUE .. START WITH <last number> CACHE n|NOCACHE [NO]CYCLE [NO]ORDER.
 */
package com.m.toolcom.dbobject;

public class Sequence extends DBObject {

	private String incrementBy;
	private String minValue;
	private String maxValue;
	private boolean cycle;
	private String lastNumber;
	private int cacheSize;
	private boolean order;

	public Sequence(String schemaName, String name, int target) {
		super(schemaName, name, target);
	}

	public void setIncrementBy(String incrementBy) {
		this.incrementBy = incrementBy;
	}

	public void setMinValue(String minValue) {
		this.minValue = minValue;
	}

	public void setMaxValue(String maxValue) {
		this.maxValue = maxValue;
	}

	public void setCycle(boolean cycle) {
		this.cycle = cycle;
	}

	public void setLastNumber(String lastNumber) {
		this.lastNumber = lastNumber;
	}

	public void setCacheSize(int cacheSize) {
		this.cacheSize = cacheSize;
	}

	public void setOrder(boolean order) {
		this.order = order;
	}

	public String getDDL() {
		StringBuffer sb = new StringBuffer("CREATE SEQUENCE ").append(getDDLName());
		if (incrementBy != null) {
			sb.append(" INCREMENT BY ").append(incrementBy);
		}
		if (minValue != null) {
			sb.append(" MINVALUE ").append(minValue);
		}
		if (maxValue != null) {
			sb.append(" MAXVALUE ").append(maxValue);
		}
		if (lastNumber != null) {
			sb.append(" START WITH ").append(lastNumber);
		}
		sb.append(cacheSize > 0 ? " CACHE " + cacheSize : " NOCACHE");
		sb.append(cycle ? " CYCLE" : " NOCYCLE");
		sb.append(order ? " ORDER" : " NOORDER");
		return sb.toString();
	}
}
