/*
 * Holds the SQL text used to read schema definitions from the data dictionary: tablespaces, data
 * files, tables, columns, partitions, views, synonyms, sequences, privileges, indexes,
 * constraints, stored code, external tables and database links. All queries are static final
 * constants and nothing here changes at run time, so each getter returns the same string, or null
 * where this class supplies no query. A question mark is a JDBC bind parameter that the caller
 * fills in order. Text such as {0} is a placeholder that the caller must replace, possibly with
 * empty text, before the statement runs. Most select lists wrap identifiers as '"'||name||'"', so
 * each value comes back already double-quoted.
 */
package com.m.expimp.exporter.v3;

import com.m.expimp.exporter.AbstractExportQuery;

/**
 * Only constants and getters live in this class; the base class type is what callers hold.
 */
public class ExportQuery3 extends AbstractExportQuery{
	
	/**
	 * Takes no binds and returns only PERMANENT tablespaces. The two trailing '' columns pad each
	 * row to ten columns.
	 */
	private static final String sqlTablespace =
	        " select '\"'||tablespace_name||'\"',         ts_id,         block_size,         next_extent,         status,         logging,         force_logging,         allocation_type,         '',         ''    from dba_tablespaces   where contents = 'PERMANENT' ";
	/**
	 * Binds one tablespace name. file_name is wrapped in single quotes rather than double quotes,
	 * so it comes back as a quoted string literal. Files are listed by relative_fno.
	 */
	private static final String sqlDataFile =
	        " select ''''||file_name||'''',         bytes,  \t\t AUTOEXTENSIBLE, \t\t\t INCREMENT_BY*8192 next, \t\t MAXBYTES    from dba_data_files   where tablespace_name = ?   " +
	        "order by relative_fno ";

