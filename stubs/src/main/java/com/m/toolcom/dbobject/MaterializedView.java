/*
 * Stand-in for the maker's database-object library: a materialized view, rendered as
 * CREATE MATERIALIZED VIEW name [(cols)] [attributes] [PARTITION BY ...] BUILD ... REFRESH ...
 * [START WITH .. NEXT ..] [ENABLE QUERY REWRITE] AS query; a flagged comment follows in getDDLs().
 */
package com.m.toolcom.dbobject;

import com.m.toolcom.Partition;
import com.m.toolcom.PhysAttr;

public class MaterializedView extends DBObject {

	private String query;
	private String buildMode;
	private String refreshMethod;
	private String refreshMode;
	private boolean rewriteEnabled;
	private String startWith;
	private String next;
	private String comment;
	private boolean ivdComment;
	private Column[] columns;
	private boolean ivdColList;
	private PhysAttr physAttr;
	private boolean ivdPhysAttr;
	private Partition[] partitions;
	private boolean ivdPartition;

	public MaterializedView(String schemaName, String name, String query, int target) {
		super(schemaName, name, target);
		this.query = query;
	}

	/** IMMEDIATE, DEFERRED or PREBUILT */
	public void setBuildMode(String buildMode) {
		this.buildMode = buildMode;
	}

	/** FAST, COMPLETE or FORCE */
	public void setRefreshMethod(String refreshMethod) {
		this.refreshMethod = refreshMethod;
	}

	/** DEMAND or COMMIT */
	public void setRefreshMode(String refreshMode) {
		this.refreshMode = refreshMode;
	}

	public void setRewriteEnabled(boolean rewriteEnabled) {
		this.rewriteEnabled = rewriteEnabled;
	}

	public void setStartWith(String startWith) {
		this.startWith = startWith;
	}

	public void setNext(String next) {
		this.next = next;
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

	public void setPhysAttr(PhysAttr physAttr) {
		this.physAttr = physAttr;
	}

	public void setIvdPhysAttr(boolean b) {
		this.ivdPhysAttr = b;
	}

	public void setPartition(Partition[] partitions) {
		this.partitions = partitions;
	}

	public void setIvdPartition(boolean b) {
		this.ivdPartition = b;
	}

	public String getDDL() {
		StringBuffer sb = new StringBuffer("CREATE MATERIALIZED VIEW ").append(getDDLName());
		if (ivdColList && columns != null && columns.length > 0) {
			sb.append(" (").append(columnNames(columns)).append(")");
		}
		if (ivdPhysAttr && physAttr != null) {
			sb.append(physAttr.getDDL());
		}
		if (ivdPartition && partitions != null && partitions.length > 0) {
			sb.append("\n").append(Partition.getClause(partitions));
		}
		if (buildMode != null) {
			sb.append("\nBUILD ").append("PREBUILT".equalsIgnoreCase(buildMode) ? "ON PREBUILT TABLE" : buildMode);
		}
		if ("NEVER".equalsIgnoreCase(refreshMethod)) {
			sb.append("\nNEVER REFRESH");
		} else if (refreshMethod != null || refreshMode != null) {
			sb.append("\nREFRESH");
			if (refreshMethod != null) {
				sb.append(" ").append(refreshMethod);
			}
			if (refreshMode != null && !"NEVER".equalsIgnoreCase(refreshMode)) {
				sb.append(" ON ").append(refreshMode);
			}
		}
		if (startWith != null && startWith.length() > 0) {
			sb.append(" START WITH ").append(startWith);
		}
		if (next != null && next.length() > 0) {
			sb.append(" NEXT ").append(next);
		}
		if (rewriteEnabled) {
			sb.append("\nENABLE QUERY REWRITE");
		}
		sb.append("\nAS\n").append(query == null ? "" : query.trim());
		return sb.toString();
	}

	public String[] getDDLs() {
		if (ivdComment && comment != null) {
			return new String[] { getDDL(), "COMMENT ON MATERIALIZED VIEW " + getDDLName() + " IS " + literal(comment) };
		}
		return new String[] { getDDL() };
	}
}
