/*
 * Holds the SQL text for reading schema metadata from Oracle dictionary views (ALL_SOURCE,
 * ALL_DEPENDENCIES, ALL_CONSTRAINTS, ALL_INDEXES and the partition and LOB views) and hands it out
 * through plain getters. No statement is run here. Callers bind the ? parameters, fill the %s and
 * {n} placeholders and read result columns by position, so the column order in each string is part
 * of its contract. Several statements come in pairs that differ only by one extra column, such as
 * INTERVAL or LOB properties.
 */
package com.m.expimp.exporter.v6;

import com.m.expimp.exporter.v5sp1.ExportQuery5SP1;

public class ExportQuery6 extends ExportQuery5SP1 {

	/**
	 * Both %s slots take the same owner list as SQL text, for example "'A','B'" passed twice to
	 * String.format. CONNECT BY walks from each object to the rows naming it as parent, and
	 * max(level) gives the object's deepest position in that chain. Source lines with no
	 * dependency row get lev null, which nvl turns into 1. Names used as materialized-view log
	 * triggers are dropped. Rows are ordered by depth, then PACKAGE before PACKAGE BODY and the
	 * other types, then by line. The all_triggers outer join fills column 6 (status) for triggers
	 * only.
	 */
	private static final String sqlPSM01 = " select a.type, a.name, " +
			"'\"'||a.owner||'\"', a.text,  a.line, c.status from ( " +
			"select b.type, b.name,  b.owner, b.text, b.line, lev    " +
			"from (select owner, name, type, max(lev) lev            " +
			"from (select owner, name, type, level lev                    " +
			"from (select owner, name, type, parent_obj_name, parent_obj_type, parent_obj_owner                            " +
			"from all_dependencies                           " +
			"where owner in ( %s" +
			"                                )                             " +
			"and type in ('FUNCTION', 'PACKAGE', 'PACKAGE BODY', 'PROCEDURE', 'TRIGGER', 'TYPE BODY'))              " +
			"connect by prior name = parent_obj_name                     " +
			"and prior type = parent_obj_type                     " +
			"and prior owner = parent_obj_owner)          " +
			"group by owner, name, type) a,         " +
			"(select *            " +
			"from all_source           " +
			"where owner in ( %s  ) and type in ('FUNCTION', 'PACKAGE', 'PACKAGE BODY', 'PROCEDURE', 'TRIGGER', 'TYPE BODY')) b   " +
			"where NOT EXISTS (                          " +
			"select 1                      " +
			"from all_mview_logs c                          " +
			"where c.log_owner = a.owner                      " +
			"and b.name = log_trigger )     " +
			"and b.owner = a.owner(+)     " +
			"and b.name  = a.name(+)     " +
			"and b.type  = a.type(+) ) a,    " +
			"all_triggers c  " +
			"where a.owner=c.owner (+)  " +
			"and a.name=c.trigger_name(+)  " +
			"order by nvl(lev, 1),            " +
			"decode(type, 'PACKAGE',1, 'PACKAGE BODY',2, 'FUNCTION',3, 'PROCEDURE',4, 'TRIGGER', 5, 'TYPE BODY', 6, 7),            " +
			"a.owner, name, line ";

	/**
	 * Takes one ? (owner) and has no ORDER BY, so partitions come back in no fixed order. Only
	 * RANGE, LIST and HASH tables are read. Columns by position: 1 table, 2 partition, 3 bound, 4
	 * partition_no, 5 tablespace, 6 pct_free, 7 ini_trans, 8 partitioning_type, 9 default
	 * tablespace, 10 compression.
	 */
	private static final String sqlTablePartitions = " select '\"'||b.table_name||'\"', " +
			"        '\"'||b.partition_name||'\"', " +
			"        b.bound, " +
			"        b.partition_no, " +
			"        '\"'||b.tablespace_name||'\"', " +
			"        b.pct_free, " +
			"        b.ini_trans, " +
			"        a.partitioning_type, " +
			"        a.def_tablespace_name, " +
			"        b.compression " +
			"   from all_part_tables a, " +
			"        all_tbl_partitions b " +
			"  where a.owner = ? " +
			"    and a.partitioning_type in ('RANGE', 'LIST', 'HASH') " +
			"    and b.owner = a.owner " +
			"    and b.table_name = a.table_name ";