	/**
	 * {0} and {1} hold extra conditions and must be replaced, possibly with empty text, before the
	 * SQL is run. PROPERTY is 1 for TRANSACTION duration, 2 for SESSION and 0 otherwise. The
	 * comment view is inner-joined, so only tables with a TABLE row in ALL_TAB_COMMENTS come back.
	 * There is no ORDER BY, so callers append one.
	 */
	private static final String sqlTables =
	        " select '\"'||a.table_name||'\"',         '\"'||a.tablespace_name||'\"',         a.ini_trans,         a.pct_free,         a.logging,         decode(a.duration, 'TRANSACTION', 1, 'SESSION', 2, 0) PROPERTY, \t\t"
	                + " b.comments    from ALL_TABLES a,           ALL_TAB_COMMENTS b  where a.owner = ?  and b.owner = a.owner  {0} {1}  and b.table_name = a.table_name  and b.table_type = 'TABLE'";
	/**
	 * Binds the owner. {0} sits after the eleventh select column, so whatever fills it adds
	 * columns to the row. {1} and {2} sit after the owner join and take extra WHERE conditions.
	 * Ordering by table name and then column_id keeps each table's columns together and in
	 * definition order.
	 */
	private static final String sqlTableColumns =
	        " select '\"'||c.table_name||'\"',         '\"'||c.column_name||'\"',         c.data_type,         c.data_default,         c.data_length,         c.data_precision,         c.data_scale,         "
	                + "c.nullable,         '',         '',         '' {0}   from all_tab_columns c,         all_tables t   where t.owner = ?     and c.owner = t.owner     {1} {2}     and c.table_name = t.table_name   order by c.table_name, c.column_id ";
	/**
	 * Binds the owner only and keeps RANGE, LIST and HASH partitioning. There is no ORDER BY, so
	 * the partitions of different tables are not grouped by this text alone.
	 */
	private static final String sqlTablePartitions =
	        " select '\"'||b.tbl_name||'\"',         '\"'||b.partition_name||'\"',         b.bound,         b.partition_no,         '\"'||b.ts_name||'\"',         b.pct_free,         b.ini_trans, \t\t "
	                + "a.partitioning_type    from all_part_tables a,         all_tbl_partitions b   where a.owner = ?     and a.partitioning_type in ('RANGE', 'LIST', 'HASH')     and b.owner = a.owner     and "
	                + "b.tbl_name = a.table_name ";
	/**
	 * Same eight columns as sqlTablePartitions, narrowed to one table. It binds owner then table
	 * name and returns partitions in partition_no order.
	 */
	private static final String sqlTablePartitionTable =
	        " select '\"'||b.tbl_name||'\"',         '\"'||b.partition_name||'\"',         b.bound,         b.partition_no,         '\"'||b.ts_name||'\"',         b.pct_free,         b.ini_trans, \t\t "
	                + "a.partitioning_type    from all_part_tables a,         all_tbl_partitions b   where a.owner = ?     and a.table_name = ?     and b.owner = a.owner     and b.tbl_name = a.table_name   order by "
	                + "b.partition_no ";
	/**
	 * Subpartitions of one partition of a table, ordered by subpartition number.
	 */
	public final static String sqlTableSubPartitions =
	        " select a.subpartitioning_type,         '\"'||b.subpartition_name||'\"',         b.bound,          b.ini_trans,          b.pct_free,          "
	                + "b.tablespace_name    from all_part_tables a,           all_tab_subpartitions b \twhere a.owner = ?     and b.owner = a.owner \t  "
	                + "and b.table_name = ? \t  and a.table_name = b.table_name \t  and b.partition_name = ? \torder by b.subpartition_no";
	/**
	 * Binds owner then table name and returns the subpartition key columns in key order.
	 */
	public final static String sqlTableSubPartitionColumns =
	        "select '\"'||column_name||'\"'      from all_subpart_key_columns      where owner = ?      and name = ?      order by column_position ";
	/**
	 * column_position is selected beside the name so that DISTINCT and the ORDER BY on position
	 * work together. Each row therefore has two columns, with the position second.
	 */
	private static final String sqlTablePartColumns =
	        " select distinct '\"'||column_name||'\"', \t\t\tcolumn_position  from all_part_key_columns   where owner = ?     and name = ?   order by column_position ";
	/**
	 * Binds the owner. The third column is always null. The join to all_tab_comments is an inner
	 * join, so a view appears only if it has a comment row. The embedded newlines do not change
	 * the result.
	 */
	private static final String sqlViews =
	        " select '\"'||view_name||'\"', \n        text, \n        null, \n        comments \n   from all_views v, all_tab_comments c \n  where v.owner = ?     "
	                + "and v.owner = c.owner \n    and v.view_name = c.table_name \n  order by v.view_name ";
	/**
	 * Binds the owner and returns eight columns per row, three fewer than sqlTableColumns and with
	 * no placeholder. Rows come grouped by view and in column_id order.
	 */
	private static final String sqlViewColumns =
	        " select '\"'||c.table_name||'\"',         '\"'||c.column_name||'\"',         c.data_type,         c.data_default,         c.data_length,         "
	                + "c.data_precision,         c.data_scale,         c.nullable    from all_tab_columns c,         all_views v   where v.owner = ?     and "
	                + "c.owner = v.owner     and c.table_name = v.view_name   order by c.table_name, c.column_id ";
	/**
	 * Binds owner then table name for a single table. The eleventh column is the literal 'B', and
	 * {0} follows it so extra columns can be added. Rows come in column_id order.
	 */
	private static final String sqlTableColumnTable =
	        " select '\"'||c.table_name||'\"',         '\"'||c.column_name||'\"',         c.data_type,         c.data_default,         c.data_length,         "
	                + "c.data_precision,         c.data_scale,         c.nullable,         '',         '',         'B' {0}   from all_tab_columns c  where owner = ?     and table_name = ?   order by column_id ";
	/**
	 * Binds owner, table name and column name in that order. Null comments are filtered out, so no
	 * row means the column has no comment.
	 */
	public final static String sqlColumnComments =
	        " select COMMENTS  from ALL_COL_COMMENTS  where OWNER = ?  and TABLE_NAME = ?  and COLUMN_NAME = ?  and COMMENTS is not null ";
	/**
	 * Binds the synonym owner. All four returned names are double-quoted.
	 */
	private static final String sqlSynonyms =
	        " select '\"'||org_object_owner||'\"',         '\"'||org_object_name||'\"',         '\"'||synonym_name||'\"',         '\"'||owner||'\"'    from "
	                + "all_synonyms   where owner = ? ";
	/**
	 * Binds the owner. file_spec is returned unquoted.
	 */
	private static final String sqlLibraries =
	        "select '\"'||library_name||'\"',  file_spec from all_libraries  where owner = ?";
	/**
	 * Binds the sequence owner. Apart from the quoted name, the values come back exactly as the
	 * view stores them.
	 */
	private static final String sqlSequence =
	        " select '\"'||sequence_name||'\"',         increment_by,         min_value,         max_value,         cycle_flag,         last_number,         "
	                + "cache_size,         order_flag    from all_sequences   where sequence_owner = ? ";
	/**
	 * Takes no binds. It unions system privileges with granted roles, so one grantee can have rows
	 * of both kinds. SYS, SYSCAT and SYSGIS are excluded. The alias priv from the first branch
	 * names the column used by the ORDER BY. Here the grantee is not quoted.
	 */
	private static final String sqlRoleSysPrivs =
	        " select privilege priv,         grantee,         decode(admin_option, 'YES', 4, 0)    from dba_sys_privs   where grantee not in ('SYS', "
	                + "'SYSCAT', 'SYSGIS')   union all  select granted_role,         grantee,         decode(admin_option, 'YES', 4, 0)    from "
	                + "dba_role_privs   where grantee not in ('SYS', 'SYSCAT', 'SYSGIS')   order by grantee, priv ";
	/**
	 * The current user's name must be bound twice, once for each branch of the union. Unlike
	 * sqlRoleSysPrivs, the grantee comes back double-quoted.
	 */
	private static final String sqlUserRoleSysPrivs =
	        " select privilege priv,         '\"'||username||'\"',         decode(admin_option, 'YES', 4, 0)    from user_sys_privs   where username = ? "
	                + " union all  select granted_role,         '\"'||grantee||'\"',         decode(admin_option, 'YES', 4, 0)    from user_role_privs   where "
	                + "grantee = ?   order by priv ";
	/**
	 * Binds the index owner. Unlike sqlIndColUser it has no index-type filter and no ORDER BY.
	 */
	private static final String sqlIndColTable =
	        " select '\"'||column_name||'\"',         descend,         '\"'||index_name||'\"'    from all_idx_columns   where index_owner = ? ";
	/**
	 * Binds the owner and keeps the same index types and the same referential = 'NO' rule as
	 * sqlIndexes. Ordering by index name and then column_position returns each index's columns
	 * together and in key order.
	 */
	private static final String sqlIndColUser =
	        " select '\"'||b.column_name||'\"',         b.descend,         '\"'||b.index_name||'\"'    from all_indexes a, all_idx_columns b  where a."
	                + "owner = ?     and (a.index_type in ('NORMAL', 'NORMAL/REV', 'R-TREE', 'R-TREE/REV', 'XML', 'XML/REV' ))    and a.referential = 'NO'     and b.index_owner = a.owner     and "
	                + "b.index_name = a.index_name  order by a.index_name , b.column_position";
	/**
	 * Binds the owner. {0} takes an extra condition, or empty text. Referential constraints are
	 * excluded here and read by the other constraint queries. manualFlag is Y only when generated
	 * equals 'USER NAME'.
	 */
	private static final String sqlConstraints =
	        " select '\"'||constraint_name||'\"',         '\"'||table_name||'\"',         con_type,         status,         '\"'||owner||'\"',         search_"
	                + "condition,         decode(generated, 'USER NAME', 'Y', 'N') manualFlag,         delete_rule    from all_constraints     where owner = ? "
	                + "{0}      and con_type != 'REFERENTIAL'      order by constraint_name ";

