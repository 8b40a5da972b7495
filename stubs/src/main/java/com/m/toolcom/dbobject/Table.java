/*
 * Stand-in for the maker's database-object library: a table. It keeps what the exporter read
 * (columns, tablespace, physical attributes, partitions, LOB storage, external organization,
 * comments) and renders CREATE TABLE; the comments follow as COMMENT ON statements in getDDLs().
 */
package com.m.toolcom.dbobject;

import com.m.toolcom.LobColProp;
import com.m.toolcom.Partition;
import com.m.toolcom.PhysAttr;

import java.util.ArrayList;
import java.util.List;

public class Table extends DBObject {

	// plain dictionary names from the constructor; they stay when setName gives a remapped name
	private String paramName;
	private String paramSchema;

	private String selectedPartition;
	private int exportedPartitionCnt;

	private Column[] columns;
	private boolean ivdColList;
	private String tsName;
	private boolean ivdTsName;
	private PhysAttr physAttr;
	private boolean ivdPhysAttr;
	// the dictionary's property bits; kept, no DDL differs by them
	private int property;
	private boolean ivdProperty;
	private String comment;
	private boolean ivdComment;
	private String iotType;
	private boolean ivdIotType;
	private Partition[] partitions;
	private boolean ivdPartition;
	private LobColProp[] lobColProps;
	private boolean ivdColProp;
	private String dirName;
	private String accessParam;
	private String location;
	private boolean ivdExternal;

	public Table(String schemaName, String name, int target) {
		super(schemaName, name, target);
		this.paramName = (name == null) ? null : name.replaceAll("\"", "");
		this.paramSchema = (schemaName == null) ? null : schemaName.replaceAll("\"", "");
	}

	/** the table name for bind parameters: the name given at construction, without double quotes */
	public String getParamName() {
		return paramName;
	}

	public String getParamSchema() {
		return paramSchema;
	}

	public String getSelectedPartition() {
		return selectedPartition;
	}

	public void setSelectedPartition(String selectedPartition) {
		this.selectedPartition = selectedPartition;
	}

	public int getExportedPartitionCnt() {
		return exportedPartitionCnt;
	}

	public void setExportedPartitionCnt(int exportedPartitionCnt) {
		this.exportedPartitionCnt = exportedPartitionCnt;
	}

	public Column[] getColumns() {
		return columns;
	}

	public void setColumns(Column[] columns) {
		this.columns = columns;
	}

	public void setIvdColList(boolean b) {
		this.ivdColList = b;
	}

	public void setTsName(String tsName) {
		this.tsName = tsName;
	}

	public void setIvdTsName(boolean b) {
		this.ivdTsName = b;
	}

	public void setPhysAttr(PhysAttr physAttr) {
		this.physAttr = physAttr;
	}

	public void setIvdPhysAttr(boolean b) {
		this.ivdPhysAttr = b;
	}

	public void setProperty(int property) {
		this.property = property;
	}

	public void setIvdProperty(boolean b) {
		this.ivdProperty = b;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public void setIvdComment(boolean b) {
		this.ivdComment = b;
	}

	public void setIotType(String iotType) {
		this.iotType = iotType;
	}

	public void setIvdIotType(boolean b) {
		this.ivdIotType = b;
	}

	public boolean isIvdIotType() {
		return ivdIotType;
	}

	/** the partitions, or null for a table that has none */
	public Partition[] getPartitions() {
		return partitions;
	}

	public int getPartitionCnt() {
		return (partitions == null) ? 0 : partitions.length;
	}

	public void setPartition(Partition[] partitions) {
		this.partitions = partitions;
	}

	public void setIvdPartition(boolean b) {
		this.ivdPartition = b;
	}

	public void setLobColprop(LobColProp[] lobColProps) {
		this.lobColProps = lobColProps;
	}

	public void setIvdColProp(boolean b) {
		this.ivdColProp = b;
	}

	public void setDirName(String dirName) {
		this.dirName = dirName;
	}

	public void setAccessParam(String accessParam) {
		this.accessParam = accessParam;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public void setIvdExternal(boolean b) {
		this.ivdExternal = b;
	}

	public boolean isIvdExternal() {
		return ivdExternal;
	}

	/**
	 * CREATE TABLE name (columns) [ORGANIZATION INDEX | ORGANIZATION EXTERNAL (...)]
	 * [TABLESPACE ts] [PCTFREE/INITRANS/LOGGING] [LOB (...) STORE AS ...] [PARTITION BY ...]
	 */
	public String getDDL() {
		StringBuffer sb = new StringBuffer("CREATE TABLE ").append(getDDLName());
		if (ivdColList && columns != null) {
			sb.append(" (\n");
			for (int i = 0; i < columns.length; i++) {
				if (i > 0) {
					sb.append(",\n");
				}
				sb.append("  ").append(columns[i].getDDL());
			}
			sb.append("\n)");
		}
		if (ivdExternal) {
			// an external table has no segment: no tablespace, storage, LOB or partitions
			sb.append("\nORGANIZATION EXTERNAL (");
			if (hasText(dirName)) {
				sb.append("DEFAULT DIRECTORY ").append(dirName);
			}
			if (accessParam != null && accessParam.length() > 0) {
				sb.append(" ACCESS PARAMETERS (").append(accessParam).append(")");
			}
			if (location != null && location.length() > 0) {
				sb.append(" LOCATION (").append(literal(location)).append(")");
			}
			sb.append(")");
			return sb.toString();
		}
		if (ivdIotType) {
			sb.append("\nORGANIZATION INDEX");
		}
		if (ivdTsName && hasText(tsName)) {
			sb.append("\nTABLESPACE ").append(tsName);
		}
		if (ivdPhysAttr && physAttr != null) {
			sb.append(physAttr.getDDL());
		}
		if (ivdColProp && lobColProps != null) {
			for (int i = 0; i < lobColProps.length; i++) {
				sb.append("\n").append(lobColProps[i].getDDL());
			}
		}
		if (ivdPartition && partitions != null && partitions.length > 0) {
			sb.append("\n").append(Partition.getClause(partitions));
		}
		return sb.toString();
	}

	/** CREATE TABLE, then COMMENT ON TABLE and COMMENT ON COLUMN for each flagged comment */
	public String[] getDDLs() {
		List list = new ArrayList();
		list.add(getDDL());
		if (ivdComment && comment != null) {
			list.add("COMMENT ON TABLE " + getDDLName() + " IS " + literal(comment));
		}
		for (int i = 0; ivdColList && columns != null && i < columns.length; i++) {
			if (columns[i].getComment() != null) {
				list.add("COMMENT ON COLUMN " + getDDLName() + "." + columns[i].getName() + " IS " + literal(columns[i].getComment()));
			}
		}
		return (String[]) list.toArray(new String[0]);
	}
}
