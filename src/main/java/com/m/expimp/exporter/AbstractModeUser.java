package com.m.expimp.exporter;

import com.ice.tar.TarArchive;
import com.m.expimp.common.ConnManager;
import com.m.expimp.common.FileManager;
import com.m.expimp.common.ParamManager;
import com.m.expimp.common.Utils;
import com.m.expimp.exporter.v3.ExportRows3;
import com.m.expimp.exporter.v4.ExportRows4;
import com.m.expimp.exporter.v4sp1.ExportRows4SP1;
import com.m.expimp.exporter.v5sp1.ExportRows5SP1;
import com.m.expimp.exporter.v6.ExportRows6;
import com.m.msl.logger.MLogger;
import com.m.toolcom.IndexGlobalPartition;
import com.m.toolcom.IndexLocalPartition;
import com.m.toolcom.IndexPartition;
import com.m.toolcom.IndexSubPartition;
import com.m.toolcom.Partition;
import com.m.toolcom.PhysAttr;
import com.m.toolcom.SubPartition;
import com.m.toolcom.dbobject.Column;
import com.m.toolcom.dbobject.DBLink;
import com.m.toolcom.dbobject.Directory;
import com.m.toolcom.dbobject.Index;
import com.m.toolcom.dbobject.Library;
import com.m.toolcom.dbobject.ObjPriv;
import com.m.toolcom.dbobject.PSM;
import com.m.toolcom.dbobject.Schema;
import com.m.toolcom.dbobject.Sequence;
import com.m.toolcom.dbobject.Synonym;
import com.m.toolcom.dbobject.SysPriv;
import com.m.toolcom.dbobject.Table;
import com.m.toolcom.dbobject.View;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipOutputStream;

/**
 * Base for user-mode export. It reads the objects of whole schemas over the main connection,
 * writes the rows of their tables through one worker thread per slot of tableConn, and leaves
 * the version-specific parts to subclasses.
 */
public abstract class AbstractModeUser {

	protected AbstractExportInfo exportInfo;

	protected Connection conn;

	protected Connection[] tableConn;

	protected FileManager exportFile;

	protected ParamManager exportParam;

	protected AbstractExportQuery exportQuery;

	// NOT NULL written as inline constraint
	protected boolean useInlineNotNullConstraint;

	protected boolean hasXMLTypeAsObject;

	// table-mode object whose statistics export the schema statistics use
	protected AbstractModeTable modeTable;

	/**
	 * constructor
	 * 
	 * @param exportInfo
	 * @param exportConn
	 * @param exportQuery
	 */
	public AbstractModeUser(AbstractExportInfo exportInfo, ConnManager exportConn, AbstractExportQuery exportQuery) {
		this.exportInfo = exportInfo;
		this.exportQuery = exportQuery;
		this.conn = exportConn.getMainConn();
		this.tableConn = exportConn.getTableConn();

		this.exportFile = exportInfo.getExportFile();
		this.exportParam = exportInfo.getExportParam();

		this.useInlineNotNullConstraint = exportParam.isUseInlineConstraint();
	}

	public void setModeTable(AbstractModeTable modeTable) {
		this.modeTable = modeTable;
	}

	/***************************************************************************
	 * start export
	 * 
	 **************************************************************************/
	public void start() throws Exception {
		try {
			String[] users = exportParam.getUsers();
			Schema[] schemas = new Schema[users.length];

			for (int i = 0; i < users.length; i++) {
				schemas[i] = getSchema(users[i]);
			}

			// Called before any metadata or row query in this export is issued.
			setFlashbackTime();

			makeSchemaObjects(schemas);

			if (exportParam.isStatistics()) {
				exportSchemaStats(schemas, modeTable);
			}
		} catch (Exception e) {
			MLogger.ERROR(e);
			throw e;
		}
	}

	/**
	 * The schema of a user name as the dictionary holds it. A user that does not exist ends the
	 * export.
	 */
	private Schema getSchema(String userName) throws Exception {
		PreparedStatement pstmt = conn.prepareStatement(exportQuery.getSqlTableUser());
		pstmt.setString(1, userName);

		ResultSet rs = pstmt.executeQuery();
		Schema schema = null;

		if (rs.next()) {
			schema = new Schema(rs.getString(1), "", 1);
			schema.setUserId(rs.getInt(2));
		}
		pstmt.close();

		if (schema == null) {
			throw new Exception(Messages.get("AbstractModeUser.0") + userName);
		}
		return schema;
	}

	/**
	 * Exports every object kind of the schemas; a kind whose query the version's query set does
	 * not have is skipped. Objects that may refer to other schemas (referential constraints, PSMs,
	 * grants) follow once all schemas are done.
	 */
	public void makeSchemaObjects(Schema[] schemas) throws SQLException, IOException {
		for (int i = 0; i < schemas.length; i++) {
			exportFile.trace(Messages.get("AbstractModeUser.1") + schemas[i].getName(), true);

			exportSequences(schemas[i]);
			exportTables(schemas[i]);
			exportNormalIndexes(schemas[i]);
			exportConstraints(schemas[i]);
			exportDBLink(schemas[i]);
			exportSynonyms(schemas[i]);
			exportViews(schemas[i]);
			exportMaterializedViewLogs(schemas[i]);
			exportMaterializedViews(schemas[i]);
			exportMaterializedViewIndexes(schemas[i]);
			exportLibraries(schemas[i]);
		}
		exportRefConstraints(schemas);
		exportPSMs(schemas);
		exportObjPrivs(schemas);
	}

