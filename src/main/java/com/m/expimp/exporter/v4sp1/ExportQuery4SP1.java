/*
 * Holds the Oracle data-dictionary queries used to export a schema's tablespaces, tables, columns,
 * materialized views and their logs, stored code, constraints and indexes, and hands each one out
 * through a getter. Most queries take the schema owner as a `?` bind parameter and wrap object
 * names in double quotes, so `EMP` comes back as `"EMP"`. Some texts hold `{0}`, `{1}` or `{2}`
 * slots, or stop mid-statement, so the caller must fill or finish them before execution. Several
 * variants drop materialized-view container and log tables but keep PREBUILT ones, so those
 * objects are exported once through their own queries.
 */
package com.m.expimp.exporter.v4sp1;

import com.m.expimp.exporter.v4.ExportQuery4;

/**
 * Subclass of ExportQuery4 whose getters return the SQL texts below; it keeps no state beyond
 * these constants.
 */
public class ExportQuery4SP1 extends ExportQuery4 {

	/**
	 * The outer join to v$encrypted_tablespaces keeps unencrypted tablespaces, which get null
	 * encryptedts and encryptionalg. Only PERMANENT tablespaces are listed, and the query has no
	 * bind parameters.
	 */
	private static final String sqlTablespace = 
			" select '\"'||tablespace_name||'\"', "
		  + "        ts_id, "
		  + "        block_size, "
		  + "        next_extent, "
		  + "        status, "
	      + "        logging, "
	      + "        force_logging, "
	      + "        allocation_type, "                             
		  + "        encryptedts, "                                                              
		  + "        encryptionalg    "  
		  + "from dba_tablespaces t, sys.v$encrypted_tablespaces e "          
		  + " where contents = 'PERMANENT'     "
		  + "and t.ts_id = e.ts#(+) ";

	/**
	 * For a partitioned table the tablespace comes from ALL_PART_TABLES' default. The LEFT OUTER
	 * JOIN keeps unpartitioned tables, which use their own tablespace_name. The decode maps
	 * TRANSACTION to 1, SESSION to 2 and anything else, null included, to 0. `{0}` and `{1}` are
	 * extra filter slots. The one bind parameter is the owner.
	 */
	private static final String sqlTables = 
			" select '\"'||a.table_name||'\"', "
            + "        CASE WHEN PARTITIONED = 'YES' THEN "
            + "        '\"'||c.def_tablespace_name||'\"' "
            + "        ELSE "
            + "        '\"'||a.tablespace_name||'\"' "
            + "        END AS TABLESPACE, "            
		  + "        a.ini_trans, "
		  + "        a.pct_free, "
		  + "        a.logging, "
		  + "        decode(a.duration, 'TRANSACTION', 1, 'SESSION', 2, 0) PROPERTY, "
		  + "        b.comments, "
		  + "        a.degree as DOP,"  
		  + "        a.row_movement ROW_MOVEMENT    "
		  + "from ALL_TABLES a         LEFT OUTER JOIN         "
		  + "ALL_PART_TABLES c ON         "
		  + "a.owner = c.owner         "
		  + "and a.table_name = c.table_name,         "
		  + "ALL_TAB_COMMENTS b  "
		  + "where a.owner = ?  "
		  + "and b.owner = a.owner  {0} {1}  "
		  + "and b.table_name = a.table_name  "
		  + "and b.table_type = 'TABLE' ";

	/**
	 * `{0}` sits after char_used and so can add select columns, while `{1}` and `{2}` add filters.
	 * The (+) joins keep unencrypted columns with null encryption_alg and salt. Rows come grouped
	 * by table in column_id order, so one table's columns are contiguous.
	 */
	private static final String sqlTableColumns = 
			" select '\"'||c.table_name||'\"', "
		  + "        '\"'||c.column_name||'\"', "
		  + "        c.data_type, "
		  + "        c.data_default, "
		  + "        c.data_length, "
		  + "        c.data_precision, "
		  + "        c.data_scale, "
		  + "        c.nullable, "
		  + "        e.encryption_alg, "
		  + "        e.salt, "   
		  + "        c.char_used {0}   "
		  + "from all_tab_columns c,         "
		  + "all_tables t,         "
		  + "all_encrypted_columns e   "
		  + "where t.owner = ?     "
		  + "and c.owner = t.owner     "
		  + "and c.owner = e.owner (+)     {1} {2}     "
		  + "and c.table_name = t.table_name     "
		  + "and c.table_name = e.table_name (+)     "
		  + "and c.column_name = e.column_name (+)   "
		  + "order by c.table_name, c.column_id ";

