/*
 * Supplies Oracle data-dictionary SELECT statements for export: tablespaces, tables, columns,
 * materialized views with their logs and indexes, constraints, indexes and index-organized tables.
 * The statements are held in constants and handed out by getters. Object names come back wrapped
 * as '"'||name||'"' so they can be placed in DDL as quoted identifiers. A caller binds every ? in
 * order and fills any {0}, {1} or {2} slot before running a statement; the *Condition strings are
 * fragments for those slots. Most column queries come in pairs, where the WithCharLength form
 * reports CHAR_LENGTH for NCHAR-style types.
 */
package com.m.expimp.exporter.v5;

import com.m.expimp.exporter.v4sp1.ExportQuery4SP1;

/**
 * Extends ExportQuery4SP1, so any parent getter not declared here still answers with the parent's
 * SQL.
 */
public class ExportQuery5 extends ExportQuery4SP1 {

    /**
     * A database whose ALL_TAB_COLUMNS lacks a CHAR_LENGTH column rejects this statement. One that
     * has the column returns a single row holding the count of non-null CHAR_LENGTH values.
     */
    private static final String sqlCheckCharLengthColumn = "SELECT COUNT(CHAR_LENGTH) FROM ALL_TAB_COLUMNS";

    /***********
     * TABLESPACE
     **************/
    private static final String sqlTablespace =
        " select '\"'||tablespace_name||'\"', " +
        "        ts_id, " +
        "        block_size, " +
        "        next_extent, " +
        "        status, " +
        "        logging, " +
        "        force_logging, " +
        "        allocation_type, " +
        "        encryptedts, " +
        "        encryptionalg " +
        "   from dba_tablespaces t, sys.v$encrypted_tablespaces e " +
        " where contents = 'PERMANENT' " +
        "    and t.ts_id = e.ts#(+) "
        ;

    /**
     * Returns the tablespace query, which has no binds. It lists only PERMANENT tablespaces. The
     * (+) outer join on ts# keeps tablespaces that have no row in sys.v$encrypted_tablespaces.
     */
    public String getSqlTablespace(){
        return sqlTablespace;
    }

    /***********
     * TABLES
     **************/
    private static final String sqlTables =
            " select '\"'||a.table_name||'\"', " +
                    "        CASE WHEN PARTITIONED = 'YES' THEN " +
                    "        '\"'||c.def_tablespace_name||'\"' " +
                    "        ELSE " +
                    "        '\"'||a.tablespace_name||'\"' " +
                    "        END AS TABLESPACE, " +
                    "        a.ini_trans, " +
                    "        a.pct_free, " +
                    "        a.logging, " +
                    "        decode(a.duration, 'TRANSACTION', 1, 'SESSION', 2, 0) PROPERTY, " +
                    "        b.comments,       " +
                    " a.compression as COMPRESSION, " +
                    "        a.degree as DOP, " +
                    "        a.row_movement ROW_MOVEMENT, " +
                    "        a.iot_type, " +
                    "        a.buffer_pool " +
                    "   from ALL_TAB_COMMENTS b, " +
                    "        ALL_TABLES a " +
                    "        LEFT OUTER JOIN " +
                    "        ALL_PART_TABLES c ON " +
                    "        a.owner = c.owner " +
                    "        and a.table_name = c.table_name " +
                    " where a.owner = ? " +
                    " and b.owner = a.owner " +
                    " {0} {1} " +
                    " and a.table_name not like 'DR$%' " +
                    " and a.table_name not like 'DR#%' " +
                    " and b.table_name = a.table_name " +
                    " and b.table_type = 'TABLE' "
            ;

    /**
     * Returns the table query: bind the owner to its single ?, and fill {0} and {1} with extra
     * conditions, which land between the owner filter and the comment join. For partitioned
     * tables, the CASE takes the default tablespace from the left-joined ALL_PART_TABLES; other
     * tables keep ALL_TABLES.tablespace_name. Names starting with DR$ or DR# are skipped, and only
     * comment rows of type TABLE pair with a table.
     */
    public String getSqlTables(){
        // PROPERTY maps duration TRANSACTION to 1, SESSION to 2, and any other value, including a
        // null duration, to 0. The caller therefore reads a number rather than the duration text.
        return sqlTables;
    }


    /***********
     * TABLE COLUMNS
     **************/
    private static final String sqlTableColumns =
        " select '\"'||c.table_name||'\"', " +
        "        '\"'||c.column_name||'\"', " +
        "        c.data_type, " +
        "        c.data_default, " +
        "        c.data_length, " +
        "        c.data_precision, " +
        "        c.data_scale, " +
        "        c.nullable, " +
        "        e.encryption_alg, " +
        "        e.salt, " +
        "        c.char_used {0} " +
        "  from all_tab_columns c, " +
        "        all_tables t, " +
        "        all_encrypted_columns e " +
        "  where t.owner = ? " +
        "    and c.owner = t.owner " +
        "    and c.owner = e.owner (+) " +
        "    {1} {2} " +
        "    and c.table_name = t.table_name " +
        "    and c.table_name = e.table_name (+) " +
        "    and c.column_name = e.column_name (+) " +
        "  order by c.table_name, c.column_id "
        ;

    /**
     * Same shape, binds and slots as sqlTableColumns; only DATA_LENGTH is computed differently.
     * The first nine characters of data_type are compared: exactly 'NCHAR' or 'NVARCHAR' yields
     * CHAR_LENGTH, and any other type keeps DATA_LENGTH. For example, a column of type NCHAR with
     * DATA_LENGTH 20 and CHAR_LENGTH 10 reports 10.
     */
    private static final String sqlTableColumnsWithCharLength =
            " select '\"'||c.table_name||'\"', " +
                    "        '\"'||c.column_name||'\"', " +
                    "        c.data_type, " +
                    "        c.data_default, " +
                    "        DECODE (SUBSTR(C.DATA_TYPE, 1, 9), " +
                    "        'NCHAR', C.CHAR_LENGTH, " +
                    "        'NVARCHAR', C.CHAR_LENGTH, " +
                    "        C.DATA_LENGTH) DATA_LENGTH, " +
                    "        c.data_precision, " +
                    "        c.data_scale, " +
                    "        c.nullable, " +
                    "        e.encryption_alg, " +
                    "        e.salt, " +
                    "        c.char_used {0} " +
                    "  from all_tab_columns c, " +
                    "        all_tables t, " +
                    "        all_encrypted_columns e " +
                    "  where t.owner = ? " +
                    "    and c.owner = t.owner " +
                    "    and c.owner = e.owner (+) " +
                    "    {1} {2} " +
                    "    and c.table_name = t.table_name " +
                    "    and c.table_name = e.table_name (+) " +
                    "    and c.column_name = e.column_name (+) " +
                    "  order by c.table_name, c.column_id "
                    ;