	/***************************************************************************
	 * hooks of the versions
	 **************************************************************************/
	protected abstract void exportTables(Schema schema) throws SQLException, IOException;

	protected abstract void exportViews(Schema schema) throws SQLException, IOException;

	protected abstract void exportConstraints(Schema schema) throws SQLException, IOException;

	public abstract void exportRefConstraints(Schema[] schemas) throws SQLException, IOException;

	protected abstract void setTablePartition(Table[] tables, Schema schema) throws SQLException;

	protected abstract SubPartition[] setTableSubPartition(String schemaName, String tableName, String partName) throws SQLException;

	protected abstract void exportMaterializedViews(Schema schema) throws SQLException, IOException;

	protected abstract void exportMaterializedViewLogs(Schema schema) throws SQLException, IOException;

	protected abstract void setTableLobColProp(Table[] tables, Schema schema) throws SQLException;

	protected abstract void setFlashbackTime() throws SQLException;

	public abstract void exportSchemaStats(Schema[] schemas, AbstractModeTable modeTable) throws SQLException, IOException;

	/***************************************************************************
	 * remapping
	 **************************************************************************/
	protected String applyRemapTablespace(String tablespace) {
		Map ruleMap = exportParam.getRemapTablespace();

		// Rules are keyed by the name without double quotes; a name with no rule is kept.
		if (ruleMap.size() <= 0 || tablespace == null) {
			return tablespace;
		}
		String value = (String) ruleMap.get(tablespace.replaceAll("\"", ""));
		return ((value != null) ? value : tablespace);
	}

	protected String applyRemapTable(String table) {
		Map ruleMap = exportParam.getRemapTable();

		if (ruleMap.size() <= 0 || table == null) {
			return table;
		}
		String value = (String) ruleMap.get(table.replaceAll("\"", ""));
		return ((value != null) ? value : table);
	}

	/***************************************************************************
	 * tables
	 **************************************************************************/

	/**
	 * Directories of the schema's external tables, with the privileges to create them.
	 */
	protected void exportDirectories(Table[] tables, Schema schema) throws SQLException, IOException {
		String directoryQuery = exportQuery.getSqlDirectory();
		if (directoryQuery == null || !hasDictionaryView("ALL_DIRECTORIES")) {
			return;
		}

		// The query returns unquoted table names.
		Set tableNames = new HashSet();
		for (int i = 0; i < tables.length; i++) {
			tableNames.add(tables[i].getParamName());
		}

		PreparedStatement pstmt = conn.prepareStatement(directoryQuery);
		pstmt.setString(1, schema.getParamName());
		ResultSet rs = pstmt.executeQuery();

		List directories = new ArrayList();
		Set dirNames = new HashSet();
		Directory directory = null;

		while (rs.next()) {
			String dirName = rs.getString(2);
			// one directory once, however many tables use it
			if (tableNames.contains(rs.getString(1)) && dirNames.add(dirName)) {
				directory = new Directory(dirName, rs.getString(3));
				directories.add(directory);
			}
		}
		pstmt.close();

		if (directories.size() > 0) {
			exportFile.trace(Messages.get("AbstractModeTable.2"), true);
			exportInfo.makeObject(new SysPriv("CREATE ANY DIRECTORY", schema.getName(), 1));
			exportInfo.makeObject(new SysPriv("DROP ANY DIRECTORY", schema.getName(), 1));

			exportFile.trace(Messages.get("AbstractModeTable.3"), true);
			exportInfo.makeObject((List<Directory>) directories, directory.getUserInfo());
		}
	}

	/**
	 * Any failure of the probe counts as the view being absent.
	 */
	private boolean hasDictionaryView(String viewName) {
		boolean isValid = false;
		Statement stmt = null;
		try {
			stmt = conn.createStatement();
			ResultSet rs = stmt.executeQuery("SELECT COUNT(OBJECT_NAME) FROM ALL_OBJECTS WHERE OBJECT_NAME = '" + viewName + "'");
			isValid = rs.next() && rs.getInt(1) > 0;
		} catch (SQLException se) {
			isValid = false;
		} finally {
			if (stmt != null) try { stmt.close(); } catch (Exception e) { }
		}
		return isValid;
	}

	/**
	 * True when the dictionary's column view has CHAR_LENGTH: the probe of the query set runs. Any
	 * failure, or a query set without a probe, means it has not.
	 */
	protected boolean hasCharLengthColumn() throws SQLException {
		if (exportQuery.getSqlCheckCharLengthColumn() == null) {
			return false;
		}
		Statement stmt = conn.createStatement();
		try {
			stmt.executeQuery(exportQuery.getSqlCheckCharLengthColumn());
			return true;
		} catch (SQLException e) {
			return false;
		} finally {
			stmt.close();
		}
	}