	/**
	 * Same columns and slots as sqlTableColumns. The first NOT EXISTS drops materialized-view log
	 * tables. The second drops materialized-view container tables unless their build_mode is
	 * PREBUILT, so prebuilt ones still export their columns here.
	 */
	private static final String sqlTableColumnsExceptMV = 
			" select '\"'||c.table_name||'\"', "
		  + "        '\"'||c.column_name||'\"', "
		  + "        c.data_type, "
		  + "        c.data_default, "
		  + "        c.data_length, "
		  + "        c.data_precision, "
		  + "        c.data_scale, "
		  + "        c.nullable, "
		  + "        e.encryption_alg, "
		  + "        e.salt, "   
		  + "        c.char_used {0}   "
		  + "from all_tab_columns c,         "
		  + "all_tables t,         "
		  + "all_encrypted_columns e   "
		  + "where t.owner = ?     "
		  + "and NOT EXISTS  ( "
		  + "					select 1 "
		  + "					from all_mview_logs "
		  + "					where log_owner = t.owner"
		  + "					and c.table_name = log_table ) "
		  + "    and NOT EXISTS ( "
		  + "					select 1 "
		  + "					from all_mviews "
		  + "					where owner = t.owner "
		  + "					and build_mode <> 'PREBUILT' "
		  + "					and c.table_name = mview_name ) "
		  + "    and c.owner = t.owner     "
		  + "and c.owner = e.owner (+)     {1} {2}     "
		  + "and c.table_name = t.table_name     "
		  + "and c.table_name = e.table_name (+)     "
		  + "and c.column_name = e.column_name (+)   "
		  + "order by c.table_name, c.column_id ";

	/**
	 * Single-table form with two bind parameters in order, owner then table name. It skips
	 * all_tables, so it returns nothing only when the table has no columns visible in
	 * all_tab_columns. `{0}` can add select columns.
	 */
	private static final String sqlTableColumnTable = 
			" select '\"'||c.table_name||'\"', "
		  + "        '\"'||c.column_name||'\"', "
		  + "        c.data_type, "
		  + "        c.data_default, "
		  + "        c.data_length, "
		  + "        c.data_precision, "
		  + "        c.data_scale, "
		  + "        c.nullable, "
		  + "        e.encryption_alg, "
		  + "        e.salt, "   
		  + "        c.char_used {0}   "
		  + "from all_tab_columns c,         "
		  + "all_encrypted_columns e   "
		  + "where c.owner = ?     "
		  + "and c.owner = e.owner (+)    "
		  + "and c.table_name = e.table_name (+)     "
		  + "and c.table_name = ?     "
		  + "and c.column_name = e.column_name (+)   "
		  + "order by c.column_id ";

	/**
	 * Inner join to all_mview_comments, so a view without a matching comment row is left out.
	 * Ordered by view name with one owner bind parameter.
	 */
	private static final String sqlMaterializedViews = 
			" select '\"'||a.mview_name||'\"', "
		  + "        a.build_mode, "
		  + "        a.refresh_method, "
		  + "        a.refresh_mode, "
		  + "        a.rewrite_enabled, "
		  + "        a.query, "
		  + "        a.interval, "
		  + "        a.reduced_precision, "
		  + "		 b.comments    "
		  + "from all_mviews a ,         "
		  + "all_mview_comments b  "
		  + "where a.owner = ?  "
		  + "and b.owner = a.owner  "
		  + "and b.mview_name = a.mview_name   "
		  + "order by a.mview_name";