    /**
     * Returns the all-columns query for one owner, bound to the single ?. {0} lets a caller append
     * extra select columns after char_used, and {1} {2} add filter conditions. The (+) joins keep
     * unencrypted columns, with null encryption_alg and salt. Rows are ordered by table, then
     * column_id, so each table's columns arrive together in declaration order.
     */
    protected String getSqlTableColumns(){
        return sqlTableColumns;
    }

    /**
     * Like sqlTableColumns, but drops columns of tables that serve as a materialized view log
     * table. It also drops columns of materialized views not built on a PREBUILT table. PREBUILT
     * views keep their columns, because build_mode <> 'PREBUILT' is false for them.
     */
    private static final String sqlTableColumnsExceptMV =
        " select '\"'||c.table_name||'\"', " +
        "        '\"'||c.column_name||'\"', " +
        "        c.data_type, " +
        "        c.data_default, " +
        "        c.data_length, " +
        "        c.data_precision, " +
        "        c.data_scale, " +
        "        c.nullable, " +
        "        e.encryption_alg, " +
        "        e.salt, " +
        "        c.char_used {0} " +
        "  from all_tab_columns c, " +
        "        all_tables t, " +
        "        all_encrypted_columns e " +
        "  where t.owner = ? " +
        "    and NOT EXISTS  ( " +
        "\t\t\t\t\tselect 1 " +
        "\t\t\t\t\tfrom all_mview_logs " +
        "\t\t\t\t\twhere log_owner = t.owner" +
        "\t\t\t\t\tand c.table_name = log_table ) " +
        "    and NOT EXISTS ( " +
        "\t\t\t\t\tselect 1 " +
        "\t\t\t\t\tfrom all_mviews " +
        "\t\t\t\t\twhere owner = t.owner " +
        "\t\t\t\t\tand build_mode <> 'PREBUILT' " +
        "\t\t\t\t\tand c.table_name = mview_name ) " +
        "    and c.owner = t.owner " +
        "    and c.owner = e.owner (+) " +
        "    {1} {2} " +
        "    and c.table_name = t.table_name " +
        "    and c.table_name = e.table_name (+) " +
        "    and c.column_name = e.column_name (+) " +
        "  order by c.table_name, c.column_id "
        ;
    /**
     * Pairs with sqlTableColumnsExceptMV and adds the same NCHAR/NVARCHAR length DECODE. Its
     * filters, single ? and {0} {1} {2} slots match the plain form, so either can replace the
     * other.
     */
    private static final String sqlTableColumnsExceptMVWithCharLength =
            " select '\"'||c.table_name||'\"', " +
                    "        '\"'||c.column_name||'\"', " +
                    "        c.data_type, " +
                    "        c.data_default, " +
                    "        DECODE (SUBSTR(C.DATA_TYPE, 1, 9), " +
                    "        'NCHAR', C.CHAR_LENGTH, " +
                    "        'NVARCHAR', C.CHAR_LENGTH, " +
                    "        C.DATA_LENGTH) DATA_LENGTH, " +
                    "        c.data_precision, " +
                    "        c.data_scale, " +
                    "        c.nullable, " +
                    "        e.encryption_alg, " +
                    "        e.salt, " +
                    "        c.char_used {0} " +
                    "  from all_tab_columns c, " +
                    "        all_tables t, " +
                    "        all_encrypted_columns e " +
                    "  where t.owner = ? " +
                    "    and NOT EXISTS  ( " +
                    "                 select 1 " +
                    "                 from all_mview_logs " +
                    "                 where log_owner = t.owner " +
                    "                and c.table_name = log_table ) " +
                    "    and NOT EXISTS ( " +
                    "                 select 1 " +
                    "                 from all_mviews " +
                    "                 where owner = t.owner " +
                    "                 and build_mode <> 'PREBUILT' " +
                    "                 and c.table_name = mview_name ) " +
                    "    and c.owner = t.owner " +
                    "    and c.owner = e.owner (+) " +
                    "    {1} {2} " +
                    "    and c.table_name = t.table_name " +
                    "    and c.table_name = e.table_name (+) " +
                    "    and c.column_name = e.column_name (+) " +
                    "  order by c.table_name, c.column_id "
                    ;

    /**
     * Protected, like getSqlTableColumns and getSqlTableColumnTable, whereas their WithCharLength
     * counterparts further down are public.
     */
    protected String getSqlTableColumnsExceptMV(){
        return sqlTableColumnsExceptMV;
    }

    /**
     * Restricts the result to one table: the binds are owner first, then table name, in that
     * order. No join to all_tables is made, so columns of any object listed in all_tab_columns
     * under that name match. Rows are ordered by column_id alone, and {0} appears only in the
     * select list.
     */
    private static final String sqlTableColumnTable =
        " select '\"'||c.table_name||'\"', " +
        "        '\"'||c.column_name||'\"', " +
        "        c.data_type, " +
        "        c.data_default, " +
        "        c.data_length, " +
        "        c.data_precision, " +
        "        c.data_scale, " +
        "        c.nullable, " +
        "        e.encryption_alg, " +
        "        e.salt, " +
        "        c.char_used {0} " +
        "  from all_tab_columns c, " +
        "        all_encrypted_columns e " +
        "  where c.owner = ? " +
        "    and c.owner = e.owner (+) " +
        "   and c.table_name = e.table_name (+) " +
        "    and c.table_name = ? " +
        "    and c.column_name = e.column_name (+) " +
        "  order by c.column_id "
        ;
    /**
     * Same binds and single {0} slot as sqlTableColumnTable. DATA_LENGTH is swapped for
     * CHAR_LENGTH on types whose first nine characters are exactly NCHAR or NVARCHAR.
     */
    private static final String sqlTableColumnTableWithCharLength =
            " select '\"'||c.table_name||'\"', " +
                    "        '\"'||c.column_name||'\"', " +
                    "        c.data_type, " +
                    "        c.data_default, " +
                    "        DECODE (SUBSTR(C.DATA_TYPE, 1, 9), " +
                    "        'NCHAR', C.CHAR_LENGTH, " +
                    "        'NVARCHAR', C.CHAR_LENGTH, " +
                    "        C.DATA_LENGTH) DATA_LENGTH, " +
                    "        c.data_precision, " +
                    "        c.data_scale, " +
                    "        c.nullable, " +
                    "        e.encryption_alg, " +
                    "        e.salt, " +
                    "        c.char_used {0} " +
                    "  from all_tab_columns c, " +
                    "        all_encrypted_columns e " +
                    "  where c.owner = ? " +
                    "    and c.owner = e.owner (+) " +
                    "   and c.table_name = e.table_name (+) " +
                    "    and c.table_name = ? " +
                    "    and c.column_name = e.column_name (+) " +
                    "  order by c.column_id "
                    ;

