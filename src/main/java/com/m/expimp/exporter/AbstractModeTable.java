/*
 * Exports a chosen list of tables as schema objects and row data, leaving version-specific lookups
 * to subclasses. exportTable drives the work. It first resolves each table with its partitions,
 * directories, columns and LOB properties. It then copies rows for all tables through a pool of
 * worker threads. Finally it emits each table followed by its indexes, constraints and object
 * privileges, then reference constraints and optional statistics. Every dictionary lookup runs on
 * the main connection. Row workers each get their own connection from the table-connection array,
 * and their slots are coordinated through a shared boolean array used as a monitor.
 */
package com.m.expimp.exporter;

import com.ice.tar.TarArchive;
import com.m.expimp.common.ConnManager;
import com.m.expimp.common.Entity;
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
import com.m.toolcom.dbobject.Constraint;
import com.m.toolcom.dbobject.Directory;
import com.m.toolcom.dbobject.Index;
import com.m.toolcom.dbobject.ObjPriv;
import com.m.toolcom.dbobject.Schema;
import com.m.toolcom.dbobject.SysPriv;
import com.m.toolcom.dbobject.Table;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipOutputStream;

/**
 * Template for table-mode export: subclasses provide table lookup, partitions, constraints, LOB
 * properties, flashback setup and statistics, while this class supplies the shared flow and the
 * column, index, privilege and directory queries.
 */
public abstract class AbstractModeTable {

	/**
	 * Receives every generated object through makeObject and supplies the output file and
	 * parameters at construction.
	 */
	protected AbstractExportInfo exportInfo;

	/**
	 * Main connection, used for every dictionary query in this class.
	 */
	protected Connection conn;

	/**
	 * One connection per row-export slot; slot t always uses tableConn[t], so it needs at least as
	 * many entries as the thread count used in exportTableRows.
	 */
	protected Connection[] tableConn;

	/**
	 * Output target for trace messages and, when compression is on, holder of the tar or zip
	 * stream the row workers write into.
	 */
	protected FileManager exportFile;

	/**
	 * Export options: the table list, remap rules, feature switches (rows, index, constraint,
	 * grant, statistics), thread count and server version.
	 */
	protected ParamManager exportParam;

	/**
	 * Supplies the SQL text for every lookup; a null query for directories or external tables
	 * turns that step off.
	 */
	protected AbstractExportQuery exportQuery;

	// NOT NULL written as inline constraint
	protected boolean useInlineNotNullConstraint;

	protected boolean hasXMLTypeAsObject;

	/**
	 * constructor
	 * 
	 * @param exportInfo
	 * @param exportConn
	 * @param exportQuery
	 */
	public AbstractModeTable(AbstractExportInfo exportInfo, ConnManager exportConn, AbstractExportQuery exportQuery) {
		this.exportInfo = exportInfo;
		this.exportQuery = exportQuery;
		this.conn = exportConn.getMainConn();
		this.tableConn = exportConn.getTableConn();

		this.exportFile = exportInfo.getExportFile();
		this.exportParam = exportInfo.getExportParam();

		// Read once here; setTableColumn uses it to decide whether each column carries its
		// nullability itself.
		this.useInlineNotNullConstraint = exportParam.isUseInlineConstraint();
	}


	/***************************************************************************
	 * start export
	 * 
	 **************************************************************************/
	public void start() throws Exception {
		// Any failure is logged and rethrown unchanged, so callers still see the original
		// exception type.
		try {
			// Runs before any table is read, so every later query runs after the subclass has done
			// its flashback setup.
			setFlashbackTime();

			if (exportParam.isStatistics()) {
				exportTable(true);
			} else {
				exportTable(false);
			}
		} catch (Exception e) {
			MLogger.ERROR(e);
			throw e;
		}
	}

	/***************************************************************************
	 * export table
	 * 
	 **************************************************************************/
	public void exportTable(boolean isStatistics) throws SQLException, IOException, Exception {
		// The argument 2 is passed as given to ParamManager; each Entity carries the schema, table
		// and optional partition name.
		Entity[] tables = exportParam.getTables(2);
		int tableCnt = tables.length;

		String schemaName;
		String tableName;
		String partitionName;

		Table table;
		Schema schema = null;

		List<Table> list = new ArrayList<Table>();

		// First pass: resolve and describe every table before any rows are copied, so a bad
		// partition name stops the run before any output is written for rows.
		for (int i = 0; i < tableCnt; i++) {
			schemaName = tables[i].getSchemaName();
			tableName = tables[i].getTableName();
			partitionName = tables[i].getPartitionName();

			// Looked up from the parameter form of the schema name; the result is overwritten on
			// every iteration and again in the second pass.
			schema = getSchemaOfTable(tables[i].getParamSchemaName());
			table = getTableFromName(schemaName, tableName);
			// Recorded before the check below so exportTableRows can later restrict the row copy
			// to this partition.
			table.setSelectedPartition(partitionName);

			// 파티션 테이블일 경우 partitionName에 파티션 테이블 이름이 있으면 존재하는 이름인지 검사한다. 만일
			// 없다면 종료시킨다!
			if (partitionName.length() > 0) {
				// Partition names from the table are stored quoted, so the requested name is
				// wrapped in double quotes and compared ignoring case; for example "p1" matches
				// the stored "P1" in quotes.
				boolean partitionPresent = false; // exists partition table or
				// not
				Partition[] partitions = table.getPartitions();
				if (partitions != null) {
					for (int currentPartitionIndex = 0; currentPartitionIndex < partitions.length; currentPartitionIndex++) {
						if (partitions[currentPartitionIndex].getPatitionName().equalsIgnoreCase("\"" + partitionName + "\"")) {
							partitionPresent = true;
						}
					}
				}
				// Also thrown when the table has no partitions at all but a partition name was
				// given.
				if (!partitionPresent) {
					throw new Exception(Messages.get("AbstractModeTable.0") + schemaName + "." + tableName + ":" + partitionName);
				}
			}

			// Directories are emitted before the table itself, since each table's directories are
			// written out during this first pass.
			exportDirectories(table);
			
			// Must run before setTableLobColProp, which receives the table after its column list
			// has been set.
			setTableColumn(table);
            setTableLobColProp(table, schemaName);
			if (!exportFile.isStatistics()) {
				exportFile.trace(Messages.get("AbstractModeTable.1") + schemaName + "." + tableName, true);
			}
			// Only tables that passed every check reach the row export and the second pass.
			list.add(table);
		}

		// exportTableRows returns only after every worker slot is free again, so all row data is
		// written before any table DDL below.
		if (exportParam.isRows()) {
			exportTableRows(list);
		}

		// Second pass: for each table, emit the table, then its indexes, its constraints and its
		// object privileges, in that order.
		for (int i = 0; i < list.size(); i++) {
			table = list.get(i);

			if (exportParam.getRemapTable().size() > 0) {
				// The new name stays on table for the index, constraint and privilege steps that
				// follow.
				table.setName(applyRemapTable(table.getName()));
			}
			// The table is emitted under its possibly remapped name.
			exportInfo.makeObject(table);

			// Refreshes schema for this table; after the loop it holds the last table's schema,
			// which is the one passed to exportTableStats.
			schema = getSchemaOfTable(table.getParamSchema());
			exportTableIndex(table, schema);
			exportTableConsts(table);
			exportTableObjPriv(table);
		}

		// Takes the original Entity array rather than the resolved tables, after every table and
		// its own constraints have been emitted.
		exportTableRefConsts(tables);

		if (isStatistics) {
			// If the entity list is empty, schema is still null here.
			exportTableStats(list.toArray(new Table[0]), schema);
		}

	}// end of exportTable()