	/**
	 * Has no WHERE clause, so the caller appends all filtering. Its columns match sqlConstraints,
	 * except that the first column is aliased constraint_name.
	 */
	private static final String sqlRefConstraints =
	        " select '\"'||constraint_name||'\"' constraint_name,         '\"'||table_name||'\"',         con_type,         status,         '\"'||owner||'\"',"
	                + "         search_condition,         decode(generated, 'USER NAME', 'Y', 'N') manualFlag,         delete_rule    from all_constraints";
	/**
	 * Pairs each referential constraint a with the constraint b that it references. The returned
	 * details belong to b, and seq is the quoted "owner"."name" key of a. There are no binds and
	 * no ORDER BY.
	 */
	private static final String sqlRefConst =
	        " select '\"'||b.constraint_name||'\"',        '\"'||b.table_name||'\"',        b.con_type,        b.status,        b.search_condition,        '\""
	                + "'||b.owner||'\"',        '\"'||a.owner||'\".\"'||a.constraint_name||'\"' seq   from all_constraints a,        all_constraints b  where "
	                + "a.con_type = 'REFERENTIAL'    and b.owner    = a.r_owner    and b.constraint_name = a.r_constraint_name ";
	/**
	 * Names two views but has no WHERE clause, so the caller must append the join between them as
	 * well as any filter.
	 */
	private static final String sqlOwnConstColumns =
	        " select '\"'||b.owner||'\".\"'||b.constraint_name||'\"',         '\"'||a.column_name||'\"'    from all_cons_columns a, all_constraints b ";
	/**
	 * The first column uses the same quoted "owner"."name" form as the seq column of sqlRefConst,
	 * so rows can be matched to constraints by that string. It covers five constraint types and
	 * takes no binds.
	 */
	private static final String sqlConstCols =
	        " select '\"'||b.owner||'\".\"'||b.constraint_name||'\"',         '\"'||a.column_name||'\"'    from all_cons_columns a, all_constraints b   "
	                + "where b.owner = a.owner     and b.constraint_name = a.constraint_name     and b.con_type in ('NOT NULL','CHECK','UNIQUE','PRIMARY KEY','REFERENTIAL') ";
	/**
	 * seq joins four quoted parts: the referencing constraint's owner and name, then the
	 * referenced constraint's owner and name. For example, a = S.FK1 referencing b = S.PK1 gives
	 * "S"."FK1"."S"."PK1". The listed columns are those of the referenced constraint. No column
	 * order is imposed.
	 */
	private static final String sqlRefConstCols =
	        " select '\"'||a.owner||'\".\"'||a.constraint_name||'\".\"'||b.owner||'\".\"'||b.constraint_name||'\"' seq,         '\"'||c.column_name||'\"'    "
	                + "from all_constraints a,         all_constraints b,         all_cons_columns c   where a.con_type = 'REFERENTIAL'     and b.owner    = a.r_owner     and "
	                + "b.constraint_name = a.r_constraint_name     and c.owner = b.owner     and c.constraint_name = b.constraint_name ";
	// sqlPSM01, sqlPSM02 and sqlPSM03 are joined around the owner lists of the two "owner in (" clauses.
	private static final String sqlPSM01 =
	        " select b.type, b.name, '\"'||b.owner||'\"', b.text    from (select owner, name, type, max(lev) lev            from (select owner, name, type, level lev                    from "
	                + "(select owner, name, type, parent_obj_name, parent_obj_type, parent_obj_owner                            from all_dependencies                           "
	                + "where owner in ( ";
	/**
	 * Closes the first owner list and limits the dependency rows to FUNCTION, PACKAGE, PACKAGE
	 * BODY, PROCEDURE and TRIGGER. It then walks the dependency tree, takes the deepest level per
	 * object, and opens the second owner list over all_source. The pieces are joined in this
	 * order: sqlPSM01, owner list, sqlPSM02, owner list, sqlPSM03.
	 */
	private static final String sqlPSM02 =
	        "                                )                             and type in ('FUNCTION', 'PACKAGE', 'PACKAGE BODY', 'PROCEDURE', 'TRIGGER'))              "
	                + "connect by prior name = parent_obj_name                     and prior type = parent_obj_type                     and prior owner = "
	                + "parent_obj_owner)          group by owner, name, type) a,         (select *            from all_source           where owner in ( ";
	/**
	 * The CONNECT BY walks from each object to the objects that depend on it. An object's max(lev)
	 * is therefore the length of the longest chain of objects it depends on, so ordering by
	 * nvl(lev, 1) puts dependencies before their dependents. The outer join keeps source with no
	 * dependency row, at level 1. Within a level the order is PACKAGE, PACKAGE BODY, FUNCTION,
	 * PROCEDURE, TRIGGER, then the rest, and each object's source comes in line order.
	 */
	private static final String sqlPSM03 =
	        "  )) b   where b.owner = a.owner(+)     and b.name  = a.name(+)     and b.type  = a.type(+)   order by nvl(lev, 1),            decode(type, 'PACKAGE',1, 'PACKAGE "
	                + "BODY',2, 'FUNCTION',3, 'PROCEDURE',4, 'TRIGGER', 5, 6),            b.owner, name, b.line ";
	/**
	 * Takes four binds, in the order grantee, owner, grantee, owner. Each in (?) compares against
	 * one bound value. A row is returned when the grantee matches, or when the owner matches and
	 * the grant is to PUBLIC. Column privileges are unioned in with DISTINCT. The aliases
	 * ownername and tablename name the columns used by the ORDER BY.
	 */
	private static final String sqlObjPrivs =
	        "  select privilege,         '\"'||owner||'\"' as ownername,         '\"'||table_name||'\"' as tablename,         decode(grantable, 'YES', 1, 0),"
	                + "         '\"'||grantee||'\"'   from all_tbl_privs   where grantee in (?)       or (owner in (?) and grantee = 'PUBLIC')  union all   "
	                + "select distinct privilege,        '\"'||owner||'\"',        '\"'||table_name||'\"',        decode(grantable, 'YES', 1, 0),        '\"'||grantee||'\"'   from "
	                + "all_col_privs   where grantee in (?)      or (owner in (?) and grantee = 'PUBLIC')  order by privilege, ownername, tablename ";
	/**
	 * Same binds, columns and order as sqlObjPrivs, but read from the dba views instead of the all
	 * views.
	 */
	private static final String sqlObjPrivs_DBA =
	        "  select privilege,         '\"'||owner||'\"' as ownername,         '\"'||table_name||'\"' as tablename,         decode(grantable, 'YES', 1, 0),"
	                + "         '\"'||grantee||'\"'   from dba_tbl_privs   where grantee in (?)       or (owner in (?) and grantee = 'PUBLIC')  union all   "
	                + "select distinct privilege,        '\"'||owner||'\"',        '\"'||table_name||'\"',        decode(grantable, 'YES', 1, 0),        '\"'||grantee||'\"'   from "
	                + "dba_col_privs   where grantee in (?)      or (owner in (?) and grantee = 'PUBLIC')  order by privilege, ownername, tablename ";
	/**
	 * Has no WHERE clause, so the caller supplies any filter. The privilege itself is returned
	 * unquoted.
	 */
	private static final String sqlObjPrivCol =
	        " select '\"'||column_name||'\"',         '\"'||table_name||'\"',         '\"'||owner||'\"',         privilege    from all_col_privs ";
	/**
	 * Same as sqlObjPrivCol, but read from dba_col_privs.
	 */
	private static final String sqlObjPrivCol_DBA =
	        " select '\"'||column_name||'\"',         '\"'||table_name||'\"',         '\"'||owner||'\"',         privilege    from dba_col_privs ";
	/**
	 * The (+) outer join to all_part_indexes keeps indexes that are not partitioned, and for them
	 * def_tablespace_name is null. logging is turned into the keyword LOGGING or NOLOGGING. There
	 * are no binds and no ORDER BY, so the caller appends the owner filter.
	 */
	private static final String sqlIndexes =
	        " select '\"'||a.table_name||'\"',         a.uniqueness,         '\"'||a.index_name||'\"',         a.pct_free,         a.ini_trans,         '\"'||a"
	                + ".tablespace_name||'\"',         decode(a.logging, 'YES','LOGGING', 'NOLOGGING'),         '\"'||a.table_owner||'\"',         '\"'||a.owner||'\"',"
	                + "         a.partitioned, index_type,         b.def_tablespace_name    from all_indexes a, all_part_indexes b  where (a.index_type in ('NORMAL', "
	                + "'NORMAL/REV', 'R-TREE', 'R-TREE/REV', 'XML', 'XML/REV'))     and a.referential = 'NO'     and a.owner = b.owner (+)     and a.index_name = b.index_name (+)";
	/**
	 * Same as sqlIndexes, but it also drops any index whose name equals a constraint name of the
	 * same owner.
	 */
	private static final String sqlIndexesExceptByConstraint = " select '\"'||a.table_name||'\"',         a.uniqueness,         '\"'||a.index_name||'\"',         a.pct_free,         a.ini_trans,         '\"'||a"
            + ".tablespace_name||'\"',         decode(a.logging, 'YES','LOGGING', 'NOLOGGING'),         '\"'||a.table_owner||'\"',         '\"'||a.owner||'\"',"
            + "         a.partitioned, index_type,         b.def_tablespace_name    from all_indexes a, all_part_indexes b  where (a.index_type in ('NORMAL', "
            + "'NORMAL/REV', 'R-TREE', 'R-TREE/REV', 'XML', 'XML/REV'))     and a.referential = 'NO'     and a.owner = b.owner (+)     and a.index_name = b.index_name (+)"
            + "    and not exists  ( select e.index_name    from all_constraints e    where a.owner=e.owner    and a.index_name=e.constraint_name )";
	/**
	 * {0} takes sqlNormalIndexPartitionsCondition or empty text. This reads dba views, and
	 * partitions are ordered by position.
	 */
	private static final String sqlNormalIndexPartitions =
	        "select '\"'||b.index_name||'\"' index_name, \n      '\"'||a.table_name||'\"' table_name, \n        a.locality, \n        a.partitioning_type, \n        a.partition_count, \n"
	                + "        a.def_tablespace_name, \n        b.partition_name, \n        b.tablespace_name, \n        b.bound, \n        a.def_subpartition_count \n   "
	                + "     from dba_part_indexes a, \n              dba_idx_partitions b \n         where a.owner = ? \n         {0}"
	                + "         and b.owner = a.owner \n         and b.index_name = a.index_name \n         order by a.index_name, b.partition_no";
	/**
	 * Its own {0} must be filled first with what follows a.table_name. The result then goes into
	 * {0} of sqlNormalIndexPartitions. For example, = 'T1' gives " and a.table_name = 'T1' ".
	 */
	private static final String sqlNormalIndexPartitionsCondition =
	        " and a.table_name {0} ";
	/**
	 * Binds owner then index name and returns the partition key columns in key order.
	 */
	private static final String sqlNormalIndexPartitionColumns =
	        "select \n      '\"'||column_name||'\"' \n      from all_part_key_columns \n      where owner = ? and name = ? \n      order by column_position";
	/**
	 * Binds owner then index name. partition_name comes back unquoted while subpartition_name is
	 * quoted. Rows are ordered by partition and then by subpartition_no.
	 */
	public final static String sqlIndexSubPartitions =
	        " select b.partition_name, \n        '\"'||b.subpartition_name||'\"', \n        b.tablespace_name \n   from all_idx_subpartitions b "
	                + "\n\twhere b.owner = ? \n\t  and b.index_name = ? \n\torder by b.partition_name, b.subpartition_no";
	/**
	 * Takes four binds: owner and table name for the table-privilege branch, then owner and table
	 * name again for the column-privilege branch.
	 */
	private static final String sqlTableObjPrivs =
	        " select privilege,         '\"'||owner||'\"',         '\"'||table_name||'\"',         decode(grantable, 'YES', 1, 0),         '\"'||grantee||'\""
	                + "'    from all_tbl_privs   where owner = ?     and table_name = ?   union all  select distinct privilege,         '\"'||owner||'\"',  "
	                + "       '\"'||table_name||'\"',         decode(grantable, 'YES', 1, 0),         '\"'||grantee||'\"'    from all_col_privs   where owner = ?   "
	                + "  and table_name = ?   order by privilege ";
	/**
	 * Same four binds as sqlTableObjPrivs, but read from the dba views.
	 */
	private static final String sqlTableObjPrivs_DBA =
	        " select privilege,         '\"'||owner||'\"',         '\"'||table_name||'\"',         decode(grantable, 'YES', 1, 0),         '\"'||grantee||'\""
	                + "'    from dba_tbl_privs   where owner = ?     and table_name = ?   union all  select distinct privilege,         '\"'||owner||'\"',  "
	                + "       '\"'||table_name||'\"',         decode(grantable, 'YES', 1, 0),         '\"'||grantee||'\"'    from dba_col_privs   where owner = ?   "
	                + "  and table_name = ?   order by privilege ";
	