	/**
	 * Column rows for every materialized view of the owner, matched by container table name,
	 * grouped by view and in column_id order. No encryption columns are read here.
	 */
	private static final String sqlMaterializedViewColumns = 
			" select '\"'||c.table_name||'\"', "
		  + "        '\"'||c.column_name||'\"', "
		  + "        c.data_type, "
		  + "        c.data_default, "
		  + "        c.data_length, "
		  + "        c.data_precision, "
		  + "        c.data_scale, "
		  + "        c.nullable    "
		  + "from all_tab_columns c,         "
		  + "all_mviews v   "
		  + "where v.owner = ?     "
		  + "and c.owner = v.owner     "
		  + "and c.table_name = v.mview_name   "
		  + "order by c.table_name, c.column_id ";

	/**
	 * Storage attributes and comments come from the log table's own ALL_TABLES and
	 * ALL_TAB_COMMENTS rows, joined through c.log_table, but the returned name is the master
	 * table's. The last five columns carry the log's options: rowids, primary key, filter columns,
	 * sequence, and new values.
	 */
	private static final String sqlMaterializedViewLogs = 
			" select '\"'||c.master||'\"', "
		  + "        '\"'||a.tablespace_name||'\"', "
		  + "        a.ini_trans, "
		  + "        a.pct_free, "
		  + "        decode(a.duration, 'TRANSACTION', 1, 'SESSION', 2, 0) PROPERTY, "
		  + "		 b.comments, "
		  + "		 c.rowids, "
		  + "		 c.primary_key, "
		  + "		 c.filter_columns, "
		  + "		 c.sequence, "
		  + "		 c.include_new_values    "
		  + "from ALL_TABLES a,           "
		  + "ALL_TAB_COMMENTS b,            "
		  + "ALL_MVIEW_LOGS c  "
		  + "where a.owner = ?  "
		  + "and b.owner = a.owner  "
		  + "and c.log_owner = a.owner  "
		  + "and b.table_name = a.table_name  "
		  + "and b.table_type = 'TABLE'  "
		  + "and b.table_name = c.log_table ";

	/**
	 * Lists the filter columns of each log by taking the log table's columns minus the five listed
	 * bookkeeping columns. When the log records the primary key, the NOT EXISTS also drops the
	 * master's primary-key columns. The result is keyed by the quoted master name, and the bind
	 * parameter is the log owner.
	 */
	private static final String sqlMaterializedViewLogColumns = 
			" select '\"'||l.master||'\"', "
		  + "        '\"'||c.column_name||'\"', "
		  + "        c.data_type    "
		  + "from all_tab_columns c,         "
		  + "all_tables t,         "
		  + "all_mview_logs l   "
		  + "where l.log_owner = ?     "
		  + "and c.owner = t.owner     "
		  + "and l.log_owner = t.owner     "
		  + "and l.master = t.table_name     "
		  + "and l.log_table = c.table_name     "
		  + "and c.column_name NOT IN (      "
		  + "				'M_ROW$$',     "
		  + "				'SNAPTIME$$',     "
		  + "				'DMLTYPE$$',     "
		  + "				'OLD_NEW$$',     "
		  + "				'CHANGE_VECTOR$$'     "
		  + "			)     "
		  + "and NOT EXISTS (      "
		  + "			select 1     "
		  + "				from all_cons_columns a,     "
		  + "					 all_constraints b     "
		  + "				where b.owner = t.owner     "
		  + "				  and b.owner = a.owner     "
		  + "				  and b.constraint_name = a.constraint_name     "
		  + "				  and a.table_name = l.master     "
		  + "				  and b.con_type = 'PRIMARY KEY' "
		  + "					  and c.column_name = a.column_name"
		  + "                      and l.primary_key = 'YES'     "
		  + "				)   "
		  + "order by c.table_name, c.column_id ";

