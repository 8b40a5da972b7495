/*
 * Holds the SQL text of the dictionary reads that an export runs against one server version: the
 * two queries common to every version are fixed here, and the rest come from a subclass per
 * version. The user-mode export prepares each text on its main connection, binds the owner and
 * other values, and walks the rows. Several texts are finished by that caller, which appends
 * clauses or fills MessageFormat placeholders, so their shape must match what the caller adds.
 */
package com.m.expimp.exporter;

/**
 * The dictionary queries of one server version. Each version's query class fills in the getters;
 * a getter that returns null means the version has no such query. Protected getters are read only
 * by the mode classes of this package.
 */
public abstract class AbstractExportQuery {

	/**
	 * Binds a user name. Returns the quoted user name and its user id.
	 */
	private static final String sqlTableUser =
	        " select '\"'||username||'\"', user_id from all_users where username = ? ";

	/**
	 * Takes no binds. A count above 0 means the session user holds the DBA role.
	 */
	private static final String sqlUserRole =
	        " select count(*) from user_role_privs where granted_role = 'DBA' ";

	/**
	 * The user-mode export binds one user name and takes the first row; no row ends the export.
	 * The username compare is exact, so the name must be given in the dictionary's case, and the
	 * first column comes back quoted, e.g. SCOTT gives "SCOTT".
	 */
	public String getSqlTableUser() { return sqlTableUser; }

	/**
	 * A count above 0 makes the user-mode export pick the DBA variants of the database link and
	 * object privilege queries.
	 */
	public String getUserRole() { return sqlUserRole; }

	public abstract String getSqlTablespace();
	public abstract String getSqlTables();
	public abstract String getSqlViews();
	protected abstract String getSqlTableColumns();
	public abstract String getSqlTablePartition();
	public abstract String getSqlTablePartitionTable();
	protected abstract String getSqlTablePartColumn();
	protected abstract String getSqlViewColumns();
	protected abstract String getSqlTableColumnTable();
	protected abstract String getSqlColumnComments();
	protected abstract String getSqlTableColumnsComment();
	protected abstract String getSqlTableColumnComments();
	public abstract String getSqlMViewColumnComments();
	protected abstract String getSqlViewColumnComments();
	protected abstract String getSqlSynonyms();
	protected abstract String getSqlLibraries();
	protected abstract String getSqlSequence();
	protected abstract String getSqlRoleSysPrivs();
	protected abstract String getSqlUserRoleSysPrivs();
	protected abstract String getSqlUserObjPrivs();
	protected abstract String getSqlUserObjPrivsDBA();
	protected abstract String getSqlTableObjPrivs();
	protected abstract String getSqlTableObjPrivsDBA();
	/**
	 * User mode appends a WHERE clause with grantee, owner, table name and privilege binds, so
	 * this text must end before any WHERE.
	 */
	protected abstract String getSqlObjPrivCols();
	protected abstract String getSqlObjPrivColsDBA();
	/**
	 * User mode appends the ORDER BY itself. When the text has no bind mark it also appends an
	 * owner condition, so the text must end inside a WHERE clause; when it has one, it is given
	 * two owner binds.
	 */
	public abstract String getSqlIndexes();
	public abstract String getSqlIndexesExceptByConstraint();
	public abstract String getSqlNormalIndexPartitions();
	public abstract String getSqlNormalIndexPartitionsCondition();
	public abstract String getSqlNormalIndexPartitionColumns();
	public abstract String getSqlIndexSubpartitions();
	public abstract String getSqlIndColUser();
	public abstract String getSqlIndColTable();
	public abstract String getSqlConstraint();
	public abstract String getSqlRefConstraint();
	public abstract String getSqlConstCols();
	public abstract String getSqlRefConst();
	public abstract String getSqlRefConstCol();
	/**
	 * User mode joins the three PSM pieces around two lists of one bind mark per schema; a {0} in
	 * this piece takes a third list.
	 */
	public abstract String getSqlPSM01();
	public abstract String getSqlPSM02();
	public abstract String getSqlPSM03();
	protected abstract String getSqlDataFile();
	public abstract String getSqlOwnConstCol();
	public abstract String getSqlDirectory();
	public abstract String getSqlExternalTableInfo();
	public abstract String getSqlExternalTableInfoForTable();
	public abstract String getSqlTableSubPartitions();
	public abstract String getSqlTableSubPartitionColumns();
	public abstract String getSqlDBLinks();
	public abstract String getSqlUserDBLinks();
	public abstract String getSqlMaterializedViews();
	public abstract String getSqlMaterializedViewsDBA();
	public abstract String getSqlMaterializedViewColumns();
	public abstract String getSqlMaterializedViewLogs();
	public abstract String getSqlTablesExceptMV();
	public abstract String getSqlMaterializedViewLogColumns();
	/**
	 * When this returns null, user mode falls back to getSqlTableColumns; either text goes through
	 * MessageFormat with {0} for the virtual column and {1} and {2} for the EXCLUDE clauses.
	 */
	protected abstract String getSqlTableColumnsExceptMV();
	public abstract String getSqlIndexesExceptCon();
	public abstract String getSqlIndColUserExceptCon();
	public abstract String getTableLobColProp();
	public abstract String getTableLobColpropExceptXMLType();
	public abstract String getSqlRenameIndexes();
	public abstract String getSqlContextIndexes();
	public abstract String getSqlTablesExceptMVDBA();
	public abstract String getSqlDBLinksDBA();
	public abstract String getSqlFlashbackTime();
	public abstract String getSqlIOTPhysAttr();
	public abstract String getSqlIOTPhysAttrCondition();
	public abstract String getSqlIOTIncludingColumn();
	public abstract String getSqlIOTIncludingColumnCondition();
	public abstract String getSqlIOTPrimaryKey();
	public abstract String getSqlIOTPrimaryKeyCondition();
	public abstract String getSqlConstraintCondition();
	public abstract String getSqlMaterializedViewIndexes();
	public abstract String getSqlMViewIndColUser();
	public abstract String getSqlCheckCharLengthColumn();
	public abstract String getSqlTableColumnsWithCharLength();
	public abstract String getSqlTableColumnsExceptMVWithCharLength();
	public abstract String getSqlTableColumnTableWithCharLength();
	public abstract String getSqlMaterializedViewColumnsWithCharLength();
	public abstract String getSqlViewColumnsWithCharLength();
	public abstract String getSqlCheckIntervalColumn();
	public abstract String getSqlTablePartitionsWithInterval();
	public abstract String getSqlTablePartitionTableWithInterval();
	public abstract String getSqlTypes();
}