	/**
	 * Binds the owner. It returns one row per external table, so a directory shared by several
	 * tables appears once for each of them. Names are not quoted.
	 */
	private static final String sqlDirectories =
	        " select b.table_name, \t\t\t a.name, \t\t\t a.path \tfrom all_directories a, \t\t\t all_external_tables b "
	                + "where b.owner = ? \t and a.name = b.default_directory_name   order by a.name ";
	/**
	 * Binds the owner. A location is returned only when its directory equals the table's default
	 * directory. A table with no such location has no row here.
	 */
	private static final String sqlExternalTableInfo =
	        " select a.table_name,\t\t\t a.default_directory_name, \t\t\t a.access_parameters, \t\t\t b.location \tfrom all_external_tables a"
	                + ",           all_external_locations b  where a.owner = ? and a.owner = b.owner          and a.table_name = b.table_name \t and a.default_"
	                + "directory_name = b.directory_name ";
	/**
	 * Binds owner then table name. It applies the same location rule as sqlExternalTableInfo to
	 * one table.
	 */
	private static final String sqlExternalTableInfoForTable =
	        " select           a.default_directory_name,              a.access_parameters,           b.location    from all_external_tables a,           "
	                + "all_external_locations b  where a.owner = ? and a.owner = b.owner           and a.table_name =? and a.table_name = b.table_name   "
	                + "and a.default_directory_name = b.directory_name ";
	