	/***************************************************************************
	 * get schema of table
	 * 
	 * @param strName
	 * @return
	 * @throws SQLException
	 **************************************************************************/
	public Schema getSchemaOfTable(String strName) throws SQLException {
		MLogger.DEBUG("exportSchema()");
		MLogger.INFO("Export query for schema : " + exportQuery.getSqlTableUser());

		// The only bind parameter is the schema name; the first column of the result is the name
		// and the second the numeric user id.
		PreparedStatement pstmt = conn.prepareStatement(exportQuery.getSqlTableUser());
		pstmt.setString(1, strName); // schema name

		ResultSet rs = pstmt.executeQuery();
		Schema schema = null;

		// Only the first row is used; with no row the method returns null.
		if (rs.next()) {
			String name = rs.getString(1);
			int userid = rs.getInt(2);

			// The empty string and 1 are passed to the Schema constructor as given; only the name
			// and user id come from the database.
			schema = new Schema(name, "", 1);
			schema.setUserId(userid);
		}

		pstmt.close();

		return schema;
	}

	/***************************************************************************
	 * get table from name
	 * 
	 * @param schemaName
	 * @param tableName
	 * @return
	 * @throws SQLException
	 **************************************************************************/
	protected abstract Table getTableFromName(String schemaName, String tableName) throws SQLException, IOException, Exception;

	/***************************************************************************
	 * set table column
	 * 
	 * @param table
	 * @throws SQLException
	 **************************************************************************/
	protected void setTableColumn(Table table) throws SQLException {
		// Builds the column list by probing which dictionary columns exist, choosing and
		// formatting the column query, then reading one Column per row.
		ResultSet rs = null;
		
		boolean hasCharLengthColumn = false;
		boolean hasVirtualColumn = false;
	
		String sql = null;
	
		// A null probe query skips the check and keeps the query without character length.
		if (exportQuery.getSqlCheckCharLengthColumn() != null) {
			// confirm existing of CHAR_LENGTH column
			Statement stmt = conn.createStatement();
			try {
				// Only whether the probe runs matters; its rows are never read, and an
				// SQLException is taken to mean the CHAR_LENGTH column is missing.
				rs = stmt.executeQuery(exportQuery.getSqlCheckCharLengthColumn());
				hasCharLengthColumn = true;
			} catch (SQLException e) {
				hasCharLengthColumn = false;
			} finally {
				stmt.close();
			}
		}
		
		// The chosen template may contain a {0} placeholder that is filled in below.
		if(hasCharLengthColumn) {
			sql = exportQuery.getSqlTableColumnTableWithCharLength();
		} else {
			sql = exportQuery.getSqlTableColumnTable();
		}
		
		
		// confirm existing of VIRTUAL_COLUMN column

		Statement stmtColumns = conn.createStatement();
		try {
			// Same probe pattern: if all_tab_cols has no virtual_column column, the query fails
			// and the flag stays false.
			rs = stmtColumns.executeQuery("select 1 from all_tab_cols where virtual_column = 'Y'");
			hasVirtualColumn = true;
		} catch (SQLException e) {
			hasVirtualColumn = false;
		} finally {
			stmtColumns.close();
		}

		// MessageFormat treats a single quote as an escape character, so quotes in the SQL are
		// doubled first to survive formatting as literal quotes.
		sql = sql.replaceAll("'", "''");
		// Fills the placeholder with the extra select column or with nothing; result column 12
		// therefore exists only when hasVirtualColumn is true.
		if (hasVirtualColumn) {
			sql = MessageFormat.format(sql, ", virtual_column ");
		} else {
			sql = MessageFormat.format(sql, "");
		}
		

		// Columns come back in the order the query returns them, and that order becomes the
		// table's column order.
		PreparedStatement pstmt = conn.prepareStatement(sql);
		pstmt.setString(1, table.getParamSchema()); // owner
		pstmt.setString(2, table.getParamName()); // table name

		rs = pstmt.executeQuery();

		Column[] columns = null;
		ArrayList columnList = new ArrayList();

		while (rs.next()) {
			// The result's column 2 is the column name and column 3 its data type; the target
			// passed in is derived from the configured server version.
			Column col = new Column(null, table.getParamName(), rs.getString(2), rs.getString(3), 1, Utils.toToolComTarget(exportParam.getServerVer()));
			

			col.setDefaultExp(rs.getString(4));
			col.setIvdDefault(true);
			col.setLength(rs.getInt(5));
			col.setIvdLength(true);
			col.setPrec(rs.getInt(6));
			col.setIvdPrec(true);
			
			// A null scale is recorded as -9999 rather than 0, so a column with no scale can be
			// told apart from one whose scale is 0.
			if( rs.getString(7) == null) {
				col.setScale(-9999);
			} else {
				col.setScale(rs.getInt(7));
			}
			col.setIvdScale(true);
			
			// Nullability is always stored, but it is only marked valid when constraints are
			// inline or the table is flagged as an IOT type.
			col.setNullable(rs.getString(8));
			
			if(useInlineNotNullConstraint || table.isIvdIotType()) {
				col.setIvdNullable(true);
			}
			col.setLong2Clob(false);
			// The size ratio from the parameters is given to every column.
			col.setSizeRatio(exportParam.getSizeRatio());

			// for encryption
			col.setEncryptionType(rs.getString(9));
			// Columns 10 and 11 hold the salt and the character semantics.
			col.setSalt(rs.getString(10));
			col.setCharSemantics(rs.getString(11));

			// Reading column 12 without this guard would fail, because the column only exists when
			// the virtual_column clause was added.
			if(hasVirtualColumn) {
				// A null value in that column would throw here, because equals is called on the
				// value returned by the query.
				col.setIvdVirtual(rs.getString(12).equals("Y") ? true : false);
			}
			
			// ANYDATA column is added three times
			if(rs.getString(3).equalsIgnoreCase("ANYDATA")) {
				// The same Column object is added three times, so all three list entries refer to
				// one instance.
				for(int i=0; i<3; i++) {
					columnList.add(col);
				}
			} else {				
				columnList.add(col);
			}


		}
		// Comments are attached next, while the columns are still in a list that can be searched.
		pstmt.close();
		
		// Must run before toArray so the comments set on the Column objects are part of the array
		// stored on the table.
		exportColumnComments(table.getParamSchema(), table.getParamName(), columnList);

		columns = (Column[]) columnList.toArray(new Column[0]);
		
		table.setColumns(columns);
		table.setIvdColList(true);

	}