	/**
	 * Needs two owner bind parameters, one per UNION ALL branch. The first branch gives ordinary
	 * tables, leaving out log tables and every materialized view, and has the `{0}` `{1}` slots.
	 * The second branch adds PREBUILT materialized-view tables with comments from
	 * ALL_MVIEW_COMMENTS. Tablespace is read straight from ALL_TABLES in both branches.
	 */
	private final static String sqlTablesExceptMV = 
			"SELECT '\"'||a.table_name||'\"' table_name, '\"'||a.tablespace_name||'\"', a.ini_trans, a.pct_free, " +
			"a.logging, decode(a.duration, 'TRANSACTION', 1, 'SESSION', 2, 0) PROPERTY, b.comments, a.degree as DOP, a.row_movement ROW_MOVEMENT " +
			"FROM ALL_TABLES a, ALL_TAB_COMMENTS b WHERE a.owner = ? AND b.owner = a.owner {0} {1} AND b.table_name = a.table_name AND b.table_type = 'TABLE' " +
			 "AND NOT EXISTS(SELECT 1 FROM ALL_MVIEW_LOGS c WHERE c.log_owner = a.owner AND a.table_name = c.log_table) " +
			 "AND NOT EXISTS(SELECT 1 FROM ALL_MVIEWS c WHERE c.owner = a.owner AND a.table_name = c.mview_name) " +
			 "UNION ALL " +
			 "SELECT '\"'||a.table_name||'\"' table_name, '\"'||a.tablespace_name||'\"', a.ini_trans, a.pct_free, " +
			 "a.logging, decode(a.duration, 'TRANSACTION', 1, 'SESSION', 2, 0) PROPERTY, b.comments, a.degree as DOP, a.row_movement ROW_MOVEMENT " + 
			 " FROM ALL_TABLES a, ALL_MVIEW_COMMENTS b, ALL_MVIEWS c WHERE a.owner = ? AND b.owner = a.owner AND c.owner = a.owner AND b.mview_name = c.mview_name AND c.mview_name = a.table_name AND c.build_mode = 'PREBUILT'";

	/**
	 * First of three fragments joined as sqlPSM01 + owner list + sqlPSM02 + owner list + sqlPSM03.
	 * This fragment's `{0}` also takes an owner list, and the text ends inside an open `in (`.
	 * Each row is one source line with type, name, quoted owner and text. A correlated subquery
	 * adds the wrapped flag from all_procedures for procedures, functions and package bodies.
	 */
	private static final String sqlPSM01 = 
			" select b.type, b.name, '\"'||b.owner||'\"', b.text, "
      + " (select wrapped from "
      + "( select p.owner, p.object_name, s.type, p.wrapped from all_procedures p, all_source s "
      + "where p.owner in ({0}) "
      + " and p.object_name=s.name and s.type in ('PROCEDURE', 'FUNCTION', 'PACKAGE BODY') "
      + "group by p.owner, p.object_name, s.type, wrapped) as sub "
      + "where sub.owner = b.owner and sub.object_name = b.name and sub.type = b.type ) as wrapped "
      + "   from (select owner, name, type, max(lev) lev "
      + "           from (select owner, name, type, level lev "
      + "                   from (select owner, name, type, parent_obj_name, parent_obj_type, parent_obj_owner "
      + "                           from all_dependencies "
      + "                          where owner in ( ";
	
	/**
	 * Opens with the `)` closing the first owner list. CONNECT BY with no START WITH starts a walk
	 * at every dependency row, so max(lev) is the longest parent chain ending at an object. For A
	 * parent of B parent of C, C is reached at levels 1, 2 and 3 and gets lev 3, so it sorts after
	 * A and B. The text ends inside the all_source owner list.
	 */
	private static final String sqlPSM02 = 
			"                                ) "
      + "                            and type in ('FUNCTION', 'PACKAGE', 'PACKAGE BODY', 'PROCEDURE', 'TRIGGER')) "
      + "             connect by prior name = parent_obj_name "
      + "                    and prior type = parent_obj_type "
      + "                    and prior owner = parent_obj_owner) "
	  + "         group by owner, name, type) a, "
      + "        (select * "
      + "           from all_source "
      + "          where owner in ( ";