	/**
	 * Same as the query above with a.interval inserted as column 10, so compression moves to
	 * column 11. Callers reading by position must use the matching layout.
	 */
	private static final String sqlTablePartitionsWithInterval = " select '\"'||b.table_name||'\"', " +
			"        '\"'||b.partition_name||'\"', " +
			"        b.bound, " +
			"        b.partition_no, " +
			"        '\"'||b.tablespace_name||'\"', " +
			"        b.pct_free, " +
			"        b.ini_trans, " +
			"        a.partitioning_type, " +
			"        a.def_tablespace_name, " +
			"        a.interval, " +
			"        b.compression " +
			"   from all_part_tables a, " +
			"        all_tbl_partitions b " +
			"  where a.owner = ? " +
			"    and a.partitioning_type in ('RANGE', 'LIST', 'HASH') " +
			"    and b.owner = a.owner " +
			"    and b.table_name = a.table_name ";

	/**
	 * Takes two ? values, owner then table name, and has no partitioning-type filter. It is
	 * ordered by partition_no, so partitions come in their table order. Compression is column 9
	 * because there is no default-tablespace column.
	 */
	private static final String sqlTablePartitionTable = " select '\"'||b.table_name||'\"', " +
			"        '\"'||b.partition_name||'\"', " +
			"        b.bound, " +
			"        b.partition_no, " +
			"        '\"'||b.tablespace_name||'\"', " +
			"        b.pct_free, " +
			"        b.ini_trans, " +
			"        a.partitioning_type, " +
			"        b.compression " +
			"   from all_part_tables a, " +
			"        all_tbl_partitions b " +
			"  where a.owner = ? " +
			"    and a.table_name = ? " +
			"    and b.owner = a.owner " +
			"    and b.table_name = a.table_name " +
			"  order by a.table_name, b.partition_no ";

	/**
	 * Adds a.interval as column 9, which pushes compression to column 10.
	 */
	private static final String sqlTablePartitionTableWithInterval = " select '\"'||b.table_name||'\"', " +
			"        '\"'||b.partition_name||'\"', " +
			"        b.bound, " +
			"        b.partition_no, " +
			"        '\"'||b.tablespace_name||'\"', " +
			"        b.pct_free, " +
			"        b.ini_trans, " +
			"        a.partitioning_type, " +
			"        a.interval, " +
			"        b.compression " +
			"   from all_part_tables a, " +
			"        all_tbl_partitions b " +
			"  where a.owner = ? " +
			"    and a.table_name = ? " +
			"    and b.owner = a.owner " +
			"    and b.table_name = a.table_name " +
			"  order by a.table_name, b.partition_no ";