	/**
	 * Matches comment rows to columns by exact, case-sensitive name; rows with a null comment are
	 * skipped.
	 */
	private void exportColumnComments(String userName, String tableName, ArrayList columnList) throws SQLException {
		PreparedStatement pstmt = conn.prepareStatement(exportQuery.getSqlTableColumnsComment());
		pstmt.setString(1, userName);
		pstmt.setString(2, tableName);

		ResultSet rs = pstmt.executeQuery();

		while (rs.next()) {
			String columnName = rs.getString(1);
			String columnComment = rs.getString(2);

			// Skips the name search for columns without a comment, so their comment stays unset
			// and is not marked valid.
			if (null == columnComment) {
				continue;
			}
			
			// Linear search per comment row; the break stops at the first match, so with a
			// repeated ANYDATA entry the one shared object is updated once.
			Iterator iter = columnList.iterator();
			while (iter.hasNext()) {
				Column column = (Column) iter.next();
				// A comment for a column name not in the list is dropped without error.
				if (columnName.equals(column.getName())) {
					column.setComment(columnComment);
					column.setIvdComment(true);
					break;
				}
			}
		}

		pstmt.close();

	}

	/***************************************************************************
	 * get sub-partition columns
	 * 
	 * @param tableName
	 * @param schemaName
	 * @return
	 * @throws SQLException
	 **************************************************************************/
	protected String[] getTableSubPartColumns(String tableName, String schemaName) throws SQLException {
		// Returns the sub-partition key column names for the table as an array in query order; an
		// empty array means none.
		ResultSet rs = null;

		PreparedStatement pstmt = conn.prepareStatement(exportQuery.getSqlTableSubPartitionColumns());
		pstmt.setString(1, schemaName); // table owner
		pstmt.setString(2, tableName); // table name

		rs = pstmt.executeQuery();
		List<String> list = new ArrayList<String>();

		while (rs.next()) {
			String colName = rs.getString(1);
			list.add(colName);
		}

		pstmt.close();

		return list.toArray(new String[list.size()]);
	}

	/***************************************************************************
	 * set table partition
	 * 
	 * @param table
	 * @throws SQLException
	 **************************************************************************/
	protected abstract void setTablePartition(Table table) throws SQLException;

	/***************************************************************************
	 * set sub-partition
	 * 
	 * @param tableOwner
	 * @param tableName
	 * @param partition
	 **************************************************************************/
	protected abstract SubPartition[] setTableSubPartition(String tableOwner, String tableName, String partition);

	/***************************************************************************
	 * set sub-partition columns
	 * 
	 * @param tableName
	 * @param schemaName
	 * @return
	 * @throws SQLException
	 **************************************************************************/
	protected List setTableSubPartColumns(String tableName, String schemaName) throws SQLException {
		// Runs the same query as getTableSubPartColumns but returns a raw List of names; both bind
		// the owner first, then the table name.
		ResultSet rs = null;

		PreparedStatement pstmt = conn.prepareStatement(exportQuery.getSqlTableSubPartitionColumns());
		pstmt.setString(1, schemaName); // table owner
		pstmt.setString(2, tableName); // table name

		rs = pstmt.executeQuery();
		List list = new ArrayList();

		while (rs.next()) {
			String colName = rs.getString(1);
			list.add(colName);
		}

		pstmt.close();

		return list;
	}

	/***************************************************************************
	 * get partition columns
	 * 
	 * @param table
	 * @return
	 * @throws SQLException
	 **************************************************************************/
	protected List getTablePartColumn(Table table) throws SQLException {
		// Returns the partition key column names for the table, read with the parameter forms of
		// the owner and table name.
		ResultSet rs = null;

		PreparedStatement pstmt = conn.prepareStatement(exportQuery.getSqlTablePartColumn());
		pstmt.setString(1, table.getParamSchema()); // table owner
		pstmt.setString(2, table.getParamName()); // table name
		rs = pstmt.executeQuery();

		List list = new ArrayList();

		while (rs.next()) {
			String colName = rs.getString(1);
			list.add(colName);
		}

		pstmt.close();

		return list;
	}

	/***************************************************************************
	 * check whether ALL_DIRECTORIES exists
	 * 
	 * @return
	 **************************************************************************/

	private boolean checkAllDirectories() {
		// Succeeds only when the ALL_DIRECTORIES view is visible to the connected user; any SQL
		// error counts as absent.
		String query = "SELECT COUNT(OBJECT_NAME) FROM ALL_OBJECTS WHERE OBJECT_NAME = 'ALL_DIRECTORIES'";
		Statement stmt = null;
		ResultSet rs = null;
		boolean isValid = false;

		try {
			stmt = conn.createStatement();
			rs = stmt.executeQuery(query);
			if(rs.next()) {
				if(rs.getInt(1) > 0) {
					isValid = true;
				} else {
					isValid = false;
				}
			} else {
				isValid = false;
			}
		} catch (SQLException se) {
			isValid=  false;
		} finally {
			if (rs != null) try { rs.close(); } catch(Exception e) { }
			if (stmt != null) try { stmt.close(); } catch(Exception e) { }
		}

		return isValid;
	}

	/**
	 * Same check as checkAllDirectories, but for the ALL_EXTERNAL_TABLES view.
	 */
	private boolean checkExternalTables() {
		String query = "SELECT COUNT(OBJECT_NAME) FROM ALL_OBJECTS  WHERE OBJECT_NAME = 'ALL_EXTERNAL_TABLES'";
		Statement stmt = null;
		ResultSet rs = null;
		boolean isValid = false;

		try {
			stmt = conn.createStatement();
			rs = stmt.executeQuery(query);
			if(rs.next()) {
				if(rs.getInt(1) > 0) {
					isValid = true;
				} else {
					isValid = false;
				}
			} else {
				isValid = false;
			}
		} catch (SQLException se) {
			isValid=  false;
		} finally {
			if (rs != null) try { rs.close(); } catch(Exception e) { }
			if (stmt != null) try { stmt.close(); } catch(Exception e) { }
		}

		return isValid;
	}