    protected String getSqlTableColumnTable(){
        return sqlTableColumnTable;
    }


    /***************
     * MATERIALIZED VIEW
     **************/
    private static final String sqlMaterializedViews =
        " select '\"'||a.mview_name||'\"', " +
        "        a.build_mode, " +
        "        a.refresh_method, " +
        "        a.refresh_mode, " +
        "        a.rewrite_enabled, " +
        "        a.query, " +
        "        a.interval, " +
        "        a.reduced_precision, " +
        "        b.comments, " +
        "        c.ini_trans, " +
        "        c.pct_free, " +
        "        c.logging, " +
        "        c.degree " +
        "   from all_mviews a , " +
        "        all_mview_comments b, " +
        "        all_tables c " +
        " where a.owner = ? " +
        " and b.owner = a.owner " +
        " and c.owner = a.owner " +
        " and b.mview_name = a.mview_name " +
        " and c.table_name = a.mview_name " +
        " order by a.mview_name"
        ;

    /**
     * Returns the materialized view query for one owner. Each view is joined to its comment row
     * and to the ALL_TABLES row of the same name, which supplies ini_trans, pct_free, logging and
     * degree. These are inner joins, so a view with no matching table or comment row is not
     * listed.
     */
    public String getSqlMaterializedViews(){
        return sqlMaterializedViews;
    }

    /**
     * Adds a start_with column from sys._dd_mview, reached through the all_objects row named like
     * the view whose object_id equals cont_tbl_id. Dates are compared as 'yyyy/mm/dd' text, which
     * sorts like the dates themselves because the year leads and every part is zero-padded.
     */
    private static final String sqlMaterializedViewsDBA =
        " select '\"'||a.mview_name||'\"', " +
        "        a.build_mode, " +
        "        a.refresh_method, " +
        "        a.refresh_mode, " +
        "        a.rewrite_enabled, " +
        "        a.query, " +
        "        a.interval, " +
        "        a.reduced_precision, " +
        "        b.comments, " +
        "        c.ini_trans, " +
        "        c.pct_free, " +
        "        c.logging, " +
        "        c.degree, " +
        "        case when e.rfsh_next_date is null then null " +
        "when to_char(e.rfsh_next_date, 'yyyy/mm/dd') > to_char(sysdate, 'yyyy/mm/dd') then to_char(e.rfsh_next_date, 'yyyy/mm/dd') " +
        "        when to_char(e.last_rfsh_date, 'yyyy/mm/dd') <= to_char(sysdate, 'yyyy/mm/dd') then 'SYSDATE' " +
        "        else 'SYSDATE' " +
        "        end as start_with " +
        "   from all_mviews a , " +
        "        all_mview_comments b, " +
        "        all_tables c, " +
        "        all_objects d, " +
        "        sys._dd_mview e " +
        " where a.owner = ? " +
        " and b.owner = a.owner " +
        " and c.owner = a.owner " +
        " and d.owner = a.owner " +
        " and b.mview_name = a.mview_name " +
        " and c.table_name = a.mview_name " +
        " and d.object_name = a.mview_name " +
        " and d.object_id = e.cont_tbl_id " +
        " order by a.mview_name"
        ;

    /**
     * start_with is null when no next refresh date is set. It is the next refresh day as
     * 'yyyy/mm/dd' text when that day lies after today. Otherwise it is the literal 'SYSDATE',
     * since both remaining branches give 'SYSDATE'. The owner is the only bind.
     */
    public String getSqlMaterializedViewsDBA(){
        return sqlMaterializedViewsDBA;
    }


    /************
     * Materialized View Columns
     **************/
    private static final String sqlMaterializedViewColumns =
        " select '\"'||c.table_name||'\"', " +
        "        '\"'||c.column_name||'\"', " +
        "        c.data_type, " +
        "        c.data_default, " +
        "        c.data_length, " +
        "        c.data_precision, " +
        "        c.data_scale, " +
        "        c.nullable " +
        "   from all_tab_columns c, " +
        "        all_mviews v " +
        "  where v.owner = ? " +
        "    and c.owner = v.owner " +
        "    and c.table_name = v.mview_name " +
        "  order by c.table_name, c.column_id "
        ;
    /**
     * Returns the same eight columns as sqlMaterializedViewColumns, in the same order, with
     * DATA_LENGTH replaced by CHAR_LENGTH for NCHAR and NVARCHAR types. The owner is the only
     * bind.
     */
    private static final String sqlMaterializedViewColumnsWithCharLength =
            " select '\"'||c.table_name||'\"', " +
                    "        '\"'||c.column_name||'\"', " +
                    "        c.data_type, " +
                    "        c.data_default, " +
                    "        DECODE (SUBSTR(C.DATA_TYPE, 1, 9), " +
                    "        'NCHAR', C.CHAR_LENGTH, " +
                    "        'NVARCHAR', C.CHAR_LENGTH, " +
                    "        C.DATA_LENGTH) DATA_LENGTH, " +
                    "        c.data_precision, " +
                    "        c.data_scale, " +
                    "        c.nullable " +
                    "   from all_tab_columns c, " +
                    "        all_mviews v " +
                    "  where v.owner = ? " +
                    "    and c.owner = v.owner " +
                    "    and c.table_name = v.mview_name " +
                    "  order by c.table_name, c.column_id "
                    ;

    /**
     * Lists the columns of every materialized view of the bound owner, through all_tab_columns
     * rows named like the view, ordered by view and then column_id. Unlike the table column
     * queries, it reads no encryption or char_used columns.
     */
    public String getSqlMaterializedViewColumns(){
        return sqlMaterializedViewColumns;
    }

