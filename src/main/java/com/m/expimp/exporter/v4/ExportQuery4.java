package com.m.expimp.exporter.v4;

import com.m.expimp.exporter.v3.ExportQuery3;

/**
 * Dictionary queries of this version: LOB column properties, index columns with their
 * expressions, and the partition query with a ninth column. The rest is inherited.
 */
public class ExportQuery4 extends ExportQuery3 {

	/**
	 * Binds owner. Five columns: table, column, segment, tablespace, in_row. There is no ORDER BY,
	 * so callers append their own condition or order.
	 */
	private static final String sqlTableLobColprop =
			" select '\"'||a.table_name||'\"', "
		  + "        '\"'||a.column_name||'\"', "
		  + "        '\"'||a.segment_name||'\"', "
		  + "        '\"'||a.tablespace_name||'\"', "
		  + "        a.in_row "
		  + "   from ALL_LOBS a, "
		  + "        ALL_TABLES b "
		  + "  where a.owner = ? "
		  + "    and b.owner = a.owner "
		  + "    and b.table_name = a.table_name ";

	/**
	 * Binds owner. The outer join by position gives a null column_expression for plain columns.
	 * Rows are ordered by index, then column position.
	 */
	private static final String sqlIndColUser =
			" select '\"'||b.column_name||'\"', "
		  + "        b.descend, "
		  + "        '\"'||b.index_name||'\"', "
		  + "        c.column_expression "
		  + "   from all_indexes a, all_idx_columns b, all_idx_expressions c "
		  + "  where a.owner = ? "
		  + "    and (a.index_type in ('FUNCTION-BASED NORMAL', 'FUNCTION-BASED NORMAL/REV', 'NORMAL', 'NORMAL/REV', 'R-TREE', 'R-TREE/REV', 'XML', 'XML/REV')) "
		  + "    and a.referential = 'NO' "
		  + "    and b.index_owner = a.owner "
		  + "    and b.index_name = a.index_name "
		  + "    and b.column_position = c.column_position(+) "
		  + "    and b.index_owner = c.index_owner(+) "
		  + "    and b.index_name = c.index_name(+) "
		  + "  order by a.index_name , b.column_position";

	/**
	 * Binds owner. The ninth column is the table's default tablespace. There is no ORDER BY, so
	 * callers append one.
	 */
	private static final String sqlTablePartitions =
			" select '\"'||b.tbl_name||'\"', "
		  + "        '\"'||b.partition_name||'\"', "
		  + "        b.bound, "
		  + "        b.partition_no, "
		  + "        '\"'||b.ts_name||'\"', "
		  + "        b.pct_free, "
		  + "        b.ini_trans, "
		  + "        a.partitioning_type, "
		  + "        a.def_tablespace_name "
		  + "   from all_part_tables a, "
		  + "        all_tbl_partitions b "
		  + "  where a.owner = ? "
		  + "    and a.partitioning_type in ('RANGE', 'LIST', 'HASH') "
		  + "    and b.owner = a.owner "
		  + "    and b.tbl_name = a.table_name ";

	public String getTableLobColProp() {
		return sqlTableLobColprop;
	}

	public String getSqlIndColUser() {
		return sqlIndColUser;
	}

	public String getSqlTablePartition() {
		return sqlTablePartitions;
	}
}