	/**
	 * Binds owner. A link row is matched to the owner's sys._dd_dblink rows by link name, user
	 * name and host to fetch the password.
	 */
	private static final String sqlDBLinks =
			  " select a.owner, \t\t a.db_link, \t\t a.username, \t\ta.host , b.password  \tfrom dba_db_links a, sys._dd_dblink b, dba_users u  where a.owner = ?  and u.username = a.owner and b.owner_id = u.user_id and a.db_link = b.link_name and a.username = b.user_name and a.host = b.db_name ";
	
	/**
	 * Binds the owner. Unlike sqlDBLinks it reads all_db_links and returns no password column.
	 */
	private static final String sqlUserDBLinks = " select owner, \t\t\t db_link, \t\t\t username, \t\t\t host \tfrom all_db_links  where owner = ? ";
	
	public String getSqlTablespace(){ return sqlTablespace; }
	
	public String getSqlTables(){ return sqlTables; }

	public String getSqlViews(){ return sqlViews; }

	protected String getSqlTableColumns(){ return sqlTableColumns; }

	public String getSqlTablePartition(){ return sqlTablePartitions; }

	public String getSqlTablePartitionTable(){ return sqlTablePartitionTable; }

	protected String getSqlTablePartColumn(){ return sqlTablePartColumns; }