    /************
     * Materialized View Column Comments
     **************/
    public String getSqlMViewColumnComments(){
        // Built anew on each call instead of held in a constant, and binds the owner once. It
        // keeps only columns with a non-null comment that belong to a materialized view of that
        // owner. ORDER BY 1 sorts by the quoted table name, which follows plain name order because
        // every value starts with the same quote character.
        return "SELECT '\"'||table_name||'\"' table_name, \n" +
               "'\"'||column_name||'\"' column_name, \n" +
               " comments \n" +
               " FROM all_col_comments a \n" +
               " WHERE owner = ? \n" +
               " AND comments IS NOT NULL \n" +
               " AND EXISTS(SELECT 1 FROM all_mviews c " +
               "  WHERE c.owner = a.owner AND a.table_name = c.mview_name) " +
               "ORDER BY 1";
    }

    /************
     * Materialized View Logs
     **************/
    private static final String sqlMaterializedViewLogs =
        " select '\"'||c.master||'\"', " +
        "        '\"'||a.tablespace_name||'\"', " +
        "        a.ini_trans, " +
        "        a.pct_free, " +
        "        decode(a.duration, 'TRANSACTION', 1, 'SESSION', 2, 0) PROPERTY, " +
        "\t\t b.comments, " +
        "\t\t c.rowids, " +
        "\t\t c.primary_key, " +
        "\t\t c.filter_columns, " +
        "\t\t c.sequence, " +
        "\t\t c.include_new_values " +
        "   from ALL_TABLES a, " +
        "          ALL_TAB_COMMENTS b, " +
        "           ALL_MVIEW_LOGS c " +
        " where a.owner = ? " +
        " and b.owner = a.owner " +
        " and c.log_owner = a.owner " +
        " and b.table_name = a.table_name " +
        " and b.table_type = 'TABLE' " +
        " and b.table_name = c.log_table "
        ;
    /**
     * Returns one row per materialized view log of the owner. ALL_MVIEW_LOGS supplies the master
     * table as the first column, plus the rowids, primary_key, filter_columns, sequence and
     * include_new_values flags. The log table's own ALL_TABLES and ALL_TAB_COMMENTS rows supply
     * its storage settings and comment. PROPERTY uses the same duration mapping as the table
     * query.
     */
    public String getSqlMaterializedViewLogs(){
        return sqlMaterializedViewLogs;
    }

    /**
     * Lists the columns a log records beyond its fixed bookkeeping columns: the five names in the
     * NOT IN list are removed. When the log's primary_key flag is YES, the NOT EXISTS also removes
     * the master table's primary key columns. For a log with primary_key NO, that subquery finds
     * nothing, so every remaining column stays. Only the owner is bound.
     */
    private static final String sqlMaterializedViewLogColumns =
        " select '\"'||l.master||'\"', " +
        "        '\"'||c.column_name||'\"', " +
        "        c.data_type " +
        "   from all_tab_columns c, " +
        "        all_tables t, " +
        "        all_mview_logs l " +
        "  where l.log_owner = ? " +
        "    and c.owner = t.owner " +
        "    and l.log_owner = t.owner " +
        "    and l.master = t.table_name " +
        "    and l.log_table = c.table_name " +
        "    and c.column_name NOT IN ( " +
        "     \t\t\t\t'M_ROW$$', 'SNAPTIME$$', 'DMLTYPE$$', " +
        "    \t\t\t\t'OLD_NEW$$', 'CHANGE_VECTOR$$' " +
        "    \t\t\t) " +
        "    and NOT EXISTS ( " +
        "     \t\t\tselect 1 " +
        "    \t\t\t\tfrom all_cons_columns a, " +
        "    \t\t\t\t\t all_constraints b " +
        "    \t\t\t\twhere b.owner = t.owner " +
        "    \t\t\t\t  and b.owner = a.owner " +
        "    \t\t\t\t  and b.constraint_name = a.constraint_name " +
        "    \t\t\t\t  and a.table_name = l.master " +
        "    \t\t\t\t  and b.con_type = 'PRIMARY KEY' " +
        "\t\t\t\t\t  and c.column_name = a.column_name " +
        "                   and l.primary_key = 'YES' " +
        "    \t\t\t\t) " +
        "  order by c.table_name, c.column_id "
        ;
    /**
     * Rows give the master table name, column name and data type, ordered by log table and then
     * column_id.
     */
    public String getSqlMaterializedViewLogColumns(){
        return sqlMaterializedViewLogColumns;
    }

    /************
     * MATERIALIZED VIEW INDEXES
     **************/
    private static final String sqlMaterializedViewIndexes =
        " select '\"'||a.table_name||'\"', " +
        "        a.uniqueness, " +
        "        '\"'||a.index_name||'\"', "+
        "        a.pct_free, "+
        "        a.ini_trans, "+
        "        '\"'||a.tablespace_name||'\"', "+
        "        decode(a.logging, 'YES','LOGGING', 'NOLOGGING'), "+
        "        '\"'||a.table_owner||'\"', "+
        "        '\"'||a.owner||'\"', "+
        "        a.partitioned, index_type, " +
        "        '\"'||b.def_tablespace_name||'\"', " +
        "        b.locality, " +
        "        b.partitioning_type " +
        "   from all_indexes a, all_part_indexes b " +
        " where (a.index_type in ('FUNCTION-BASED NORMAL', 'FUNCTION-BASED NORMAL/REV', 'NORMAL', 'NORMAL/REV', 'R-TREE', 'R-TREE/REV', 'XML', 'XML/REV')) " +
        "    and a.referential = 'NO' " +
        "    and a.owner = b.owner (+) " +
        "    and a.index_name = b.index_name (+) " +
        "    and a.index_name not like 'I_SNAP$%' "+
        "  and a.table_owner = ? "+
        "  and a.table_name IN ( "+
        "          select mview_name "+
        "          from all_mviews "+
        "          where owner = ? "+
        "          and build_mode != 'PREBUILT' ) "
        ;

    /**
     * Binds the owner twice: first as the index table_owner, then inside the subquery selecting
     * non-PREBUILT materialized views, so only indexes on such views are listed. index_type is
     * limited to normal, function-based, R-tree and XML kinds and their /REV forms, and names
     * starting with I_SNAP$ are dropped. For a non-partitioned index, the (+) join leaves locality
     * and partitioning_type null. Because Oracle concatenation treats null as empty, the quoted
     * default tablespace then comes back as two quote characters.
     */
    public String getSqlMaterializedViewIndexes(){
        return sqlMaterializedViewIndexes;
    }