	/**
	 * The outer join keeps source rows with no dependency entry. Their lev is null and sorts as 1.
	 * Within a level, package specs come before bodies, then functions, procedures, triggers and
	 * all other types (6). The bare 3 is the third select column, the quoted owner. Each object's
	 * source comes in line order. Triggers named as log_trigger of a materialized view log are
	 * left out.
	 */
	private static final String sqlPSM03 = 
			"  )) b "
      + "  where NOT EXISTS (  "
	  + "						select 1 "
	  + "						from all_mview_logs c  "
	  + "						where c.log_owner = a.owner "
	  + "						and b.name = log_trigger ) "
      + "    and b.owner = a.owner(+) "
      + "    and b.name  = a.name(+) "
      + "    and b.type  = a.type(+) "
      + "  order by nvl(lev, 1), "
      + "           decode(type, 'PACKAGE',1, 'PACKAGE BODY',2, 'FUNCTION',3, 'PROCEDURE',4, 'TRIGGER', 5, 6), "
      + "           3, name, b.line ";
	
	/**
	 * `{0}` is an extra filter slot placed after the owner test. REFERENTIAL constraints are left
	 * out. manualFlag is Y only when generated is 'USER NAME' and N otherwise. Rows are ordered by
	 * constraint name.
	 */
	private static final String sqlConstraints = 
			" select '\"'||constraint_name||'\"', "
		  + "        '\"'||table_name||'\"', "
		  + "        con_type, "
		  + "        status, "
		  + "        '\"'||owner||'\"', "
		  + "        search_condition, "
		  + "        decode(generated, 'USER NAME', 'Y', 'N') manualFlag, "
		  + "        delete_rule    "
		  + "from all_constraints     "
		  + "where owner = ?     "
		  + "  {0}     "
		  + "  and con_type != 'REFERENTIAL'      "
		  + "order by constraint_name ";

    /**
     * Stops right after FROM with no join or filter, so the caller must append conditions linking
     * the two views. Without them every column row pairs with every constraint. The first column
     * is the composite key `"OWNER"."CONSTRAINT"`.
     */
    private static final String sqlOwnConstColumns =
          " select '\"'||b.owner||'\".\"'||b.constraint_name||'\"', " 
        + "        '\"'||a.column_name||'\"'"
        + "    from all_cons_columns a, all_constraints b ";
	
	/**
	 * Two bind parameters: the table owner, then the owner used to exclude non-PREBUILT
	 * materialized-view tables. The outer join leaves def_tablespace_name, locality and
	 * partitioning_type null for unpartitioned indexes. The decode turns YES into LOGGING and any
	 * other value, null included, into NOLOGGING. Only the listed index types are returned.
	 */
	private static final String sqlIndexes =
			" select '\"'||a.table_name||'\"', " 
		  + "        a.uniqueness, " 
		  + "        '\"'||a.index_name||'\"', " 
		  + "        a.pct_free, " 
		  + "        a.ini_trans, " 
		  + "        '\"'||a.tablespace_name||'\"', " 
		  + "        decode(a.logging, 'YES','LOGGING', 'NOLOGGING'), " 
		  + "        '\"'||a.table_owner||'\"', " 
		  + "        '\"'||a.owner||'\"', " 
		  + "        a.partitioned, index_type, " 
		  + "        b.def_tablespace_name, " 
		  + "        b.locality, " 
		  + "        b.partitioning_type " 
		  + "   from all_indexes a, all_part_indexes b " 
		  + " where (a.index_type in ('FUNCTION-BASED NORMAL', 'FUNCTION-BASED NORMAL/REV', 'NORMAL', 'NORMAL/REV', 'R-TREE', 'R-TREE/REV', 'XML', 'XML/REV')) " 
		  + "    and a.referential = 'NO' " 
		  + "    and a.owner = b.owner (+) " 
		  + "    and a.index_name = b.index_name (+) " 
		  + "	 and a.table_owner = ? " 
		  + "	 and a.table_name NOT IN ( " 
		  +	"	         select mview_name " 
          + "	         from all_mviews " 
          + "	         where owner = ? " 
          + "	         and build_mode != 'PREBUILT' ) ";
	