	/**
	 * {0} sits after the select list and must be empty or start with a comma. {1} to {3} follow
	 * the owner test in the WHERE, so each must be empty or start with AND. Two ? values, both the
	 * owner: one for the constraints, one for the materialized-view subquery. For index-organized
	 * tables, NOT NULL and primary-key constraints are left out. Container tables of non-prebuilt
	 * materialized views are skipped, and REFERENTIAL constraints are excluded here because they
	 * are read by the next query.
	 */
	private static final String sqlConstraints = " select '\"'||constraint_name||'\"', \n" +
			"        '\"'||c.table_name||'\"', \n" +
			"        con_type, \n" +
			"        status, \n" +
			"        '\"'||c.owner||'\"', \n" +
			"        search_condition, \n" +
			"        decode(generated, 'USER NAME', 'Y', 'N') manualFlag, \n" +
			"        delete_rule, \n" +
			"        t.iot_type, \n" +
			"        c.index_owner, \n" +
			"        c.index_name {0} \n" +
			"   from all_constraints c, all_tables t \n" +
			"    where c.owner = ? \n" +
			" {1} {2} {3}" +
			"      and c.table_name not like 'DR$%' " +
			"      and c.table_name not like 'DR#%' " +
			"      and c.owner = t.owner and c.table_name = t.table_name \n" +
			"      and ( t.iot_type is null or \n" +
			"              (t.iot_type like 'IOT%' and c.con_type != 'NOT NULL' and \n" +
			"               c.constraint_type != 'P') \n" +
			"          ) \n" +
			"      and  c.table_name NOT IN ( \n" +
			"           select m.mview_name from all_mviews m \n" +
			"           where m.owner = ? and m.build_mode != 'PREBUILT') \n" +
			"      and con_type != 'REFERENTIAL' \n" +
			"    order by constraint_name ";

	/**
	 * Ends at FROM with no WHERE, so any owner or table filter must be appended by the caller. {0}
	 * must be empty or begin with a comma.
	 */
	private static final String sqlRefConstraints = " select '\"'||constraint_name||'\"' constraint_name, " +
			"        '\"'||table_name||'\"', " +
			"        con_type, " +
			"        status, " +
			"        '\"'||owner||'\"', " +
			"        search_condition, " +
			"        decode(generated, 'USER NAME', 'Y', 'N') manualFlag, " +
			"        delete_rule {0} " +
			"  from all_constraints ";

	/**
	 * Two ? values: table owner, then owner for the materialized-view exclusion. The outer join to
	 * all_part_indexes leaves columns 12 to 14 null for non-partitioned indexes. Index and table
	 * names starting with DR$ or DR# are skipped, as are LOB indexes.
	 */
	private static final String sqlIndexes = " select '\"'||a.table_name||'\"', " +
			"        a.uniqueness, " +
			"        '\"'||a.index_name||'\"', " +
			"        a.pct_free, " +
			"        a.ini_trans, " +
			"        '\"'||a.tablespace_name||'\"', " +
			"        decode(a.logging, 'YES','LOGGING', 'NOLOGGING'), " +
			"        '\"'||a.table_owner||'\"', " +
			"        '\"'||a.owner||'\"', " +
			"        a.partitioned, index_type, " +
			"        b.def_tablespace_name, " +
			"        b.locality, " +
			"        b.partitioning_type " +
			"   from all_indexes a, all_part_indexes b " +
			" where (a.index_type in ('FUNCTION-BASED NORMAL', " +
			"'FUNCTION-BASED NORMAL/REV', 'NORMAL', 'NORMAL/REV', " +
			"         'R-TREE', 'R-TREE/REV', 'XML', 'XML/REV', " +
			"'FUNCTION-BASED BITMAP', " +
			"'BITMAP')) " +
			"    and a.referential = 'NO' " +
			"    and a.index_name not like 'DR$%' " +
			"    and a.index_name not like 'DR#%' " +
			"    and a.index_type != 'LOB' " +
			"    and a.owner = b.owner (+) " +
			"    and a.index_name = b.index_name (+) " +
			"  and a.table_owner = ? " +
			"  and a.table_name NOT IN ( " +
			"          select mview_name " +
			"          from all_mviews " +
			"          where owner = ? " +
			"          and build_mode != 'PREBUILT' ) " +
			"    and a.table_name not like 'DR$%' " +
			"    and a.table_name not like 'DR#%' ";