    /************
     * MATERIALIZED VIEW INDEX.COLUMNS (USER)
     **************/
    private static final String sqlMViewIndColUser =
        "SELECT '\"'||b.column_name||'\"', b.descend, '\"'||b.index_name||'\"', c.column_expression " +
        "FROM all_indexes a, all_idx_columns b, all_idx_expressions c " +
        "WHERE a.table_owner = ? " +
        "and a.index_type in ('FUNCTION-BASED NORMAL', 'FUNCTION-BASED NORMAL/REV', 'NORMAL', 'NORMAL/REV', 'R-TREE', 'R-TREE/REV', 'XML', 'XML/REV') " +
        "and a.referential = 'NO' " +
        "and b.index_owner = a.owner " +
        "and b.index_name = a.index_name " +
        "and b.column_position = c.column_position(+) " +
        "and b.index_owner = c.index_owner(+) " +
        "and b.index_name = c.index_name(+) " +
        "and a.table_name IN (SELECT mview_name FROM all_mviews WHERE owner = ? AND build_mode != 'PREBUILT') " +
        "order by a.index_name , b.column_position"
        ;
    /**
     * Binds the owner twice: as table owner, and for the materialized view subquery. The (+) joins
     * to all_idx_expressions on owner, index name and position fill column_expression only for
     * expression positions and leave it null for plain columns. Ordering by index name, then
     * column_position, keeps each index's columns together and in key order. The index name is the
     * third column, so rows can be grouped per index.
     */
    public String getSqlMViewIndColUser(){
        return sqlMViewIndColUser;
    }

    /************
     * TABLES EXCEPT MATERIALIZED VIEW
     **************/
    private static final String sqlTablesExceptMV =
            "SELECT '\"'||a.table_name||'\"' table_name,    " +
                    "CASE WHEN PARTITIONED = 'YES' THEN    " +
                    "'\"'||d.def_tablespace_name||'\"'    " +
                    "ELSE    " +
                    "'\"'||a.tablespace_name||'\"'    " +
                    "END AS TABLESPACE, " +
                    "a.ini_trans, a.pct_free, a.logging, decode(a.duration, 'TRANSACTION', 1, 'SESSION', 2, 0) PROPERTY, b.comments, " +
                    "a.compression as COMPRESSION, a.degree as DOP, a.row_movement ROW_MOVEMENT, a.iot_type,  a.buffer_pool " +
                    "FROM  " +
                    "ALL_TABLES a LEFT OUTER JOIN ALL_PART_TABLES d ON a.owner = d.owner and a.table_name = d.table_name,  " +
                    "ALL_TAB_COMMENTS b " +
                    "WHERE a.owner = ? AND  " +
                    "a.table_name not like 'DR$%' AND  a.table_name not like 'DR#%' " +
                    "AND b.owner = a.owner " +
                    "{0} {1} " +
                    "AND b.table_name = a.table_name " +
                    "AND b.table_type = 'TABLE' " +
                    "AND NOT EXISTS(SELECT 1 FROM ALL_MVIEW_LOGS c WHERE c.log_owner = a.owner AND a.table_name = c.log_table) " +
                    "AND NOT EXISTS(SELECT 1 FROM ALL_MVIEWS c WHERE c.owner = a.owner AND a.table_name = c.mview_name) " +
                    "UNION ALL " +
                    "SELECT '\"'||a.table_name||'\"' table_name,    " +
                    "CASE WHEN PARTITIONED = 'YES' THEN    " +
                    "'\"'||d.def_tablespace_name||'\"'    " +
                    "ELSE    " +
                    "'\"'||a.tablespace_name||'\"'    " +
                    "END AS TABLESPACE, a.ini_trans, a.pct_free, a.logging, decode(a.duration, 'TRANSACTION', 1, 'SESSION', 2, 0) PROPERTY, b.comments, " +
                    "a.compression as COMPRESSION, a.degree as DOP, a.row_movement ROW_MOVEMENT, a.iot_type,  a.buffer_pool  " +
                    "FROM ALL_TABLES a LEFT OUTER JOIN ALL_PART_TABLES d ON a.owner = d.owner and a.table_name = d.table_name,  " +
                    "ALL_MVIEW_COMMENTS b, ALL_MVIEWS c  " +
                    "WHERE a.owner = ? AND b.owner = a.owner AND a.table_name not like 'DR$%' AND a.table_name not like 'DR#%' AND " +
                    "c.owner = a.owner AND b.mview_name = c.mview_name " +
                    "AND c.mview_name = a.table_name " +
                    "AND c.build_mode = 'PREBUILT'"
            ;

    /**
     * Returns a UNION ALL of two branches with identical column lists. The first yields ordinary
     * tables of the owner that are neither a materialized view log table nor any materialized
     * view, with {0} {1} as extra conditions. The second brings back materialized views built on
     * PREBUILT tables, taking their comment from ALL_MVIEW_COMMENTS. Each branch has its own ?, so
     * the owner must be bound twice, and the placeholders affect only the first branch.
     */
    public String getSqlTablesExceptMV(){
        return sqlTablesExceptMV;
    }

    /************
     * TABLES EXCEPT MATERIALIZED VIEW DBA
     **************/