	/**
	 * Same columns and binds as sqlIndexes, plus a NOT EXISTS that drops any index whose name
	 * equals a constraint name of the same owner.
	 */
	private static final String sqlIndexesExceptByConstraint =
			" select '\"'||a.table_name||'\"', " 
		  + "        a.uniqueness, " 
		  + "        '\"'||a.index_name||'\"', " 
		  + "        a.pct_free, " 
		  + "        a.ini_trans, " 
		  + "        '\"'||a.tablespace_name||'\"', " 
		  + "        decode(a.logging, 'YES','LOGGING', 'NOLOGGING'), " 
		  + "        '\"'||a.table_owner||'\"', " 
		  + "        '\"'||a.owner||'\"', " 
		  + "        a.partitioned, index_type, " 
		  + "        b.def_tablespace_name, " 
		  + "        b.locality, " 
		  + "        b.partitioning_type " 
		  + "   from all_indexes a, all_part_indexes b " 
		  + " where (a.index_type in ('FUNCTION-BASED NORMAL', 'FUNCTION-BASED NORMAL/REV', 'NORMAL', 'NORMAL/REV', 'R-TREE', 'R-TREE/REV', 'XML', 'XML/REV')) " 
		  + "    and a.referential = 'NO' " 
		  + "    and a.owner = b.owner (+) " 
		  + "    and a.index_name = b.index_name (+) " 
		  + "   and a.table_owner = ? " 
		  + "   and a.table_name NOT IN ( " 
		  +	"           select mview_name " 
          + "           from all_mviews " 
          + "           where owner = ? " 
          + "           and build_mode != 'PREBUILT' ) " 
		  + "    and not exists  ( select e.index_name " 
		  + "   from all_constraints e " 
		  + "   where a.owner=e.owner " 
		  + "   and a.index_name=e.constraint_name )";
	
	/**
	 * Two bind parameters as in sqlIndexes. The outer join on position, owner and name leaves
	 * column_expression null for plain columns and fills it for function-based ones. Ordering by
	 * index then column_position keeps each index's key columns together and in key order.
	 */
	private static final String sqlIndColUser =
			" select '\"'||b.column_name||'\"', " 
		  + "        b.descend, " 
		  + "        '\"'||b.index_name||'\"', " 
		  + "		 c.column_expression "
		  + "   from all_indexes a, all_idx_columns b, all_idx_expressions c " 
		  + " where a.table_owner = ? " 
		  + "    and (a.index_type in ('FUNCTION-BASED NORMAL', 'FUNCTION-BASED NORMAL/REV', 'NORMAL', 'NORMAL/REV', 'R-TREE', 'R-TREE/REV', 'XML', 'XML/REV')) " 
		  + "   and a.referential = 'NO' " 
		  + "    and b.index_owner = a.owner " 
		  + "    and b.index_name = a.index_name " 
		  + "	 and b.column_position = c.column_position(+)"
		  + "	 and b.index_owner = c.index_owner(+)"
		  + "	 and b.index_name = c.index_name(+) "
		  + "	 and a.table_name NOT IN ( " 
		  +	"	         select mview_name " 
          + "	         from all_mviews " 
          + "	         where owner = ? " 
          + "	         and build_mode != 'PREBUILT' ) " 
		  + "  order by a.index_name , b.column_position";
	
	/**
	 * Returns constraints whose name differs from their index name, as owner, constraint, index.
	 * Two bind parameters: the constraint owner, then the materialized-view owner. REFERENTIAL
	 * constraints and non-PREBUILT materialized-view tables are left out.
	 */
	private static final String sqlRenameIndexes =
			" select '\"'||owner||'\"', " 
		  + "        '\"'||constraint_name||'\"', " 
		  + "        '\"'||index_name||'\"' " 
		  + "   from all_constraints "
		  + "	where owner = ? "
		  + "	and table_name NOT IN ( " 
		  +	"		select m.mview_name " 
          + "		from all_mviews m " 
          + "		where m.owner = ? " 
          + "		and m.build_mode != 'PREBUILT' ) " 
		  + "	and con_type != 'REFERENTIAL' "
		  + "	and constraint_name != index_name "
		  + "	order by owner, constraint_name ";
	