	/**
	 * Same 14 columns and parameters as sqlIndexes. The last clause drops any index whose name
	 * equals a constraint name of the same owner. Unlike sqlIndexes, index names starting with DR$
	 * or DR# are not filtered here.
	 */
	private static final String sqlIndexesExceptByConstraint = " select '\"'||a.table_name||'\"', " +
			"        a.uniqueness, " +
			"        '\"'||a.index_name||'\"', " +
			"        a.pct_free, " +
			"        a.ini_trans, " +
			"        '\"'||a.tablespace_name||'\"', " +
			"        decode(a.logging, 'YES','LOGGING', 'NOLOGGING'), " +
			"        '\"'||a.table_owner||'\"', " +
			"        '\"'||a.owner||'\"', " +
			"        a.partitioned, index_type, " +
			"        b.def_tablespace_name, " +
			"        b.locality, " +
			"        b.partitioning_type " +
			"   from all_indexes a, all_part_indexes b " +
			" where (a.index_type in ('FUNCTION-BASED NORMAL', " +
			"'FUNCTION-BASED NORMAL/REV', 'NORMAL', 'NORMAL/REV', " +
			"         'R-TREE', 'R-TREE/REV', 'XML', 'XML/REV', " +
			"'FUNCTION-BASED BITMAP', " +
			"'BITMAP')) " +
			"    and a.referential = 'NO' " +
			"    and a.owner = b.owner (+) " +
			"    and a.index_name = b.index_name (+) " +
			"  and a.table_owner = ? " +
			"  and a.table_name NOT IN ( " +
			"          select mview_name " +
			"          from all_mviews " +
			"          where owner = ? " +
			"          and build_mode != 'PREBUILT' ) " +
			"    and a.table_name not like 'DR$%' " +
			"    and a.table_name not like 'DR#%' " +
			"    and not exists  ( " +
			"select e.index_name " +
			"   from all_constraints e " +
			"   where a.owner=e.owner " +
			"   and a.index_name=e.constraint_name )";

	/**
	 * Two ? values: index owner, then index name. Because the WHERE tests b's columns, only rows
	 * present in all_idx_columns survive. column_expression is null unless an expression is
	 * recorded at the same position, and rows come back in column_position order.
	 */
	private static final String sqlIndColUser = "select '\"'||b.column_name||'\"', b.descend, c.column_expression " +
			" from all_idx_columns b full outer join all_idx_expressions c " +
			" on b.index_owner = c.index_owner " +
			" and b.index_name = c.index_name " +
			" and b.table_name = c.table_name " +
			" and b.column_position = c.column_position " +
			" where b.index_owner = ? " +
			" and b.index_name = ? " +
			" order by b.index_name, b.column_position";

	/**
	 * COUNT(INTERVAL) counts only non-null INTERVAL values, so it returns 0 when no visible table
	 * has one. If ALL_PART_TABLES has no INTERVAL column, the statement fails at parse time
	 * instead.
	 */
	private static final String sqlCheckIntervalColumn = "SELECT COUNT(INTERVAL) FROM ALL_PART_TABLES";

	/**
	 * Same dependency-depth ordering as sqlPSM01, limited to TYPE specs, so a type another type
	 * depends on comes first. Both %s slots take the owner list. There is no trigger join, so only
	 * five columns come back.
	 */
	private static final String sqlTypes = " select b.type, b.name, " +
			"'\"'||b.owner||'\"', b.text,  b.line    " +
			"from (select owner, name, type, max(lev) lev            " +
			"from (select owner, name, type, level lev                    " +
			"from (select owner, name, type, parent_obj_name, parent_obj_type, parent_obj_owner                            " +
			"from all_dependencies                           " +
			"where owner in ( %s" +
			"                                )                             " +
			"and type in ('TYPE'))              " +
			"connect by prior name = parent_obj_name                     " +
			"and prior type = parent_obj_type                     " +
			"and prior owner = parent_obj_owner)          " +
			"group by owner, name, type) a,         " +
			"(select *            " +
			"from all_source           " +
			"where owner in ( %s  ) and type in ('TYPE')) b   " +
			"where NOT EXISTS (                          " +
			"select 1                      " +
			"from all_mview_logs c                          " +
			"where c.log_owner = a.owner                      " +
			"and b.name = log_trigger )     " +
			"and b.owner = a.owner(+)     " +
			"and b.name  = a.name(+)     " +
			"and b.type  = a.type(+)   " +
			"order by nvl(lev, 1),            " +
			"b.owner, name, line ";