	protected String getSqlViewColumns(){ return sqlViewColumns; }

	protected String getSqlTableColumnTable(){ return sqlTableColumnTable; }

	protected String getSqlColumnComments(){ return sqlColumnComments; }
	
	/** 데이터베이스에 테이블 컬럼 코멘트 쿼리 */
	protected String getSqlTableColumnsComment()
	{
	    // Binds owner then table name. Only non-null comments are returned, with the column name
	    // quoted.
	    return "SELECT '\"'||COLUMN_NAME||'\"', COMMENTS FROM ALL_COL_COMMENTS WHERE OWNER = ? AND TABLE_NAME = ? AND COMMENTS IS NOT NULL";
	                   
	}
	
	protected String getSqlTableColumnComments()
	{
	    // Binds the owner. Tables that serve as materialized view logs are excluded, and so are
	    // materialized views whose build_mode is not PREBUILT, so prebuilt ones still appear.
	    // ORDER BY 1 sorts only by the quoted table name, so the order of columns within a table
	    // is not fixed.
	    return "SELECT '\"'||c.table_name||'\"' table_name, \n"
	        +                   "'\"'||c.column_name||'\"' column_name, \n"
	        +                   " comments \n FROM all_col_comments c, all_tables t \n"
	        +                   " WHERE c.owner = ? \n"
	        +                   " AND c.owner = t.owner \n"
	        +                   " AND comments IS NOT NULL \n"
	        +                   " AND c.table_name = t.table_name \n"
	        +                   " AND NOT EXISTS  ( \n"
	        +                   "      SELECT 1 \n"
	        +                   "       FROM all_mview_logs \n"
	        +                   "       WHERE log_owner = c.owner \n"
	        +                   "         AND c.table_name = log_table ) \n"
	        +                   " AND NOT EXISTS ( \n"
	        +                   "      SELECT 1 \n"
	        +                   "      FROM all_mviews \n"
	        +                   "      WHERE owner = c.owner \n"
	        +                   "        AND build_mode <> 'PREBUILT' \n"
	        +                   "        AND c.table_name = mview_name ) \n"
	        +                   " ORDER BY 1";
	}
	