    private static final String sqlTablesExceptMVDBA =
        "SELECT  '\"'||a.table_name||'\"' table_name,      " +
        "CASE WHEN PARTITIONED = 'YES' THEN      " +
        "'\"'||d.def_tablespace_name||'\"'      " +
        "ELSE      " +
        "'\"'||a.tablespace_name||'\"'      " +
        "END AS TABLESPACE,  " +
        "a.ini_trans,  " +
        "a.pct_free,  " +
        "a.logging,  " +
        "decode(a.duration, 'TRANSACTION', 1, 'SESSION', 2, 0) PROPERTY,  " +
        "b.comments,  " +
        "a.compression as COMPRESSION, a.degree as DOP,  " +
        "a.row_movement ROW_MOVEMENT,  " +
        "a.iot_type,  " +
        "a.buffer_pool  " +
        "FROM  " +
        "DBA_TABLES a  " +
        "LEFT OUTER JOIN DBA_PART_TABLES d ON  " +
        "a.owner = d.owner  " +
        "and a.table_name = d.table_name,  " +
        "DBA_TAB_COMMENTS b  " +
        "WHERE  " +
        "a.owner = ? AND  " +
        "a.table_name not like 'DR$%' AND  " +
        "a.table_name not like 'DR#%' AND  " +
        "b.owner = a.owner  " +
        "{0} {1}  " +
        "AND b.table_name = a.table_name AND  " +
        "b.table_type = 'TABLE' AND  " +
        "NOT EXISTS(  " +
        "SELECT 1  " +
        "FROM DBA_MVIEW_LOGS c  " +
        "WHERE c.log_owner = a.owner AND a.table_name = c.log_table  " +
        ") AND  " +
        "NOT EXISTS(  " +
        "SELECT 1  " +
        "FROM DBA_MVIEWS c  " +
        "WHERE c.owner = a.owner AND a.table_name = c.mview_name )  " +
        "UNION ALL  " +
        "SELECT  '\"'||a.table_name||'\"' table_name ,      " +
        "CASE WHEN PARTITIONED = 'YES' THEN      " +
        "'\"'||d.def_tablespace_name||'\"'      " +
        "ELSE      " +
        "'\"'||a.tablespace_name||'\"'      " +
        "END AS TABLESPACE,  " +
        "a.ini_trans,  " +
        "a.pct_free,  " +
        "a.logging,  " +
        "decode(a.duration, 'TRANSACTION', 1, 'SESSION', 2, 0) PROPERTY,  " +
        "b.comments,  " +
        "a.compression as COMPRESSION, a.degree as DOP,  " +
        "a.row_movement ROW_MOVEMENT,  " +
        "a.iot_type,  " +
        "a.buffer_pool " +
        "FROM  " +
        "DBA_TABLES a  " +
        "LEFT OUTER JOIN DBA_PART_TABLES d ON  " +
        "a.owner = d.owner  " +
        "and a.table_name = d.table_name,  " +
        "DBA_MVIEW_COMMENTS b, DBA_MVIEWS c  " +
        "WHERE  " +
        "a.owner = ? AND  " +
        "b.owner = a.owner AND  " +
        "a.table_name not like 'DR$%' AND  " +
        "a.table_name not like 'DR#%' AND  " +
        "c.owner = a.owner AND  " +
        "b.mview_name = c.mview_name AND  " +
        "c.mview_name = a.table_name AND  " +
        "c.build_mode = 'PREBUILT' "
        ;

    /**
     * Same two-branch shape, bind order and placeholder positions as sqlTablesExceptMV, but over
     * DBA_ views. Tables are therefore listed whether or not the connected user can access them,
     * provided the session may query the DBA_ views.
     */
    public String getSqlTablesExceptMVDBA(){
        return sqlTablesExceptMVDBA;
    }

    /************
     * CONSTRAINTS
     **************/
    private static final String sqlConstraints =
        " select '\"'||constraint_name||'\"', \n" +
        "        '\"'||c.table_name||'\"', \n" +
        "        con_type, \n" +
        "        status, \n" +
        "        '\"'||c.owner||'\"', \n" +
        "        search_condition, \n" +
        "        decode(generated, 'USER NAME', 'Y', 'N') manualFlag, \n" +
        "        delete_rule, \n" +
        "        t.iot_type, \n" +
        "        c.index_owner,\n" +
        "        c.index_name\n" +
        "   from all_constraints c, all_tables t \n" +
        "    where c.owner = ? \n {0} {1} {2}" +
        "      and c.owner = t.owner and c.table_name = t.table_name \n" +
        "      and ( t.iot_type is null or \n" +
        "              (t.iot_type like 'IOT%' and c.con_type != 'NOT NULL' and \n" +
        "               c.constraint_type != 'P') \n" +
        "          ) \n" +
        "      and  c.table_name NOT IN ( \n" +
        "           select m.mview_name from all_mviews m \n" +
        "           where m.owner = ? and m.build_mode != 'PREBUILT') \n" +
        "      and con_type != 'REFERENTIAL' \n" +
        "    order by constraint_name "
        ;

    /**
     * Returns the constraint query: bind the owner for c.owner and again for the materialized view
     * subquery, and fill {0} {1} {2} with conditions; fragments like sqlConstraintCondition fit
     * there. Constraints of index-organized tables are kept only when con_type is not NOT NULL and
     * constraint_type is not P, so IOT primary keys are left to sqlIOTPrimaryKey. REFERENTIAL
     * constraints are excluded, as are tables that are non-PREBUILT materialized views.
     */
    public String getSqlConstraint(){
        // manualFlag is 'Y' when generated is 'USER NAME' and 'N' for any other value. This lets a
        // caller tell user-named constraints from generated ones. Rows are ordered by constraint
        // name.
        return sqlConstraints;
    }

    /**
     * Fragment that begins with 'and', so it chains after the owner filter in a {n} slot of
     * sqlConstraints. Its own {0} must first receive the comparison on c.table_name, which uses
     * the c alias of that query.
     */
    private static final String sqlConstraintCondition =
    		"   and c.table_name {0} \n "
    		;
    public String getSqlConstraintCondition() {
    	return sqlConstraintCondition;
    }

    /************
     * REF CONSTRAINTS
     **************/
    private static final String sqlRefConstraints =
        " select '\"'||constraint_name||'\"' constraint_name, " +
        "        '\"'||table_name||'\"', " +
        "        con_type, " +
        "        status, " +
        "        '\"'||owner||'\"', " +
        "        search_condition, " +
        "        decode(generated, 'USER NAME', 'Y', 'N') manualFlag, " +
        "        delete_rule " +
        "   from all_constraints"
        ;

    /**
     * Ends at 'from all_constraints' with no WHERE clause, so without an appended clause it
     * returns every constraint visible there. Unlike sqlConstraints, it has no ? and selects
     * neither iot_type nor the index columns.
     */
    public String getSqlRefConstraint(){
        return sqlRefConstraints;
    }

    /********************
     * Own Constraint Columns
     *****************/
    private static final String sqlOwnConstColumns =
        " select '\"'||b.owner||'\".\"'||b.constraint_name||'\"', " +
        "        '\"'||a.column_name||'\"' " +
        "   from all_cons_columns a, all_constraints b, all_tables t"
        ;
    /**
     * Gives only the select list and FROM list: the three views appear with no join conditions. A
     * caller must append the WHERE clause that links them, otherwise the rows form a cross
     * product. The first column combines owner and constraint name as "OWNER"."NAME".
     */
    public String getSqlOwnConstCol(){
        return sqlOwnConstColumns;
    }