	/**
	 * One ? (owner). The join to ALL_TAB_COLUMNS on owner, table and column name is what removes
	 * XMLTYPE columns. Five columns, ending with in_row.
	 */
	private static final String sqlTableLobColpropExceptXMLType = " select '\"'||a.table_name||'\"', " +
			"        '\"'||a.column_name||'\"', " +
			"        '\"'||a.segment_name||'\"', " +
			"        '\"'||a.tablespace_name||'\"', " +
			"        a.in_row " +
			"   from ALL_LOBS a, " +
			"        ALL_TABLES b, " +
			"        ALL_TAB_COLUMNS c " +
			"  where a.owner = ? " +
			"    and b.owner = a.owner " +
			"    and b.owner = c.owner " +
			"    and c.data_type not in ('XMLTYPE') " +
			"    and c.column_name = a.column_name " +
			"    and b.table_name = a.table_name " +
			"    and b.table_name = c.table_name ";

	/**
	 * One ? (owner). Adds encrypt, compression and deduplication as columns 6 to 8 and does not
	 * exclude XMLTYPE columns. The IN subquery is not tied to owner or table, so it only requires
	 * that some visible column has that name.
	 */
	private static final String sqlTableLobColprop = " select '\"'||a.table_name||'\"', " +
			"        '\"'||a.column_name||'\"', " +
			"        '\"'||a.segment_name||'\"', " +
			"        '\"'||a.tablespace_name||'\"', " +
			"        a.in_row, " +
			"        a.encrypt, " +
			"        a.compression, " +
			"        a.deduplication " +
			"   from ALL_LOBS a, " +
			"        ALL_TABLES b " +
			"  where a.owner = ? " +
			"    and b.owner = a.owner " +
			"    and b.table_name = a.table_name " +
			"    and a.column_name IN (SELECT COLUMN_NAME FROM ALL_TAB_COLUMNS)";

	/**
	 * Each getter returns its constant as is. Placeholders stay unfilled, so the caller must
	 * format this one with the owner list twice.
	 */
	public String getSqlPSM01() {
		return sqlPSM01;
	}

	public String getSqlTablePartition() {
		return sqlTablePartitions;
	}

	public String getSqlTablePartitionTable() {
		return sqlTablePartitionTable;
	}

	public String getSqlConstraint() {
		return sqlConstraints;
	}

	public String getSqlRefConstraint() {
		return sqlRefConstraints;
	}

	public String getSqlIndexes() {
		return sqlIndexes;
	}

	public String getSqlIndexesExceptByConstraint() {
		return sqlIndexesExceptByConstraint;
	}

	public String getSqlIndColUser() {
		return sqlIndColUser;
	}

	/**
	 * Returns the probe query whose result or failure shows whether INTERVAL can be read from
	 * ALL_PART_TABLES.
	 */
	public String getSqlCheckIntervalColumn() {
		return sqlCheckIntervalColumn;
	}

	/**
	 * Returns the owner-wide partition query whose compression sits at column 11 rather than 10.
	 */
	public String getSqlTablePartitionsWithInterval() {
		return sqlTablePartitionsWithInterval;
	}

	public String getSqlTablePartitionTableWithInterval() {
		return sqlTablePartitionTableWithInterval;
	}

	public String getSqlTypes() {
		return sqlTypes;
	}

	/**
	 * Returns the five-column LOB query that leaves out XMLTYPE columns.
	 */
	public String getTableLobColpropExceptXMLType() {
		return sqlTableLobColpropExceptXMLType;
	}

	/**
	 * Returns the eight-column LOB query that includes encrypt, compression and deduplication.
	 */
	public String getTableLobColProp() {
		return sqlTableLobColprop;
	}
}