	public String getSqlMViewColumnComments()
	{
	    // The condition 1=0 is never true, so this query runs but always returns an empty result.
	    return "select 1 from dual where 1=0";                                        
	}
	
	
	
	
	/**
	 * ORDER BY 1 sorts by the quoted table name only.
	 */
	protected String getSqlViewColumnComments()
	{
	    // Binds owner. A row is kept when its table name matches the name of the owner's object
	    // whose type is VIEW.
	    return "SELECT '\"'||table_name||'\"' table_name, '\"'||column_name||'\"' column_name,  comments "
	        +               " FROM all_col_comments a, all_objects o "
	        +               " WHERE a.owner = ? AND comments IS NOT NULL "
	        +               " AND a.table_name = o.object_name AND o.owner = a.owner "
	        +               " AND o.object_type = 'VIEW' "
	        +               " order by 1";
	}

	
	
	protected String getSqlSynonyms(){ return sqlSynonyms; }

	protected String getSqlLibraries(){ return sqlLibraries; }

	protected String getSqlSequence(){ return sqlSequence; }

	protected String getSqlRoleSysPrivs(){ return sqlRoleSysPrivs; }

	protected String getSqlUserRoleSysPrivs(){ return sqlUserRoleSysPrivs; }

	protected String getSqlUserObjPrivs(){ return sqlObjPrivs; }
	/**
	 * Same query as getSqlUserObjPrivs, but read from the dba views.
	 */
	protected String getSqlUserObjPrivsDBA(){ return sqlObjPrivs_DBA; }

	protected String getSqlTableObjPrivs(){ return sqlTableObjPrivs; }
	
	protected String getSqlTableObjPrivsDBA(){ return sqlTableObjPrivs_DBA; }

	protected String getSqlObjPrivCols(){ return sqlObjPrivCol; }
	
	protected String getSqlObjPrivColsDBA(){ return sqlObjPrivCol_DBA; }

	public String getSqlIndexes(){ return sqlIndexes; }

	// 이미 constraint 에서 unique index 가 생성되었을 경우 더이상 index를 여기서 부터 생성할 필요 없음.
	public String getSqlIndexesExceptByConstraint(){ return sqlIndexesExceptByConstraint; }
	
	
	public String getSqlNormalIndexPartitions() { return sqlNormalIndexPartitions; }

	public String getSqlNormalIndexPartitionsCondition() { return sqlNormalIndexPartitionsCondition; }