	/**
	 * Columns of all the schema's tables. Rows come ordered by table name and column id; the
	 * tables must be in the same name order.
	 */
	protected void setTableColumn(Table[] tables, Schema schema) throws SQLException {
		boolean hasCharLengthColumn = hasCharLengthColumn();
		boolean hasVirtualColumn = false;

		String sql;
		if (exportQuery.getSqlTableColumnsExceptMV() != null) {
			sql = hasCharLengthColumn ? exportQuery.getSqlTableColumnsExceptMVWithCharLength() : exportQuery.getSqlTableColumnsExceptMV();
		} else {
			sql = hasCharLengthColumn ? exportQuery.getSqlTableColumnsWithCharLength() : exportQuery.getSqlTableColumns();
		}

		Statement stmtColumns = conn.createStatement();
		try {
			stmtColumns.executeQuery("select 1 from all_tab_cols where virtual_column = 'Y'");
			hasVirtualColumn = true;
		} catch (SQLException e) {
			hasVirtualColumn = false;
		} finally {
			stmtColumns.close();
		}

		// {0} takes the virtual column, {1} and {2} the EXCLUDE clauses. Quotes are doubled so that
		// the SQL literals survive MessageFormat.
		sql = MessageFormat.format(sql.replaceAll("'", "''"), new Object[] { hasVirtualColumn ? ", virtual_column " : "",
				exportParam.getExcludeTableWithSchemaClause("c.owner", "c.table_name"), exportParam.getExcludeTableClause("c.table_name") });

		PreparedStatement pstmt = conn.prepareStatement(sql, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
		pstmt.setString(1, schema.getParamName());
		ResultSet rs = pstmt.executeQuery();

		Map comments = getComments(exportQuery.getSqlTableColumnComments(), schema);
		int target = Utils.toToolComTarget(exportParam.getServerVer());

		for (int i = 0; i < tables.length; i++) {
			Table table = tables[i];
			String tableName = table.getName();
			List columnList = new ArrayList();

			while (rs.next()) {
				int comp = tableName.compareTo(rs.getString(1));
				if (comp < 0) {
					// the row belongs to a later table; step back so it is read again
					rs.previous();
					break;
				} else if (comp > 0) {
					continue;
				}

				Column col = new Column(null, table.getParamName(), rs.getString(2), rs.getString(3), 1, target);
				col.setDefaultExp(rs.getString(4));
				col.setIvdDefault(true);
				col.setLength(rs.getInt(5));
				col.setIvdLength(true);
				col.setPrec(rs.getInt(6));
				col.setIvdPrec(true);
				// A NULL scale is stored as -9999 so it stays distinct from a real scale of 0.
				col.setScale(rs.getString(7) == null ? -9999 : rs.getInt(7));
				col.setIvdScale(true);
				col.setNullable(rs.getString(8));
				if (useInlineNotNullConstraint || table.isIvdIotType()) {
					col.setIvdNullable(true);
				}
				col.setLong2Clob(false);
				col.setSizeRatio(exportParam.getSizeRatio());

				col.setEncryptionType(rs.getString(9));
				col.setSalt(rs.getString(10));
				col.setCharSemantics(rs.getString(11));

				if (hasVirtualColumn) {
					col.setIvdVirtual("Y".equals(rs.getString(12)));
				}

				String comment = (String) comments.get(tableName + "." + rs.getString(2));
				if (comment != null) {
					col.setComment(comment);
					col.setIvdComment(true);
				}

				// ANYDATA column is added three times, as in table mode
				int count = rs.getString(3).equalsIgnoreCase("ANYDATA") ? 3 : 1;
				for (int j = 0; j < count; j++) {
					columnList.add(col);
				}
			}

			table.setColumns((Column[]) columnList.toArray(new Column[0]));
			table.setIvdColList(true);
		}
		pstmt.close();
	}

	/**
	 * Comments of one schema keyed by quoted object name "." quoted column name. The query binds
	 * the owner and returns object, column and comment.
	 */
	private Map getComments(String sql, Schema schema) throws SQLException {
		Map map = new HashMap();
		if (sql == null) {
			return map;
		}

		PreparedStatement pstmt = conn.prepareStatement(sql);
		pstmt.setString(1, schema.getParamName());
		ResultSet rs = pstmt.executeQuery();
		while (rs.next()) {
			map.put(rs.getString(1) + "." + rs.getString(2), rs.getString(3));
		}
		pstmt.close();
		return map;
	}

	/**
	 * External table information. The query returns unquoted table names.
	 */
	protected void setExternalTableInfo(Table[] tables, Schema schema) throws SQLException, IOException {
		String sql = exportQuery.getSqlExternalTableInfo();
		if (sql == null || !hasDictionaryView("ALL_EXTERNAL_TABLES")) {
			return;
		}

		Map tableMap = new HashMap();
		for (int i = 0; i < tables.length; i++) {
			tableMap.put(tables[i].getParamName(), tables[i]);
		}

		PreparedStatement pstmt = conn.prepareStatement(sql);
		pstmt.setString(1, schema.getParamName());
		ResultSet rs = pstmt.executeQuery();

		while (rs.next()) {
			Table table = (Table) tableMap.get(rs.getString(1));
			if (table != null) {
				table.setDirName(rs.getString(2));
				table.setAccessParam(rs.getString(3));
				table.setLocation(rs.getString(4));
				table.setIvdExternal(true);
			}
		}
		pstmt.close();
	}

	/**
	 * Partition key columns of one table. The table name may come quoted.
	 */
	protected List getTablePartColumn(String tableName, String schemaName) throws SQLException {
		PreparedStatement pstmt = conn.prepareStatement(exportQuery.getSqlTablePartColumn());
		pstmt.setString(1, schemaName);
		pstmt.setString(2, tableName.replaceAll("\"", ""));

		ResultSet rs = pstmt.executeQuery();
		List list = new ArrayList();
		while (rs.next()) {
			list.add(rs.getString(1));
		}
		pstmt.close();
		return list;
	}

	/**
	 * Sub-partition key columns of one table.
	 */
	protected List setTableSubPartColumns(String tableName, String schemaName) throws SQLException {
		PreparedStatement pstmt = conn.prepareStatement(exportQuery.getSqlTableSubPartitionColumns());
		pstmt.setString(1, schemaName);
		pstmt.setString(2, tableName.replaceAll("\"", ""));

		ResultSet rs = pstmt.executeQuery();
		List list = new ArrayList();
		while (rs.next()) {
			list.add(rs.getString(1));
		}
		pstmt.close();
		return list;
	}

	/***************************************************************************
	 * rows
	 **************************************************************************/

	/**
	 * Writes the rows of the tables, one worker per free slot, and returns when all are done.
	 * The archive of COMPRESS=Y is made once, by the first schema.
	 */
	protected void exportTableRows(Table[] tables) throws SQLException, IOException {
		int threadCnt = exportParam.getThreadCnt();

		// a TAR archive is written by one thread only
		if (exportParam.getPackType().equalsIgnoreCase("TAR") && exportParam.isCompress()) {
			threadCnt = 1;
		}

		// Each slot flag marks a busy worker. The array itself is the lock and wait/notify monitor
		// shared with the workers.
		boolean[] threadActive = new boolean[threadCnt];

		if (exportParam.isCompress() && exportFile.getCompressObject() == null) {
			if (exportParam.getPackType().equalsIgnoreCase("TAR")) {
				GZIPOutputStream gos = new GZIPOutputStream(new FileOutputStream(exportParam.getFile()));
				exportFile.setCompressObject(new TarArchive(gos, 20 * 1024));
			} else {
				exportFile.setCompressObject(new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(exportParam.getFile()))));
			}
		}