    /***************
     * INDEXES
     **************/
    private static final String sqlIndexes =
        " select '\"'||a.table_name||'\"', " +
        "        a.uniqueness, " +
        "        '\"'||a.index_name||'\"', "+
        "        a.pct_free, "+
        "        a.ini_trans, "+
        "        '\"'||a.tablespace_name||'\"', "+
        "        decode(a.logging, 'YES','LOGGING', 'NOLOGGING'), "+
        "        '\"'||a.table_owner||'\"', "+
        "        '\"'||a.owner||'\"', "+
        "        a.partitioned, index_type, "+
        "        b.def_tablespace_name, " +
        "        b.locality, " +
        "        b.partitioning_type " +
        "   from all_indexes a, all_part_indexes b "+
        " where (a.index_type in ('FUNCTION-BASED NORMAL', 'FUNCTION-BASED NORMAL/REV', 'NORMAL', 'NORMAL/REV', 'R-TREE', 'R-TREE/REV', 'XML', 'XML/REV')) "+
        "    and a.referential = 'NO' "+
        "    and a.owner = b.owner (+) "+
        "    and a.index_name = b.index_name (+) "+
        "\t and a.table_owner = ? "+
        "\t and a.table_name NOT IN ( "+
        "\t         select mview_name "+
        "\t         from all_mviews "+
        "\t         where owner = ? "+
        "\t         and build_mode != 'PREBUILT' ) "
    ;

    /**
     * Binds the owner as table_owner, then again for the materialized view subquery. Indexes on
     * non-PREBUILT materialized views are therefore excluded here; sqlMaterializedViewIndexes
     * selects exactly those. Unlike that query, def_tablespace_name is returned without quotes,
     * and names starting with I_SNAP$ are not filtered.
     */
    public String getSqlIndexes(){
        return sqlIndexes;
    }

    /***************
     * INDEXES except constraint
     **************/
    private static final String sqlIndexesExceptByConstraint =
        " select '\"'||a.table_name||'\"', " +
        "        a.uniqueness, " +
        "        '\"'||a.index_name||'\"', "+
        "        a.pct_free, "+
        "        a.ini_trans, "+
        "        '\"'||a.tablespace_name||'\"', "+
        "        decode(a.logging, 'YES','LOGGING', 'NOLOGGING'), "+
        "        '\"'||a.table_owner||'\"', "+
        "        '\"'||a.owner||'\"', "+
        "        a.partitioned, index_type, "+
        "        b.def_tablespace_name, " +
        "        b.locality, " +
        "        b.partitioning_type " +
        "   from all_indexes a, all_part_indexes b "+
        " where (a.index_type in ('FUNCTION-BASED NORMAL', 'FUNCTION-BASED NORMAL/REV', 'NORMAL', 'NORMAL/REV', 'R-TREE', 'R-TREE/REV', 'XML', 'XML/REV')) "+
        "    and a.referential = 'NO' "+
        "    and a.owner = b.owner (+) "+
        "    and a.index_name = b.index_name (+) "+
        "     and a.table_owner = ? "+
        "     and a.table_name NOT IN ( "+
        "             select mview_name "+
        "             from all_mviews "+
        "             where owner = ? "+
        "             and build_mode != 'PREBUILT' ) "+
        "    and not exists  ( select e.index_name "+
        "   from all_constraints e "+
        "   where a.owner=e.owner "+
        "   and a.index_name=e.constraint_name )"
    ;

    /**
     * Same columns, binds and filters as sqlIndexes, plus a NOT EXISTS that drops any index whose
     * name equals a constraint name of the same owner. An index that backs a key constraint under
     * the same name is therefore left out.
     */
    public String getSqlIndexesExceptByConstraint(){
        return sqlIndexesExceptByConstraint;
    }

    /*****************
     * INDEX ORGANIZED TABLE PHYSICAL ATTRIBUTES
     *************/
    private static final String sqlIOTPhysAttr =
        " select \n" +
        "       '\"' || i.table_name || '\"', \n" +
        "       '\"' || i.tablespace_name || '\"', \n" +
        "       i.pct_free, \n" +
        "       i.ini_trans, \n" +
        "       i.pct_threshold, \n" +
        "       '\"' || a.tablespace_name || '\"' \n" +
        "   from all_indexes i, all_segments a \n" +
        "  where i.owner = ? \n" +
        "       and i.owner = a.owner {0} \n" +
        "      and i.index_type like 'IOT%%' \n" +
        "      and i.table_name = a.segment_name \n" +
        "      and a.segment_type = 'TABLE' \n" +
        "  order by i.table_name"
        ;
    /**
     * Fragment for the {0} slot of sqlIOTPhysAttr, which sits right after the owner join. Its own
     * {0} takes the comparison on i.table_name.
     */
    private static final String sqlIOTPhysAttrCondition =
    		"   and i.table_name {0} \n "
    		;
    /**
     * Returns one row per index-organized table of the bound owner, ordered by table. The index
     * whose type starts with IOT supplies its tablespace, pct_free, ini_trans and pct_threshold.
     * The TABLE segment named like the table supplies the last column's tablespace. An IOT with no
     * TABLE segment of that name in all_segments produces no row, because of the inner join.
     */
    public String getSqlIOTPhysAttr() {
        return sqlIOTPhysAttr;
    }
    public String getSqlIOTPhysAttrCondition() {
        return sqlIOTPhysAttrCondition;
    }

    /***********
     * INDEX ORGANIZED TABLE INCLUDING COLUMN
     ********/
    private static final String sqlIOTIncludingColumn =
        " select \n" +
        "       '\"' || c.table_name || '\"', \n" +
        "       c.column_name \n" +
        "   from all_indexes i, all_tab_columns c \n" +
        "  where c.owner = ? \n" +
        "       and i.table_owner = c.owner \n" +
        "       and i.table_name = c.table_name \n" +
        "{0}" +
        "      and index_type like 'IOT%%' \n" +
        "       and i.include_column = c.column_id " +
        "  order by i.table_name, c.column_name "
        ;
    /**
     * Fragment for the {0} of sqlIOTIncludingColumn, where the slot has no surrounding spaces. The
     * fragment's own leading spaces and trailing newline keep the SQL words apart.
     */
    private static final String sqlIOTIncludingColumnCondition =
    		"   and c.table_name {0} \n "
    		;
    /**
     * Returns, for each IOT of the bound owner, the column whose column_id equals the index's
     * include_column, ordered by table. Unlike the table name, column_name is not quoted.
     */
    public String getSqlIOTIncludingColumn() {
        return sqlIOTIncludingColumn;
    }
    public String getSqlIOTIncludingColumnCondition() {
        return sqlIOTIncludingColumnCondition;
    }