	public String getSqlNormalIndexPartitionColumns() { return sqlNormalIndexPartitionColumns; }

	public String getSqlIndexSubpartitions(){ return sqlIndexSubPartitions; }
	
	public String getSqlIndColUser(){ return sqlIndColUser; }

	public String getSqlIndColTable(){ return sqlIndColTable; }


	public String getSqlConstraint(){ return sqlConstraints; }

	public String getSqlRefConstraint(){ return sqlRefConstraints; }

	public String getSqlConstCols(){ return sqlConstCols; }

	public String getSqlRefConst(){ return sqlRefConst; }

	public String getSqlRefConstCol(){ return sqlRefConstCols; }

	/**
	 * sqlPSM01 is incomplete by itself. It must be followed by an owner list and then getSqlPSM02.
	 */
	public String getSqlPSM01(){ return sqlPSM01; }

	public String getSqlPSM02(){ return sqlPSM02; }

	public String getSqlPSM03(){ return sqlPSM03; }

	protected String getSqlDataFile(){ return sqlDataFile; }

	public String getSqlOwnConstCol() { return sqlOwnConstColumns; }

	public String getSqlDirectory(){ return sqlDirectories; }

	public String getSqlExternalTableInfo(){ return sqlExternalTableInfo; }

	public String getSqlExternalTableInfoForTable(){ return sqlExternalTableInfoForTable; }
	
	public String getSqlTableSubPartitions(){ return sqlTableSubPartitions;	}

	
	public String getSqlTableSubPartitionColumns(){ return sqlTableSubPartitionColumns	;	}
	
	public String getSqlDBLinks() { return sqlDBLinks ; }
	
	public String getSqlUserDBLinks() { return sqlUserDBLinks ; }	
	
	/**
	 * This getter and the others that return null here give the caller no query text, so any
	 * caller has to check for null before using the result.
	 */
	public String getSqlMaterializedViews() { return null ; }
	public String getSqlMaterializedViewsDBA() { return null ; }
	public String getSqlMaterializedViewColumns() { return null ; }	
	public String getSqlMaterializedViewLogs() { return null ; }	
	public String getSqlTablesExceptMV() { return null ; }	
	public String getSqlMaterializedViewLogColumns() { return null ; }
	protected String getSqlTableColumnsExceptMV() { return null ; }
	public String getSqlIndexesExceptCon() { return null; }
	public String getSqlIndColUserExceptCon() { return null; }
	public String getTableLobColProp() {return null; }
	public String getTableLobColpropExceptXMLType() {return null; }
	public String getSqlRenameIndexes() {return null; }
	public String getSqlContextIndexes() {return null; }
	public String getSqlTablesExceptMVDBA() { return null ; }
	/**
	 * Binds a user name and reads links straight from sys._dd_dblink, including the password,
	 * without joining dba_db_links. This is unlike sqlDBLinks.
	 */
	public String getSqlDBLinksDBA() { return " select U.username,  D.link_name,  D.user_name,  D.db_name, D.password  from sys._dd_dblink D,  dba_users U  where U.username = ? and D.owner_id = U.user_id";  }
	public String getSqlFlashbackTime() { return null ; }
	
	public String getSqlIOTPhysAttr() { return null; }
	public String getSqlIOTPhysAttrCondition() { return null; }
	
	public String getSqlIOTIncludingColumn() { return null; }
	public String getSqlIOTIncludingColumnCondition() { return null; }
	public String getSqlIOTPrimaryKey() { return  null; }
	public String getSqlIOTPrimaryKeyCondition() { return null; }
	public String getSqlConstraintCondition() { return null; }
	public String getSqlMaterializedViewIndexes() { return null; }
	public String getSqlMViewIndColUser() { return null; }

	
	/**
	 * Each of these overrides returns null, so this class offers no character-length column query.
	 */
	@Override
	public String getSqlCheckCharLengthColumn() { return null; }
	@Override
	public String getSqlTableColumnsWithCharLength() { return null; }
	@Override
	public String getSqlTableColumnsExceptMVWithCharLength() { return null; }
	@Override
	public String getSqlTableColumnTableWithCharLength() { return null; }
	@Override
	public String getSqlMaterializedViewColumnsWithCharLength() { return null; }
	@Override
	public String getSqlViewColumnsWithCharLength() { return null; }

	/**
	 * Returns null, so this class offers no interval partition query either.
	 */
	@Override
	public String getSqlCheckIntervalColumn() { return null; }
	@Override
	public String getSqlTablePartitionsWithInterval() { return null; }
	@Override
	public String getSqlTablePartitionTableWithInterval() { return null; }
	public String getSqlTypes() { return null; }

	

}