		for (int i = 0; i < tables.length; i++) {
			Table table = tables[i];
			if (table.isIvdExternal()) {
				continue;
			}

			Partition[] partitions = table.getPartitions();
			if (partitions == null) {
				startRowWorker(table, null, threadActive);
			} else {
				for (int j = 0; j < table.getPartitionCnt(); j++) {
					startRowWorker(table, partitions[j], threadActive);
				}
			}
		}

		// Blocks until every slot has been released.
		synchronized (threadActive) {
			for (int i = 0; i < threadCnt; i++) {
				while (threadActive[i]) {
					try {
						threadActive.wait();
					} catch (InterruptedException e) {
						MLogger.ERROR(e);
					}
				}
			}
		}
	}

	/**
	 * Waits for a free slot and starts the row writer of the server version on it, for the whole
	 * table or one partition.
	 */
	private void startRowWorker(Table table, Partition partition, boolean[] threadActive) {
		int threadCnt = threadActive.length;

		synchronized (threadActive) {
			while (true) {
				int t;
				for (t = 0; t < threadCnt; t++) {
					if (!threadActive[t]) {
						break;
					}
				}

				if (t < threadCnt) {
					if (partition != null) {
						table.setSelectedPartition(partition.getPatitionName());
					}

					AbstractExportRows rows;
					int ver = exportParam.getServerVer();
					String log = exportParam.getLog();

					// 3: ExportRows3, 4: ExportRows4, 5 and 6: ExportRows4SP1, 7: ExportRows5SP1,
					// 8 and any other: ExportRows6.
					if (ver == 3) {
						rows = (partition == null) ? new ExportRows3(tableConn[t], table, threadActive, t, log, exportFile, exportParam)
								: new ExportRows3(tableConn[t], table, threadActive, t, log, exportFile, exportParam, partition);
					} else if (ver == 4) {
						rows = (partition == null) ? new ExportRows4(tableConn[t], table, threadActive, t, log, exportFile, exportParam)
								: new ExportRows4(tableConn[t], table, threadActive, t, log, exportFile, exportParam, partition);
					} else if (ver == 5 || ver == 6) {
						rows = (partition == null) ? new ExportRows4SP1(tableConn[t], table, threadActive, t, log, exportFile, exportParam)
								: new ExportRows4SP1(tableConn[t], table, threadActive, t, log, exportFile, exportParam, partition);
					} else if (ver == 7) {
						rows = (partition == null) ? new ExportRows5SP1(tableConn[t], table, threadActive, t, log, exportFile, exportParam)
								: new ExportRows5SP1(tableConn[t], table, threadActive, t, log, exportFile, exportParam, partition);
					} else {
						rows = (partition == null) ? new ExportRows6(tableConn[t], table, threadActive, t, log, exportFile, exportParam)
								: new ExportRows6(tableConn[t], table, threadActive, t, log, exportFile, exportParam, partition);
					}

					// The slot is marked busy under the lock before the worker starts.
					threadActive[t] = true;
					new Thread(rows).start();
					return;
				}

				try {
					threadActive.wait();
				} catch (InterruptedException e) {
					MLogger.ERROR(e);
				}
			}
		}
	}

	/***************************************************************************
	 * views
	 **************************************************************************/

	/**
	 * Column names of the schema's views. The views must be in view-name order, as the query.
	 */
	protected void setViewColumn(View[] views, Schema schema) throws SQLException {
		boolean hasCharLengthColumn = hasCharLengthColumn();

		String sql = hasCharLengthColumn ? exportQuery.getSqlViewColumnsWithCharLength() : exportQuery.getSqlViewColumns();

		PreparedStatement pstmt = conn.prepareStatement(sql, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
		pstmt.setString(1, schema.getParamName());
		ResultSet rs = pstmt.executeQuery();

		Map comments = getComments(exportQuery.getSqlViewColumnComments(), schema);
		int target = Utils.toToolComTarget(exportParam.getServerVer());

		for (int i = 0; i < views.length; i++) {
			View view = views[i];
			String viewName = view.getName();
			List columnList = new ArrayList();

			while (rs.next()) {
				int comp = viewName.compareTo(rs.getString(1));
				if (comp < 0) {
					rs.previous();
					break;
				} else if (comp > 0) {
					continue;
				}

				Column col = new Column(null, viewName.replaceAll("\"", ""), rs.getString(2), rs.getString(3), 1, target);
				String comment = (String) comments.get(viewName + "." + rs.getString(2));
				if (comment != null) {
					col.setComment(comment);
					col.setIvdComment(true);
				}
				columnList.add(col);
			}

			if (columnList.size() > 0) {
				view.setColumns((Column[]) columnList.toArray(new Column[0]));
				view.setIvdColList(true);
			}
		}
		pstmt.close();
	}

	/***************************************************************************
	 * indexes
	 **************************************************************************/

	/**
	 * Indexes of the schema's tables, for the query sets whose index query takes no owner.
	 */
	protected void exportNormalIndexes(Schema schema) throws SQLException, IOException {
		exportSchemaIndexes(schema);
	}

	/**
	 * The older index queries take no owner, so one is appended; the newer ones bind the table
	 * owner and the materialized view owner themselves. Index columns are set by setIndexColumn.
	 */
	protected void exportSchemaIndexes(Schema schema) throws SQLException, IOException {
		if (!exportParam.isIndex()) {
			return;
		}

		StringBuffer sb = new StringBuffer(exportParam.isConstraint() ? exportQuery.getSqlIndexes() : exportQuery.getSqlIndexesExceptByConstraint());
		boolean ownerBound = sb.indexOf("?") >= 0;
		// setIndexColumn walks its result in index-name order, so this order is required.
		sb.append(ownerBound ? "  order by a.index_name " : "   and a.owner = ?  order by a.index_name ");

		PreparedStatement pstmt = conn.prepareStatement(sb.toString());
		pstmt.setString(1, schema.getParamName());
		if (ownerBound) {
			pstmt.setString(2, schema.getParamName());
		}
		ResultSet rs = pstmt.executeQuery();

		List list = new ArrayList();
		while (rs.next()) {
			String tsName = rs.getString(6);
			// An empty quoted tablespace stands for none; the partition default is used instead.
			if (tsName.equals("\"\"")) {
				tsName = rs.getString(12);
			}

			Index index = new Index(rs.getString(9), rs.getString(3), rs.getString(8), applyRemapTable(rs.getString(1)), 1);
			index.setIvdTableOwner(false);
			index.setIvdOwner(false);
			index.setTsName(applyRemapTablespace(tsName));
			index.setIvdTablespace(true);

			String indexTypeString = rs.getString(11);
			if (rs.getString(2).equals("UNIQUE")) {
				index.setIndexType(2);
			}
			if (indexTypeString.startsWith("R-TREE")) {
				index.setIndexType(5);
			} else if (indexTypeString.startsWith("XML")) {
				index.setIndexType(6);
			}
			index.setIvdIndexType(true);

			if (indexTypeString.toUpperCase().endsWith("/REV")) {
				index.setIsReverse(true);
				index.setIvdReverse(true);
			}

			if (exportParam.getValue("INDEX_NOLOGGING").equalsIgnoreCase("Y")) {
				index.setIsLogging(false);
			} else if (rs.getString(7).equals("LOGGING")) {
				index.setIsLogging(true);
			}
			index.setIvdLogging(true);

			PhysAttr physAttr = new PhysAttr(1);
			physAttr.setPctFree(rs.getInt(4));
			physAttr.setIvdPctFree(true);
			physAttr.setIniTrans(rs.getInt(5));
			physAttr.setIvdIniTrans(true);
			index.setPhysAttr(physAttr);
			index.setIvdPhysAttr(true);

			// A partitioned index is exported as a LOCAL index.
			if (rs.getString(10).equals("YES")) {
				index.setPartitioned(true);
				index.setIsLocal(true);
			}
			index.setIvdLocal(true);
			index.setIvdPartitioned(true);

			list.add(index);
		}
		pstmt.close();

		if (list.size() > 0) {
			exportFile.trace(Messages.get("AbstractModeUser.2"), true);
			setIndexColumn((Index[]) list.toArray(new Index[0]), schema);
			exportInfo.makeObject(list, schema.getName());
		}
	}

	/**
	 * Index columns of the schema, read as column, order and index name in index-name order.
	 */
	protected void setIndexColumn(Index[] indexes, Schema schema) throws SQLException {
		PreparedStatement pstmt = conn.prepareStatement(exportQuery.getSqlIndColUser(), ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
		pstmt.setString(1, schema.getParamName());
		ResultSet rs = pstmt.executeQuery();

		for (int i = 0; i < indexes.length; i++) {
			String indexName = indexes[i].getName();
			List list = new ArrayList();

			while (rs.next()) {
				int comp = indexName.compareTo(rs.getString(3));
				if (comp == 0) {
					list.add(rs.getString(1) + " " + rs.getString(2));
				} else if (comp < 0) {
					rs.previous();
					break;
				}
			}
			indexes[i].setColList(list);
			indexes[i].setIvdColList(true);
		}
		pstmt.close();
	}

	/**
	 * Partitions of the schema's partitioned indexes. Rows come ordered by index name, and the
	 * indexes must be in the same order.
	 */
	protected void setIndexPartition(Index[] indexes, Schema schema) throws SQLException {
		// {0} is the table condition of table mode, empty here. Quotes are doubled for
		// MessageFormat.
		String sql = MessageFormat.format(exportQuery.getSqlNormalIndexPartitions().replaceAll("'", "''"), new Object[] { "" });

		PreparedStatement pstmt = conn.prepareStatement(sql, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
		pstmt.setString(1, schema.getParamName());
		ResultSet rs = pstmt.executeQuery();

		for (int i = 0; i < indexes.length; i++) {
			Index index = indexes[i];
			String indexName = index.getName();
			IndexPartition indexPartition = index.getIndexPartition();
			ResultSet subRs = null;
			PreparedStatement subPstmt = null;

			while (rs.next()) {
				int comp = indexName.compareTo(rs.getString(1));
				if (comp < 0) {
					rs.previous();
					break;
				} else if (comp > 0 || indexPartition == null) {
					continue;
				}

				if (subRs == null) {
					// The key columns and the sub-partitions are read once per index.
					indexPartition.setPartKeyColList(getIndexPartColumn(index, schema));

					subPstmt = conn.prepareStatement(exportQuery.getSqlIndexSubpartitions(), ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
					subPstmt.setString(1, schema.getParamName());
					subPstmt.setString(2, indexName.replaceAll("\"", ""));
					subRs = subPstmt.executeQuery();
				}

				List partitionDescList = indexPartition.getPartitionDesc();
				String localityStr = rs.getString(3);
				String partitioningType = rs.getString(4);
				List tablespaceList = new ArrayList();
				tablespaceList.add(applyRemapTablespace(rs.getString(8)));

				if ("LOCAL".equals(localityStr)) {
					IndexLocalPartition localPartition = new IndexLocalPartition(rs.getString(7));
					localPartition.setTablespaceName(applyRemapTablespace(rs.getString(8)));
					if (rs.getInt(10) > 0) {
						localPartition.setIsComposite(true);
						localPartition.setIndexSubPartitions(getIndexSubPartition(rs.getString(7), subRs));
					}
					partitionDescList.add(localPartition);
				} else if ("GLOBAL".equals(localityStr) && ("HASH".equals(partitioningType) || "RANGE".equals(partitioningType))) {
					IndexGlobalPartition globalPartition = new IndexGlobalPartition("HASH".equals(partitioningType) ? 3 : 1);
					globalPartition.setPartitionName(rs.getString(7));
					globalPartition.setTablespaceNames(tablespaceList);
					if ("RANGE".equals(partitioningType)) {
						globalPartition.setBound(rs.getString(9));
					}
					partitionDescList.add(globalPartition);
				}
				indexPartition.setPartitionDesc(partitionDescList);
			}

			if (subPstmt != null) {
				subPstmt.close();
			}
		}
		pstmt.close();
	}

	/**
	 * The sub-partitions of one index partition. The rows come grouped by partition in the order
	 * of the partitions; a row of the next partition is stepped back for the next call.
	 */
	private List getIndexSubPartition(String partName, ResultSet rs) throws SQLException {
		List subPartitions = new ArrayList();
		while (rs.next()) {
			if (!rs.getString(1).equals(partName)) {
				rs.previous();
				break;
			}
			IndexSubPartition subPartition = new IndexSubPartition(rs.getString(2));
			subPartition.setTablespaceName(rs.getString(3));
			subPartitions.add(subPartition);
		}
		return subPartitions;
	}

	private List getIndexPartColumn(Index index, Schema schema) throws SQLException {
		PreparedStatement pstmt = conn.prepareStatement(exportQuery.getSqlNormalIndexPartitionColumns());
		pstmt.setString(1, schema.getParamName());
		pstmt.setString(2, index.getName().replaceAll("\"", ""));

		ResultSet rs = pstmt.executeQuery();
		List list = new ArrayList();
		while (rs.next()) {
			list.add(rs.getString(1));
		}
		pstmt.close();
		return list;
	}

	/**
	 * Indexes of the schema's materialized views, for the query sets that have them.
	 */
	protected void exportMaterializedViewIndexes(Schema schema) throws SQLException, IOException {
		String sql = exportQuery.getSqlMaterializedViewIndexes();
		if (sql == null || !exportParam.isIndex()) {
			return;
		}

		PreparedStatement pstmt = conn.prepareStatement(sql + " order by a.index_name ");
		pstmt.setString(1, schema.getParamName());
		pstmt.setString(2, schema.getParamName());
		ResultSet rs = pstmt.executeQuery();

		List list = new ArrayList();
		while (rs.next()) {
			Index index = new Index(rs.getString(9), rs.getString(3), rs.getString(8), rs.getString(1), 1);
			index.setIvdTableOwner(true);
			index.setIvdOwner(false);
			index.setTsName(applyRemapTablespace(rs.getString(6)));
			index.setIvdTablespace(true);

			if (rs.getString(2).equals("UNIQUE")) {
				index.setIndexType(2);
				index.setIvdIndexType(true);
			}
			if (exportParam.getValue("INDEX_NOLOGGING").equalsIgnoreCase("Y")) {
				index.setIsLogging(false);
			} else if (rs.getString(7).equals("LOGGING")) {
				index.setIsLogging(true);
			}
			index.setIvdLogging(true);

			PhysAttr physAttr = new PhysAttr(1);
			physAttr.setPctFree(rs.getInt(4));
			physAttr.setIvdPctFree(true);
			physAttr.setIniTrans(rs.getInt(5));
			physAttr.setIvdIniTrans(true);
			index.setPhysAttr(physAttr);
			index.setIvdPhysAttr(true);

			list.add(index);
		}
		pstmt.close();

		if (list.size() == 0) {
			return;
		}

		// Index columns in index-name order, walked in step with the list.
		pstmt = conn.prepareStatement(exportQuery.getSqlMViewIndColUser(), ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
		pstmt.setString(1, schema.getParamName());
		pstmt.setString(2, schema.getParamName());
		rs = pstmt.executeQuery();

		for (int i = 0; i < list.size(); i++) {
			Index index = (Index) list.get(i);
			List colList = new ArrayList();
			while (rs.next()) {
				int comp = index.getName().compareTo(rs.getString(3));
				if (comp == 0) {
					// an expression takes the place of the column and its order
					String expression = rs.getString(4);
					colList.add((expression != null && expression.length() > 0) ? expression : rs.getString(1) + " " + rs.getString(2));
				} else if (comp < 0) {
					rs.previous();
					break;
				}
			}
			index.setColList(colList);
			index.setIvdColList(true);
		}
		pstmt.close();

		exportFile.trace(Messages.get("AbstractModeUser.3"), true);
		exportInfo.makeObject(list, schema.getName());
	}

	/***************************************************************************
	 * other schema objects
	 **************************************************************************/
	protected void exportSequences(Schema schema) throws SQLException, IOException {
		PreparedStatement pstmt = conn.prepareStatement(exportQuery.getSqlSequence());
		pstmt.setString(1, schema.getParamName());
		ResultSet rs = pstmt.executeQuery();

		List list = new ArrayList();
		while (rs.next()) {
			Sequence sequence = new Sequence(schema.getName(), rs.getString(1), 1);
			sequence.setIncrementBy(rs.getString(2));
			sequence.setMinValue(rs.getString(3));
			sequence.setMaxValue(rs.getString(4));
			sequence.setCycle("Y".equals(rs.getString(5)));
			sequence.setLastNumber(rs.getString(6));
			sequence.setCacheSize(rs.getInt(7));
			sequence.setOrder("Y".equals(rs.getString(8)));
			list.add(sequence);
		}
		pstmt.close();

		if (list.size() > 0) {
			exportFile.trace(Messages.get("AbstractModeUser.4"), true);
			exportInfo.makeObject(list, schema.getName());
		}
	}

	protected void exportSynonyms(Schema schema) throws SQLException, IOException {
		PreparedStatement pstmt = conn.prepareStatement(exportQuery.getSqlSynonyms());
		pstmt.setString(1, schema.getParamName());
		ResultSet rs = pstmt.executeQuery();

		List list = new ArrayList();
		while (rs.next()) {
			Synonym synonym = new Synonym(rs.getString(4), rs.getString(3), rs.getString(1), applyRemapTable(rs.getString(2)), 1);
			list.add(synonym);
		}
		pstmt.close();

		if (list.size() > 0) {
			exportFile.trace(Messages.get("AbstractModeUser.5"), true);
			exportInfo.makeObject(list, schema.getName());
		}
	}

	/**
	 * Database links of the schema. A DBA reads them with their passwords.
	 */
	protected void exportDBLink(Schema schema) throws SQLException, IOException {
		boolean isDBA = isDBA();
		String sql = isDBA ? exportQuery.getSqlDBLinksDBA() : exportQuery.getSqlUserDBLinks();
		if (sql == null) {
			return;
		}

		PreparedStatement pstmt = conn.prepareStatement(sql);
		pstmt.setString(1, schema.getParamName());
		ResultSet rs = pstmt.executeQuery();

		List list = new ArrayList();
		while (rs.next()) {
			// These queries return the names without quotes.
			DBLink dbLink = new DBLink(schema.getName(), "\"" + rs.getString(2) + "\"", rs.getString(3), rs.getString(4), 1);
			if (isDBA && rs.getString(5) != null) {
				dbLink.setPassword(rs.getString(5));
			}
			list.add(dbLink);
		}
		pstmt.close();

		if (list.size() > 0) {
			exportFile.trace(Messages.get("AbstractModeUser.6"), true);
			exportInfo.makeObject(list, schema.getName());
		}
	}

	protected void exportLibraries(Schema schema) throws SQLException, IOException {
		PreparedStatement pstmt = conn.prepareStatement(exportQuery.getSqlLibraries());
		pstmt.setString(1, schema.getParamName());
		ResultSet rs = pstmt.executeQuery();

		List list = new ArrayList();
		while (rs.next()) {
			Library library = new Library(schema.getName(), rs.getString(1), rs.getString(2), 1);
			list.add(library);
		}
		pstmt.close();

		if (list.size() > 0) {
			exportFile.trace(Messages.get("AbstractModeUser.7"), true);
			exportInfo.makeObject(list, schema.getName());
		}
	}

	/**
	 * The object privileges each schema holds, and the PUBLIC grants on its objects.
	 */
	protected void exportObjPrivs(Schema[] schemas) throws SQLException, IOException {
		if (!exportParam.isGrant()) {
			return;
		}

		boolean isDBA = isDBA();
		// Each "in (?)" of the query takes one name, so the schemas are read one at a time.
		PreparedStatement pstmt = conn.prepareStatement(isDBA ? exportQuery.getSqlUserObjPrivsDBA() : exportQuery.getSqlUserObjPrivs());

		for (int i = 0; i < schemas.length; i++) {
			String name = schemas[i].getParamName();
			pstmt.setString(1, name); // grantee
			pstmt.setString(2, name); // owner
			pstmt.setString(3, name); // grantee
			pstmt.setString(4, name); // owner
			ResultSet rs = pstmt.executeQuery();

			List list = new ArrayList();
			while (rs.next()) {
				String priv = rs.getString(1);
				ObjPriv objPriv = new ObjPriv(priv, rs.getString(5), rs.getString(2), applyRemapTable(rs.getString(3)), 1);
				objPriv.setIvdOwner(true);
				objPriv.setOption(rs.getInt(4));

				// Only non-SELECT privileges are looked up for column-level grants.
				if (!priv.equals("SELECT")) {
					setObjPrivColumn(objPriv, rs.getString(3), isDBA);
				}
				list.add(objPriv);
			}
			rs.close();

			if (list.size() > 0) {
				exportFile.trace(Messages.get("AbstractModeTable.4"), true);
				exportInfo.makeObject(list, schemas[i].getName());
			}
		}
		pstmt.close();
	}

	private void setObjPrivColumn(ObjPriv objPriv, String tableName, boolean isDBA) throws SQLException {
		StringBuffer sb = new StringBuffer(isDBA ? exportQuery.getSqlObjPrivColsDBA() : exportQuery.getSqlObjPrivCols());
		sb.append(" where grantee = ?    and owner = ?    and table_name = ?    and privilege = ? ");

		PreparedStatement pstmt = conn.prepareStatement(sb.toString());
		pstmt.setString(1, objPriv.getGrantee().replaceAll("\"", ""));
		pstmt.setString(2, objPriv.getOwner().replaceAll("\"", ""));
		pstmt.setString(3, tableName.replaceAll("\"", ""));
		pstmt.setString(4, objPriv.getName());

		ResultSet rs = pstmt.executeQuery();
		List list = new ArrayList();
		while (rs.next()) {
			list.add(rs.getString(1));
		}
		pstmt.close();
		objPriv.setColList(list);
	}

	private boolean isDBA() throws SQLException {
		PreparedStatement pstmt = conn.prepareStatement(exportQuery.getUserRole());
		ResultSet rs = pstmt.executeQuery();
		boolean isDBA = rs.next() && rs.getInt(1) > 0;
		pstmt.close();
		return isDBA;
	}

	/***************************************************************************
	 * functions, procedures, packages and triggers
	 **************************************************************************/

	/**
	 * True when two source rows belong to the same object.
	 */
	protected boolean isSamePSMFunction(String type1, String name1, String owner1, String type2, String name2, String owner2) {
		return type1.equals(type2) && name1.equals(name2) && owner1.equals(owner2);
	}

	/**
	 * The PSM query comes in three pieces joined around two owner lists; a {0} in the first piece
	 * is a third one. Every list holds one bind per schema. The source lines of one object come
	 * together and are joined into one PSM.
	 */
	protected void exportPSMs(Schema[] schemas) throws SQLException, IOException {
		if (schemas.length == 0) {
			return;
		}

		StringBuffer marks = new StringBuffer();
		for (int i = 0; i < schemas.length; i++) {
			marks.append(i > 0 ? ", ?" : "?");
		}

		String psm01 = exportQuery.getSqlPSM01();
		int listCnt = 2;
		if (psm01.indexOf("{0}") >= 0) {
			psm01 = MessageFormat.format(psm01.replaceAll("'", "''"), new Object[] { marks.toString() });
			listCnt = 3;
		}
		String sql = psm01 + marks + exportQuery.getSqlPSM02() + marks + exportQuery.getSqlPSM03();

		PreparedStatement pstmt = conn.prepareStatement(sql);
		int idx = 1;
		for (int j = 0; j < listCnt; j++) {
			for (int i = 0; i < schemas.length; i++) {
				pstmt.setString(idx++, schemas[i].getParamName());
			}
		}
		ResultSet rs = pstmt.executeQuery();

		List list = new ArrayList();
		StringBuffer text = null;
		String bufType = null, bufName = null, bufOwner = null;

		while (rs.next()) {
			String type = rs.getString(1);
			String name = rs.getString(2);
			String owner = rs.getString(3);

			if (text != null && !isSamePSMFunction(bufType, bufName, bufOwner, type, name, owner)) {
				list.add(makePSM(bufName, bufOwner, text.toString(), bufType));
				text = null;
			}
			if (text == null) {
				text = new StringBuffer();
				bufType = type;
				bufName = name;
				bufOwner = owner;
			}
			if (rs.getString(4) != null) {
				text.append(rs.getString(4));
			}
		}
		if (text != null) {
			list.add(makePSM(bufName, bufOwner, text.toString(), bufType));
		}
		pstmt.close();

		if (list.size() > 0) {
			exportFile.trace(Messages.get("AbstractModeUser.8"), true);
			exportInfo.makeObject(list, (String) null);
		}
	}

	private PSM makePSM(String name, String owner, String text, String type) {
		PSM psm = new PSM(name, owner, text, type, 1);
		psm.setWrappingFlag(false);
		psm.setIvdOwner(false);
		psm.setRemoveSchema(true);
		return psm;
	}
}