	/**
	 * DOMAIN indexes only, filtered on the index owner rather than the table owner. It returns
	 * twelve columns, without locality and partitioning_type. Binds are the owner, then the
	 * materialized-view owner.
	 */
	private static final String sqlContextIndexes =
			" select '\"'||a.table_name||'\"', " 
	      + "        a.uniqueness, " 
	      + "        '\"'||a.index_name||'\"', " 
	      + "        a.pct_free, " 
	      + "        a.ini_trans, " 
	      + "        '\"'||a.tablespace_name||'\"', " 
	      + "        decode(a.logging, 'YES','LOGGING', 'NOLOGGING'), " 
	      + "        '\"'||a.table_owner||'\"', " 
	      + "        '\"'||a.owner||'\"', " 
	      + "        a.partitioned, index_type, " 
	      + "        b.def_tablespace_name " 
	      + "   from all_indexes a, all_part_indexes b " 
	      + " where a.index_type = 'DOMAIN' " 
	      + "    and a.referential = 'NO' " 
		  + "    and a.owner = b.owner (+) " 
		  + "    and a.index_name = b.index_name (+) " 
		  + "	 and a.owner = ? " 
		  + "	 and a.table_name NOT IN ( " 
		  +	"	         select mview_name " 
          + "	         from all_mviews " 
          + "	         where owner = ? " 
          + "	         and build_mode != 'PREBUILT' ) ";

    /**
     * Reads the database's current timestamp as 'YYYY-MM-DD HH24:MI:SS' text, which drops
     * fractions of a second and the time zone.
     */
    private static final String sqlFlashbackTime =
          " select to_char(systimestamp, 'YYYY-MM-DD HH24:MI:SS') from dual";

    /**
     * Partition-aware table list; see getSqlTablesExceptMV for the variant that leaves out
     * materialized-view tables.
     */
    public String getSqlTables() {
        return sqlTables;
    }

    public String getSqlTablesExceptMV() {
        return sqlTablesExceptMV;
    }

    /**
     * Protected, like the other column-query getters here, unlike the public getters for the other
     * queries.
     */
    protected String getSqlTableColumns() {
        return sqlTableColumns;
    }

    protected String getSqlTableColumnTable() {
        return sqlTableColumnTable;
    }

    public String getSqlTablespace() {
        return sqlTablespace;
    }

    public String getSqlMaterializedViews() {
        return sqlMaterializedViews;
    }

    public String getSqlMaterializedViewColumns() {
        return sqlMaterializedViewColumns;
    }

    protected String getSqlTableColumnsExceptMV() {
        return sqlTableColumnsExceptMV;
    }

    public String getSqlMaterializedViewLogs() {
        return sqlMaterializedViewLogs;
    }

    public String getSqlMaterializedViewLogColumns() {
        return sqlMaterializedViewLogColumns;
    }

    public String getSqlConstraint() {
        return sqlConstraints;
    }

    /**
     * The returned text is incomplete, because the caller must append the join and filter after
     * FROM.
     */
    public String getSqlOwnConstCol() {
        return sqlOwnConstColumns;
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

    public String getSqlRenameIndexes() {
        return sqlRenameIndexes;
    }

    public String getSqlContextIndexes() {
        return sqlContextIndexes;
    }

    /**
     * Used together with getSqlPSM02 and getSqlPSM03, in that order, with owner lists between
     * them; none of the three runs alone.
     */
    public String getSqlPSM01() {
        return sqlPSM01;
    }

    public String getSqlPSM02() {
        return sqlPSM02;
    }

    /**
     * Returns the fragment that closes both owner lists and fixes the row order; its ordering is
     * described on sqlPSM03.
     */
    public String getSqlPSM03() {
        return sqlPSM03;
    }

    /**
     * Unlike the other queries, this one takes no bind parameter and returns a single row from
     * dual.
     */
    public String getSqlFlashbackTime() {
        return sqlFlashbackTime;
    }
}