	/**
	 * Emits the directories tied to this table, plus the two directory system privileges, once per
	 * table that has any.
	 */
	protected void exportDirectories(Table table) throws SQLException, IOException {
		ResultSet rs = null;

		// skip when there is no directory query or no ALL_DIRECTORIES view
		String directoryQuery = exportQuery.getSqlDirectory();		
		// The view check runs one query per call, and this method is called once for each exported
		// table.
		if (directoryQuery == null || checkAllDirectories() == false)
			return;
		
		MLogger.DEBUG("Export query for directory : " + directoryQuery + "\t (owner : " + table.getParamSchema() + ")");

		// A scrollable result is requested so that previous() can step back one row.
		PreparedStatement pstmt = conn.prepareStatement(directoryQuery, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
		pstmt.setString(1, table.getParamSchema()); // table owner

		rs = pstmt.executeQuery();
		Directory directory = null;

		List<Directory> directories = new ArrayList<Directory>();
		String curName = table.getParamName();

		// The loop assumes rows are sorted by table name: matching rows are collected, rows
		// sorting before the current table are skipped, and the first row sorting after it ends
		// the scan.
		while (rs.next()) {
			String tableName = rs.getString(1);
			String dirName = rs.getString(2);
			String path = rs.getString(3);

			// For example, with the current table EMP, a row for DEPT gives a positive result and
			// is skipped, EMP rows are collected, and the first row for a name such as JOBS stops
			// the loop.
			int comp = curName.compareTo(tableName);
			if (comp == 0) {
				directory = new Directory(dirName, path);
				directories.add(directory);
			} else if (comp < 0) {
				// Steps back so the stopping row is not consumed.
				rs.previous();
				break;
			}
		}

		pstmt.close();

		// the directory that is matched
		if (directories.size() > 0) {
			// for 'create any directory', 'drop any directory' system privileges
			exportFile.trace(Messages.get("AbstractModeTable.2"), true);
			// Both privileges are granted to the table's schema name and are emitted before the
			// directory objects.
			exportInfo.makeObject(new SysPriv("CREATE ANY DIRECTORY", table.getSchemaName(), 1));
			exportInfo.makeObject(new SysPriv("DROP ANY DIRECTORY", table.getSchemaName(), 1));

			// directory ===============================================================
			exportFile.trace(Messages.get("AbstractModeTable.3"), true);
			// The owner information is taken from the last directory collected, which is the only
			// one still held in the variable.
			exportInfo.makeObject(directories, directory.getUserInfo());
		}
	}

    /**
     * Fills the external-table details of the table when the table appears in the external-table
     * query.
     */
    protected void setExternalTableInfo(Table table) throws SQLException, IOException {
        ResultSet rs = null;

		// Skipped when the query is null or the ALL_EXTERNAL_TABLES view is absent.
		String externalTableQuery = exportQuery.getSqlExternalTableInfoForTable();
		if (externalTableQuery == null || checkExternalTables() == false)
			return;

        PreparedStatement pstmt = conn.prepareStatement(externalTableQuery, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
        pstmt.setString(1, table.getParamSchema());
        pstmt.setString(2, table.getParamName());

        rs = pstmt.executeQuery();

        String default_directory_name = null;
        String access_parameter = null;
        String location = null;

        // If several rows come back, the last one wins, since each row overwrites the same three
        // fields.
        while (rs.next()) {
            default_directory_name = rs.getString(1);
            access_parameter = rs.getString(2);
            location = rs.getString(3);
            // Marking the table external here is what makes exportTableRows skip its row copy.
            table.setDirName(default_directory_name);
            table.setAccessParam(access_parameter);
            table.setLocation(location);
            table.setIvdExternal(true);
        }

        pstmt.close();
    }

	/***************************************************************************
	 * export compressed rows
	 * 
	 * @param tables
	 * @throws SQLException
	 * @throws IOException
	 * @throws Exception
	 **************************************************************************/
	protected void exportTableRows(List tables) throws SQLException, IOException, Exception {
		// Starts one worker per table, or per partition, in a fixed set of slots, and returns only
		// when every slot is free again.
		int threadCnt = exportParam.getThreadCnt();

		// With compressed TAR output, only one slot is used.
		if (exportParam.getPackType().equalsIgnoreCase("TAR") && exportParam.isCompress()) {
			// tar 일 경우만 thread 가 1로 설정되고 file 기반으로 작업이 된다.
			threadCnt = 1;
		}

		AbstractExportRows[] exportRows = new AbstractExportRows[threadCnt];

		// Shared state for the workers: true means slot t is busy, and the array itself is the
		// monitor used to wait for a free slot.
		boolean[] threadActive = new boolean[threadCnt];
		for (int i = 0; i < threadCnt; i++) {
			threadActive[i] = false;
		}

		int t = 0;
		int tableCnt = tables.size();
		int partitionCnt = 0;
		Table table = null;
		Partition[] partitions = null;
		Partition partition = null;

		// The compressed stream is attached to exportFile before any worker starts, so every
		// worker writes into the same archive.
		if (exportParam.isCompress()) {
			if (exportParam.getPackType().equalsIgnoreCase("TAR")) {
				OutputStream os = new FileOutputStream(exportParam.getFile());
				GZIPOutputStream gos = new GZIPOutputStream(os);
				// The tar archive is wrapped around a gzip stream over the output file; 20 * 1024
				// is passed as the block size argument.
				TarArchive archive = new TarArchive(gos, 20 * 1024);

				exportFile.setCompressObject(archive);
			} else {
				ZipOutputStream zos = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(exportParam.getFile())));
				exportFile.setCompressObject(zos);
			}
		}

		// Tables are scheduled in list order, but with several slots their rows may be written
		// concurrently.
		for (int i = 0; i < tableCnt; i++) {
			table = (Table) tables.get(i);

			// External tables, marked by setExternalTableInfo, get no row copy.
			if (table.isIvdExternal()) {
				continue;
			}

			// if not table partition
			partitions = table.getPartitions();
			// A table without partitions becomes a single unit of work.
			if (null == partitions) {
				while (true) {
					// Searching for a free slot and claiming it happen under one lock, so two
					// launches cannot claim the same slot.
					synchronized (threadActive) {
						// When no slot is free, t ends equal to threadCnt, which selects the
						// waiting branch.
						for (t = 0; t < threadCnt; t++) {
							if (!threadActive[t]) {
								break;
							}
						}

						if (t < threadCnt) {

							// Chooses the row exporter by server version: 3 and 4 have their own
							// classes, 5 and 6 share ExportRows4SP1, 7 uses ExportRows5SP1, and 8
							// and every other value use ExportRows6.
							if (exportParam.getServerVer() == 3) {
								exportRows[t] = new ExportRows3(tableConn[t], table, threadActive, t, exportParam.getLog(), exportFile, exportParam);
							} else if (exportParam.getServerVer() == 4) {
								exportRows[t] = new ExportRows4(tableConn[t], table, threadActive, t, exportParam.getLog(), exportFile, exportParam);
							} else if (exportParam.getServerVer() == 6 || exportParam.getServerVer() == 5) {
								exportRows[t] = new ExportRows4SP1(tableConn[t], table, threadActive, t, exportParam.getLog(), exportFile, exportParam);
							} else if (exportParam.getServerVer() == 7) {
								exportRows[t] = new ExportRows5SP1(tableConn[t], table, threadActive, t, exportParam.getLog(), exportFile, exportParam);
							} else if (exportParam.getServerVer() == 8) {
								exportRows[t] = new ExportRows6(tableConn[t], table, threadActive, t, exportParam.getLog(), exportFile, exportParam);
							} else {
								exportRows[t] = new ExportRows6(tableConn[t], table, threadActive, t, exportParam.getLog(), exportFile, exportParam);
							}

							// The slot is marked busy before the thread starts; the worker gets
							// the array and its slot number so it can free the slot itself.
							threadActive[t] = true;
							Thread thr = new Thread(exportRows[t]);

							thr.start();
							break;
						} else {
							try {
								// wait releases the lock until another thread calls notify on
								// threadActive; the outer loop then searches the slots again,
								// which also covers spurious wakeups.
								threadActive.wait();
							} catch (InterruptedException e) {
								MLogger.ERROR(e);
							}
						}
					}
				}
			} else { 
				// if table partition
				// if partition is selected only the selected partition table is executed.

				String selectedPartition = table.getSelectedPartition();

				// Brings the selected name into the quoted form used by stored partition names,
				// for example p1 becomes "p1", so the case-insensitive comparison below can match.
				if (selectedPartition != null && selectedPartition.length() > 0 && !selectedPartition.startsWith("\"")) {
					selectedPartition = "\"" + selectedPartition + "\"";
				}

				// The partition count is taken from the table and is used as the bound when
				// indexing into the partitions array.
				partitionCnt = table.getPartitionCnt();
				for (int j = 0; j < partitionCnt; j++) {
					partition = partitions[j];

					// selected partition && current partition name does not equal with selected partition
					if (selectedPartition != null && selectedPartition.length() > 0 && !selectedPartition.equalsIgnoreCase(partition.getPatitionName())) {
						// Skipped partitions are still counted as exported, so the table's
						// exported-partition count still reaches the total when only one partition
						// is copied.
						table.setExportedPartitionCnt(table.getExportedPartitionCnt() + 1);
						continue;
					}

					// Same slot-claiming protocol as for tables without partitions, with one
					// worker launched per partition.
					while (true) {
														
						synchronized (threadActive) {
							for (t = 0; t < threadCnt; t++) {
								if (!threadActive[t]) {
									break;
								}
							}

							if (t < threadCnt) {

								// The shared Table object is updated before each launch, and each
								// worker is also given its Partition directly.
								table.setSelectedPartition(partition.getPatitionName());

								// Same version dispatch as above, using the constructors that also
								// take the partition.
								if (exportParam.getServerVer() == 3) {
									exportRows[t] = new ExportRows3(tableConn[t], table, threadActive, t, exportParam.getLog(), exportFile, exportParam, partition);
								} else if (exportParam.getServerVer() == 4) {
									exportRows[t] = new ExportRows4(tableConn[t], table, threadActive, t, exportParam.getLog(), exportFile, exportParam, partition);
									
								} else if (exportParam.getServerVer() == 6 || exportParam.getServerVer() == 5) {
									exportRows[t] = new ExportRows4SP1(tableConn[t], table, threadActive, t, exportParam.getLog(), exportFile, exportParam, partition);
								} else if (exportParam.getServerVer() == 7) {
									exportRows[t] = new ExportRows5SP1(tableConn[t], table, threadActive, t, exportParam.getLog(), exportFile, exportParam, partition);
								} else if (exportParam.getServerVer() == 8) {
									exportRows[t] = new ExportRows6(tableConn[t], table, threadActive, t, exportParam.getLog(), exportFile, exportParam, partition);
								} else {
									exportRows[t] = new ExportRows6(tableConn[t], table, threadActive, t, exportParam.getLog(), exportFile, exportParam, partition);
								}
								
								threadActive[t] = true;
								Thread thr = new Thread(exportRows[t]);
								thr.start();
								break;
											
								
							} else {
								try {
									threadActive.wait();
								} catch (InterruptedException e) {
									MLogger.ERROR(e);
								}
							}
						}
					}
				}
			}
		}
		
		// end of exporting rows
		synchronized (threadActive) {
			// Final barrier: waits slot by slot until each one is cleared, so the caller can rely
			// on all row output being finished.
			for (int i = 0; i < threadCnt; i++) {
				// A while loop rather than an if, because a notify may come from a different slot
				// finishing.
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
	 * check the export user has DBA privilege.
	 * 
	 * @return
	 * @throws SQLException
	 * @throws IOException
	 */
	private boolean isDBA() throws SQLException, IOException {
		// Runs the user-role query with no parameters and treats a first column greater than zero
		// as having the DBA role.
		ResultSet rs = null;
		boolean isDBA = false;

		// The query is prepared and run again on every call.
		PreparedStatement pstmt = conn.prepareStatement(exportQuery.getUserRole());

		rs = pstmt.executeQuery();
		if (rs.next() && (rs.getInt(1) > 0)) {
			isDBA = true;
		}
		pstmt.close();
		return isDBA;
	}

	// Export TABLE_OBJ_PRIVS
	protected void exportTableObjPriv(Table table) throws SQLException, IOException {
		// Collects the grants on this table and emits them as one batch under the table's schema.
		ResultSet rs = null;

		MLogger.DEBUG("table name : " + table.getName());

		// With grants turned off, neither the DBA check nor the privilege query runs.
		if (!exportParam.isGrant())
			return;

		// check the user has DBA role.
		String tableObjPrivsQuery = "";

		// The DBA role selects a separate privilege query; the non-DBA form is used otherwise.
		if (isDBA()) {
			tableObjPrivsQuery = exportQuery.getSqlTableObjPrivsDBA();
		} else {
			tableObjPrivsQuery = exportQuery.getSqlTableObjPrivs();
		}

		PreparedStatement pstmt = conn.prepareStatement(tableObjPrivsQuery);
		pstmt.setString(1, table.getParamSchema()); // table owner
		pstmt.setString(2, table.getParamName()); // table name

		// The query takes the owner and table name twice, so both pairs are bound with the same
		// values.
		pstmt.setString(3, table.getParamSchema()); // table owner
		pstmt.setString(4, table.getParamName()); // table name

		rs = pstmt.executeQuery();

		List<ObjPriv> list = new ArrayList<ObjPriv>();
		ObjPriv objPriv;

		while (rs.next()) {
			String priv = rs.getString(1);
			String owner = rs.getString(2);
			String objName = rs.getString(3);
			String grantee = rs.getString(5);

			// The privilege object is named with the remapped table name, while the original name
			// is kept for the column lookup below.
			objPriv = new ObjPriv(priv, grantee, owner, applyRemapTable(objName), 1);
			objPriv.setIvdOwner(true);
			objPriv.setOption(rs.getInt(4));

			// Column lists are looked up for every privilege except SELECT.
			if (!priv.equals("SELECT")) {
				setObjPrivColumn(objPriv, objName);
			}
			list.add(objPriv);
		}

		pstmt.close();
		// Nothing is traced or emitted when the table has no grants.
		if (list.size() > 0) {
			exportFile.trace(Messages.get("AbstractModeTable.4"), true);
			// for objPrivs ==============================================================
			exportInfo.makeObject(list, table.getSchemaName());
		}
	}

	/***************************************************************************
	 * set priviledges column
	 * 
	 * @param objPriv
	 * @param tableName the table's name in the source database, not the remapped one
	 * @throws SQLException
	 * @throws IOException
	 **************************************************************************/
	protected void setObjPrivColumn(ObjPriv objPriv, String tableName) throws SQLException, IOException {
		// Fills the privilege's column list from the column-privilege query for the given grantee,
		// owner, table and privilege.
		ResultSet rs = null;

		boolean isDBA = isDBA();
		
		// The same DBA test as in exportTableObjPriv decides which base query gets the WHERE
		// clause appended.
		StringBuffer sb = new StringBuffer(isDBA ? exportQuery.getSqlObjPrivColsDBA() : exportQuery.getSqlObjPrivCols());

		sb.append(" where grantee = ? " + "   and owner = ? " + "   and table_name = ? " + "   and privilege = ? ");

		PreparedStatement pstmt = conn.prepareStatement(sb.toString());
		// Double quotes are stripped from the names before binding, since they are compared as
		// stored values; the privilege name is bound as is.
		pstmt.setString(1, objPriv.getGrantee().replaceAll("\"", "")); // grantee
		pstmt.setString(2, objPriv.getOwner().replaceAll("\"", "")); // table owner
		pstmt.setString(3, tableName.replaceAll("\"", "")); // table name
		pstmt.setString(4, objPriv.getName()); // privilege type

		rs = pstmt.executeQuery();
		List<String> list = new ArrayList<String>();

		while (rs.next()) {
			list.add(rs.getString(1));
		}

		pstmt.close();
		// An empty list is stored when the privilege has no column entries.
		objPriv.setColList(list);
	}

	/***************************************************************************
	 * export table index
	 * 
	 * @param table
	 * @param schema
	 * @throws SQLException
	 * @throws IOException
	 **************************************************************************/
	protected void exportTableIndex(Table table, Schema schema) throws SQLException, IOException {
		// Builds one Index per row, fills its columns and partitions, and emits all of them
		// together.
		if (!exportParam.isIndex())
			return;

		ResultSet rs = null;

		StringBuffer sb = new StringBuffer();
		// With constraints turned off, a query that leaves out indexes created by constraints is
		// used instead.
		if( exportParam.isConstraint()) {
			sb.append(exportQuery.getSqlIndexes());
		} else {
			sb.append(exportQuery.getSqlIndexesExceptByConstraint());
		}

		// Results are ordered by index name; setIndexPartition depends on this order to merge its
		// own sorted rows.
		sb.append("   and a.table_owner = ? " + "   and a.table_name = ? " + " order by a.index_name ");

		MLogger.DEBUG("Export query for table index : " + sb.toString() + "\t (table owner : " + table.getParamSchema() + ", table name : " + table.getParamName() + ")");

		PreparedStatement pstmt = conn.prepareStatement(sb.toString());
		pstmt.setString(1, table.getParamSchema()); 
		pstmt.setString(2, table.getParamName()); 

		rs = pstmt.executeQuery();

		String tableSchema = table.getSchemaName();
		String tableName = table.getName();

		Index index = null;
		List<Index> list = new ArrayList<Index>();

		// Result columns used: 2 uniqueness, 3 name, 4 pct free, 5 ini trans, 6 tablespace, 7
		// logging, 9 owner, 10 partitioned, 11 type, 13 locality, 14 partitioning type.
		while( rs.next() ) {
			String indexName = rs.getString(3);
			String indexSchema = rs.getString(9);

			// The index is attached to the table's schema and to the remap result of the table's
			// current name.
			index = new Index(indexSchema, indexName, tableSchema, applyRemapTable(tableName), 1);
			index.setIvdTableOwner(false);
			index.setIvdOwner(false);
			// Tablespace remapping is applied before the name is stored on the index.
			index.setTsName(applyRemapTablespace(rs.getString(6)));
			index.setIvdTablespace(true);

			String indexUniqueString = rs.getString(2);
			String indexTypeString = rs.getString(11);

			// unique index type
			if (indexUniqueString.equals("UNIQUE")) {
				// UNIQUE sets type 2; the checks below can replace it with 5 or 6, because each
				// call sets the type again.
				index.setIndexType(2);
			}
			
			// spatial (R-TREE) and XML index types
			if(indexTypeString.startsWith("R-TREE")) {
				// Types are matched by prefix, so for example R-TREE and XML variants are matched
				// as long as they start with those words.
				index.setIndexType(5);
			} else if(indexTypeString.startsWith("XML")) {
				index.setIndexType(6);				
			}
			
			// The index type is marked valid even when none of the cases matched.
			index.setIvdIndexType(true);
			
			// index is reverse or not
			if (indexTypeString.toUpperCase().endsWith("/REV")) {
				// Reverse key is detected case-insensitively from a type ending in /REV.
				index.setIsReverse(true);
				index.setIvdReverse(true);
			}

			// setting for index parallel count
			int indexParallelCnt = Integer.parseInt(exportParam.getValue("INDEX_PARALLEL_CNT"));
			// The value is parsed again for every index; -1 turns off the parallel clause, and any
			// other number is used as the degree.
			if (-1 == indexParallelCnt) {
				index.setIvdParallel(false);
			} else {
				index.setIvdParallel(true);
				index.setParalValue(indexParallelCnt);
			}

			// is logging
			if (exportParam.getValue("INDEX_NOLOGGING").equalsIgnoreCase("Y")) {
				// INDEX_NOLOGGING=Y forces NOLOGGING; otherwise logging is set only when the row
				// says LOGGING, and in any other case it is left as set by Index.
				index.setIsLogging(false);
			} else if (rs.getString(7).equals("LOGGING")) {
				index.setIsLogging(true);
			}

			// The logging flag is marked valid in every case.
			index.setIvdLogging(true);

			// Only pct free and ini trans are copied into the physical attributes.
			PhysAttr physAttr = new PhysAttr(1);
			physAttr.setPctFree(rs.getInt(4));
			physAttr.setIvdPctFree(true);
			physAttr.setIniTrans(rs.getInt(5));
			physAttr.setIvdIniTrans(true);

			index.setPhysAttr(physAttr);
			index.setIvdPhysAttr(true);

			// partition
			if (rs.getString(10).equals("YES")) {
				// partition index
				index.setIvdPartitioned(true);

				// LOCAL gives 1 and GLOBAL gives 2; any other locality stops the export with an
				// exception.
				int locality;
				String localityStr = rs.getString(13);
				if ("LOCAL".equals(localityStr)) {
					locality = 1;
				} else if ("GLOBAL".equals(localityStr)) {
					locality = 2;
				} else {
					throw new UnsupportedOperationException("Unsupported Locality : " + localityStr);
				}

				int partitionType;
				String partitionTypeStr = rs.getString(14);

				// HASH gives 3, RANGE 1 and LIST 2; any other partitioning type falls through to
				// 4.
				if ("HASH".equals(partitionTypeStr)) {
					partitionType = 3;
				} else if ("RANGE".equals(partitionTypeStr)) {
					partitionType = 1;
				} else if ("LIST".equals(partitionTypeStr)) {
					partitionType = 2;
				} else {
					partitionType = 4;
				}

				// Created with an empty description list; setIndexPartition fills it in later.
				IndexPartition indexPartition = new IndexPartition(locality, partitionType);
				// Copies the index's quoting setting so partition output follows the same rule for
				// double quotes.
				indexPartition.setRemoveDoubleQuotation(index.isRemoveDoubleQuotation());
				index.setIndexPartition(indexPartition);
			}

			// set column, read under the table's name in the source database
			setIndexColumn(index, table.getParamName());

			list.add(index);
		}

		pstmt.close();

		// The array keeps the query order by index name, which is the order setIndexPartition
		// walks in.
		Index[] indexes = list.toArray(new Index[0]);

		// Partition lookup and output happen only when the table has at least one index.
		if (list.size() > 0) {
			// set partition
			List tableNameList = new ArrayList();
			// The source table name is used, since the partition views hold the names from the
			// source database.
			tableNameList.add(table.getParamName());
	
			// For example, a table named EMP produces IN ('EMP'), which is then put into the
			// condition template.
			String tableNameCondition = getTableNameCondition(tableNameList);
			// Here the result is taken unchanged by MessageFormat; only the template itself is
			// interpreted by it.
			tableNameCondition = MessageFormat.format(exportQuery.getSqlNormalIndexPartitionsCondition(), tableNameCondition);

			// set NORMAL index partition
			setIndexPartition(indexes, schema, tableNameCondition);

			// Indexes are emitted as one batch under the table's schema.
			exportFile.trace(Messages.get("AbstractModeTable.5"), true);
			exportInfo.makeObject(list, table.getSchemaName());
		}
	}

	/***************************************************************************
	 * set index column
	 * 
	 * @param index
	 * @param tableName the table's name in the source database, not the remapped one
	 * @throws SQLException
	 **************************************************************************/
	protected void setIndexColumn(Index index, String tableName) throws SQLException {
		ResultSet rs = null;

		// Builds the column list as name plus its direction, for example "SAL DESC", in column
		// position order.
		StringBuffer sb = new StringBuffer(exportQuery.getSqlIndColTable());

		// Four bind values: index owner, index name, table owner and table name, all with double
		// quotes removed.
		sb.append("   and index_name = ? " + "   and table_owner = ? " + "   and table_name = ? " + " order by column_position ");

		PreparedStatement pstmt = conn.prepareStatement(sb.toString());
		// The index schema comes from the owner column of the index query.
		pstmt.setString(1, index.getSchemaName().replaceAll("\"", "")); // index
		// owner
		pstmt.setString(2, index.getName().replaceAll("\"", "")); // index
		// name

		pstmt.setString(3, index.getTableSchema().replaceAll("\"", "")); // table
		// owner
		pstmt.setString(4, tableName.replaceAll("\"", "")); // table
		// name

		rs = pstmt.executeQuery();

		List<String> list = new ArrayList<String>();

		while (rs.next()) {
			String colName = rs.getString(1);
			String desc = rs.getString(2);

			// Each entry joins the column name and the second result column with one space.
			list.add(colName + " " + desc);
		}

		pstmt.close();
		// The list is stored and marked valid even when it is empty.
		index.setColList(list);
		index.setIvdColList(true);
	}

	/***************************************************************************
	 * set index partition
	 * 
	 * @param indexes
	 * @param schema
	 * @param tableNameCondition
	 * @throws SQLException
	 **************************************************************************/
	protected void setIndexPartition(Index[] indexes, Schema schema, String tableNameCondition) throws SQLException {
		// Merges one sorted partition result into the index array, which is sorted the same way,
		// using a scrollable cursor shared by all the indexes.
		if (MLogger.isTraceEnabled()) {
			MLogger.TRACE("start. indexes : " + indexes + " schema : " + schema);
		}

		StringBuffer sb = new StringBuffer(exportQuery.getSqlNormalIndexPartitions());

		// Quotes are doubled so that MessageFormat keeps them as literal quotes, as in
		// setTableColumn.
		String sql = sb.toString().replaceAll("'", "''");
		// The table-name condition built in exportTableIndex takes the place of {0}.
		sql = MessageFormat.format(sql, tableNameCondition);

		if (MLogger.isDebugEnabled()) {
			MLogger.DEBUG("Query : " + sql);
		}

		// Scroll-insensitive so that previous() can return the row that ended one index's scan to
		// the next index.
		PreparedStatement pstmt = conn.prepareStatement(sql, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
		// Only the schema is bound; the table is limited by the condition placed into the SQL
		// text.
		pstmt.setString(1, schema.getParamName());

		ResultSet rs = pstmt.executeQuery();

		Index index;

		// for index and subpartition
		String curName;

		int indexCnt = indexes.length;
		// Each pass continues from where the previous index stopped, so one cursor serves every
		// index.
		for (int i = 0; i < indexCnt; i++) {
			index = indexes[i];
			String indexName = index.getName();

			// A separate sub-partition cursor is opened for each index and read in step with its
			// partitions by setIndexSubPartition.
			PreparedStatement indexSubPartitionPstmt = conn.prepareStatement(exportQuery.getSqlIndexSubpartitions(), ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			indexSubPartitionPstmt.setString(1, schema.getParamName());
			indexSubPartitionPstmt.setString(2, indexName.replaceAll("\"", ""));

			ResultSet indexSubPartitionRs = indexSubPartitionPstmt.executeQuery();

			// Rows whose name sorts before the current index are skipped, rows that match are
			// added, and the first larger name ends this index's scan.
			while (rs.next()) {
				curName = rs.getString(1);
				String localityStr = rs.getString(3);
				String partitioningType = rs.getString(4);
				// Used columns: 1 index name, 3 locality, 4 partitioning type, 7 partition name, 8
				// tablespace, 9 bound, 10 sub-partition count.
				int subpartition_count = rs.getInt(10);

				// For example, with indexes IX_A and IX_B and rows IX_A/P1, IX_A/P2, IX_B/P1, the
				// pass for IX_A takes two rows and stops on IX_B/P1, which the pass for IX_B then
				// reads again.
				int comp = indexName.compareTo(curName);

				if (comp == 0) {
					IndexPartition indexPartition = index.getIndexPartition();

					// set partition column in IndexPartition object
					List colList = getIndexPartColumn(index, schema);
					// The key columns are queried again for each matching row, not once per index.
					indexPartition.setPartKeyColList(colList);

					// get the partition description list from the
					// IndexPartition
					List partitionDescList = indexPartition.getPartitionDesc();

					// For a local index, each row becomes one local partition, and composite
					// partitions also get their sub-partitions.
					if ("LOCAL".equals(localityStr)) {
						// Column 7 is the partition name, which also keys the sub-partition lookup
						// below.
						IndexLocalPartition localPartition = new IndexLocalPartition(rs.getString(7));
						localPartition.setTablespaceName(applyRemapTablespace(rs.getString(8))); // PARTITION_TABLESPACE
						// A positive sub-partition count marks the partition as composite and
						// reads its sub-partitions from the sub-partition cursor.
						if (subpartition_count > 0) {
							localPartition.setIsComposite(true);
							localPartition.setIndexSubPartitions(setIndexSubPartition(rs.getString(7), indexSubPartitionRs));
						}
						partitionDescList.add(localPartition);
					} else if ("GLOBAL".equals(localityStr)) {

						// For a global index, only HASH and RANGE rows are added; rows of any
						// other partitioning type are ignored.
						if (partitioningType.equals("HASH")) {
							IndexGlobalPartition globalPartition = new IndexGlobalPartition(3);
							globalPartition.setPartitionName(rs.getString(7));

							List tablespaceList = new ArrayList();
							tablespaceList.add(applyRemapTablespace(rs.getString(8)));

							globalPartition.setTablespaceNames(tablespaceList);
							partitionDescList.add(globalPartition);
						} else if (partitioningType.equals("RANGE")) {
							// Range partitions also carry their upper bound from column 9.
							IndexGlobalPartition globalPartition = new IndexGlobalPartition(1);
							globalPartition.setPartitionName(rs.getString(7));

							List tablespaceList = new ArrayList();
							tablespaceList.add(applyRemapTablespace(rs.getString(8)));

							globalPartition.setTablespaceNames(tablespaceList);
							// The bound text is stored exactly as the query returned it.
							globalPartition.setBound(rs.getString(9));
							partitionDescList.add(globalPartition);
						}
					}

					// The list is stored back after each matching row, along with the
					// IndexPartition.
					indexPartition.setPartitionDesc(partitionDescList);
					index.setIndexPartition(indexPartition);
				} else if (comp < 0) {
					// Steps back so the next index starts on this row instead of skipping it.
					rs.previous();
					break;
				}
			}

			indexSubPartitionPstmt.close();
		}

		pstmt.close();

		if (MLogger.isTraceEnabled()) {
			MLogger.TRACE("end");
		}
	}

	/**
	 * 
	 * @param partName
	 * @param rs
	 * @return return empty list if there is no data found. 
	 * @throws SQLException
	 */
	protected List setIndexSubPartition(String partName, ResultSet rs) throws SQLException {
		// Reads consecutive sub-partition rows for one partition from a shared scrollable cursor;
		// the rows must be grouped by partition in the same order the partitions are visited.
		ArrayList subPartitions = new ArrayList(); 

		// Rows are consumed until the partition name changes or the cursor ends.
		while (rs.next()) {
			String curPartitionName = rs.getString(1);
			// The comparison is exact and case-sensitive.
			if (curPartitionName.equals(partName) == false) {
				// next partition reached, step back for the following call
				rs.previous();
				break;
			}

			// Column 2 is the sub-partition name and column 3 its tablespace, which is not
			// remapped here.
			String subPartitionName = rs.getString(2);
			String tsName = rs.getString(3);

			IndexSubPartition subPartition = new IndexSubPartition(subPartitionName);
			subPartition.setTablespaceName(tsName);
			subPartitions.add(subPartition);
		}
		return subPartitions;
	}

	/**
	 * get partition column index
	 * 
	 * @param index
	 * @param schema
	 * @return
	 * @throws SQLException
	 */
	protected List getIndexPartColumn(Index index, Schema schema) throws SQLException {
		if (MLogger.isTraceEnabled()) {
			MLogger.TRACE("start. index : " + index + " schema : " + schema);
		}

		// Binds the schema and the index name with quotes removed, and returns the key column
		// names in query order.
		String sql = exportQuery.getSqlNormalIndexPartitionColumns();

		if (MLogger.isDebugEnabled()) {
			MLogger.DEBUG("Query : " + sql);
		}

		PreparedStatement pstmt = conn.prepareStatement(sql);
		pstmt.setString(1, schema.getParamName());
		pstmt.setString(2, index.getName().replaceAll("\"", "")); // index name

		ResultSet rs = pstmt.executeQuery();
		List list = new ArrayList();

		while (rs.next()) {
			String colName = rs.getString(1);
			list.add(colName);
		}

		pstmt.close();

		if (MLogger.isTraceEnabled()) {
			MLogger.TRACE("end " + list);
		}
		return list;
	}

	/***************************************************************************
	 * export table constraints
	 * 
	 * @param exportTable
	 * @throws SQLException
	 * @throws IOException
	 **************************************************************************/
	protected abstract void exportTableConsts(Table exportTable) throws SQLException, IOException;

	/***************************************************************************
	 * export reference constraints
	 * 
	 * @param tables
	 * @throws SQLException
	 * @throws IOException
	 **************************************************************************/
	protected abstract void exportTableRefConsts(Entity[] tables) throws SQLException, IOException;

	/***************************************************************************
	 * set constraints column
	 * 
	 * @param cons
	 * @throws SQLException
	 **************************************************************************/
	protected abstract void setConstColumn(Constraint cons) throws SQLException;

	/***************************************************************************
	 * set reference constraints
	 * 
	 * @param cons
	 * @throws SQLException
	 **************************************************************************/
	protected abstract void setRefConst(Constraint cons) throws SQLException;

    /**
     * Called in exportTable after setTableColumn, with the schema name taken from the Entity, so
     * implementations can rely on the column list being set.
     */
    protected abstract void setTableLobColProp( Table table, String schemaName) throws SQLException;

	
	/***************************************************************************
	 * get table condition
	 * 
	 * @param tableConditionList
	 * @return
	 **************************************************************************/
	protected String getTableNameCondition(List tableConditionList) {
		// Builds an IN list from table names, removing double quotes and doubling single quotes;
		// for example, names "T1" in double quotes and O'X give IN ('T1', 'O''X').
		StringBuffer sb = new StringBuffer("");
		// A null or empty list returns an empty string, not an IN clause.
		if (tableConditionList != null && tableConditionList.size() > 0) {
			sb.append("IN ('");
			for (int i = 0; i < tableConditionList.size(); i++) {
				// single quotes are doubled to keep the name inside the SQL literal
				if (i == 0) {
					// The first name is written without a leading separator; each later one is
					// preceded by "', '".
					sb.append( ((String) tableConditionList.get(i)).replace("\"", "").replace("'", "''") );
				} else {
					sb.append("', '").append(((String) tableConditionList.get(i)).replace("\"", "").replace("'", "''") );
				}
			}
			sb.append("')");
		}
		return sb.toString();
	}

	/**
	 * get remap tablespace information
	 * 
	 * @param tablespace
	 * @return
	 */
	protected String applyRemapTablespace(String tablespace) {
		// Looks up the tablespace in the remap rules with double quotes removed; with no match, or
		// with no rules, the original value is returned unchanged, quotes included.
		Map ruleMap = exportParam.getRemapTablespace();

		if (ruleMap.size() <= 0) {
			return tablespace;
		}

		// For example, a quoted USERS with the rule USERS to DATA returns DATA without quotes.
		String value = (String) ruleMap.get(tablespace.replaceAll("\"", ""));

		return ((value != null) ? value : tablespace);
	}

	/**
	 * get remap table information
	 * 
	 * @param table
	 * @return
	 */
	protected String applyRemapTable(String table) {
		// Same lookup as applyRemapTablespace, using the table remap rules; keys are matched
		// against the name with double quotes removed.
		Map ruleMap = exportParam.getRemapTable();

		if (ruleMap.size() <= 0) {
			return table;
		}

		// An unmapped name is returned as given, so a name can pass through this method more than
		// once.
		String value = (String) ruleMap.get(table.replaceAll("\"", ""));
		return ((value != null) ? value : table);
	}

	/**
	 * Called by start exactly once, before exportTable reads any table.
	 */
	protected abstract void setFlashbackTime() throws SQLException;

	/***************************************************************************
	 * export statistics
	 * 
	 * @param tables
	 * @param schema
	 * @throws SQLException
	 * @throws IOException
	 *************************************************************************/
	protected abstract void exportTableStats(Table[] tables, Schema schema) throws SQLException, IOException;

}