    /************
     * INDEX ORGANIZED TABLE PRIMARY KEY COLUMN
     **************/
    private static final String sqlIOTPrimaryKey =
            "select '\"'||b.owner||'\"', \n" +
            "      '\"' || b.table_name || '\"', \n" +
            "      '\"' || b.constraint_name || '\"', \n" +
            "      '\"' || a.column_name || '\"' \n" +
            " from all_cons_columns a, all_constraints b \n" +
            " where b.owner = a.owner \n" +
            "  and b.owner = ? \n" +
            "{0} and b.constraint_name = a.constraint_name \n" +
            "  and b.constraint_type in ('P') \n" +
            " order by b.table_name, a.position"
            ;
    /**
     * Fragment for the {0} of sqlIOTPrimaryKey, which comes just before the constraint-name join.
     * It ends with a newline, so the following 'and' stays separate.
     */
    private static final String sqlIOTPrimaryKeyCondition =
    		"   and b.table_name {0} \n"
    		;
    /**
     * Returns the primary key columns (constraint_type P) of the bound owner, one row per column,
     * with owner, table, constraint and column all quoted. Rows are ordered by table and key
     * position. The query itself does not test iot_type; only the {0} condition narrows the
     * tables.
     */
    public String getSqlIOTPrimaryKey() {
        return sqlIOTPrimaryKey;
    }
    public String getSqlIOTPrimaryKeyCondition() {
    	return sqlIOTPrimaryKeyCondition;
    }

    /********************
     * INDEX.COLUMN.USER
     ***************/
    private static final String sqlIndColUser =
        "select '\"'||b.column_name||'\"', b.descend, c.column_expression " +
        " from all_idx_columns b full outer join all_idx_expressions c " +
        " on b.index_owner = c.index_owner " +
        " and b.index_name = c.index_name " +
        " and b.table_name = c.table_name " +
        " and b.column_position = c.column_position " +
        " where b.index_owner = ? " +
        " and b.index_name = ? " +
        " order by b.index_name, b.column_position"
        ;
    /**
     * Binds the index owner, then the index name. Each row gives the quoted column name, its
     * descend flag, and the column_expression matched on the same owner, index, table and
     * position. Rows are ordered by column_position.
     */
    public String getSqlIndColUser(){
        return sqlIndColUser;
    }

    /****************
     * RENAME INDEXES
     ***************/
    private static final String sqlRenameIndexes =
        " select '\"'||owner||'\"', " +
        "        '\"'||constraint_name||'\"', " +
        "        '\"'||index_name||'\"' " +
        "   from all_constraints " +
        "\twhere owner = ? " +
        "\tand table_name NOT IN ( " +
        "\t\tselect m.mview_name " +
        "\t\tfrom all_mviews m " +
        "\t\twhere m.owner = ? " +
        "\t\tand m.build_mode != 'PREBUILT' ) " +
        "\tand con_type != 'REFERENTIAL' " +
        "\tand constraint_name != index_name " +
        "\torder by owner, constraint_name "
        ;
    /**
     * Lists constraints whose supporting index has a different name, as quoted owner, constraint
     * and index names. The owner is bound twice, and REFERENTIAL constraints and non-PREBUILT
     * materialized views are excluded, as in sqlConstraints. A constraint with a null index_name
     * gives no row, because != with null is never true.
     */
    public String getSqlRenameIndexes(){
        return sqlRenameIndexes;
    }

    /**************
     * CONTEXT INDEXES
     **************/
    private static final String sqlContextIndexes =
        " select '\"'||a.table_name||'\"', " +
        "        a.uniqueness, " +
        "        '\"'||a.index_name||'\"', " +
        "        a.pct_free, " +
        "        a.ini_trans, " +
        "        '\"'||a.tablespace_name||'\"', " +
        "        decode(a.logging, 'YES','LOGGING', 'NOLOGGING'), " +
        "        '\"'||a.table_owner||'\"', " +
        "        '\"'||a.owner||'\"', " +
        "        a.partitioned, index_type, " +
        "        b.def_tablespace_name " +
        "   from all_indexes a, all_part_indexes b " +
        " where a.index_type = 'DOMAIN' " +
        "    and a.referential = 'NO' " +
        "    and a.owner = b.owner (+) " +
        "    and a.index_name = b.index_name (+) " +
        "\t and a.owner = ? " +
        "\t and a.table_name NOT IN ( " +
        "\t         select mview_name " +
        "\t         from all_mviews " +
        "\t         where owner = ? " +
        "\t         and build_mode != 'PREBUILT' ) "
        ;
    /**
     * Returns DOMAIN indexes, filtered by index owner rather than by table owner as the other
     * index queries do. The second ? again excludes non-PREBUILT materialized views. It has one
     * column fewer than sqlIndexes, ending at def_tablespace_name.
     */
    public String getSqlContextIndexes(){
        return sqlContextIndexes;
    }

    /*****************
     * CHAR_LENGTH COLUMN SUPPORT
     ****************/
    public String getSqlCheckCharLengthColumn(){
        return sqlCheckCharLengthColumn;
    }
    /**
     * The four WithCharLength getters here are public and return the same column layout as their
     * plain forms. A caller can therefore switch between a pair without changing binds,
     * placeholder filling or result reading.
     */
    public String getSqlTableColumnsWithCharLength(){
        return sqlTableColumnsWithCharLength;
    }
    public String getSqlTableColumnsExceptMVWithCharLength(){
        return sqlTableColumnsExceptMVWithCharLength;
    }
    public String getSqlTableColumnTableWithCharLength(){
        return sqlTableColumnTableWithCharLength;
    }
    public String getSqlMaterializedViewColumnsWithCharLength(){
        return sqlMaterializedViewColumnsWithCharLength;
    }

    /**
     * Public and static, so it can be read as a constant as well as through its getter. Binding
     * only the owner, it lists the columns of every view of that owner in the eight-column layout
     * of sqlMaterializedViewColumnsWithCharLength, including the NCHAR/NVARCHAR length DECODE.
     */
    public static final String sqlViewColumnsWithCharLength =
        " select '\"'||c.table_name||'\"', " +
        "        '\"'||c.column_name||'\"', " +
        "        c.data_type, " +
        "        c.data_default, " +
        "        DECODE (SUBSTR(C.DATA_TYPE, 1, 9), " +
        "        'NCHAR', C.CHAR_LENGTH, " +
        "        'NVARCHAR', C.CHAR_LENGTH, " +
        "        C.DATA_LENGTH) DATA_LENGTH, " +
        "        c.data_precision, " +
        "        c.data_scale, " +
        "        c.nullable " +
        "   from all_tab_columns c, " +
        "        all_views v " +
        "  where v.owner = ? " +
        "    and c.owner = v.owner " +
        "    and c.table_name = v.view_name " +
        "  order by c.table_name, c.column_id "
        ;

    public String getSqlViewColumnsWithCharLength(){
        return sqlViewColumnsWithCharLength;
    }
}
