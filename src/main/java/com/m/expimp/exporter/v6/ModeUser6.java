/*
 * Exports the objects of one or more database schemas by reading the data dictionary over JDBC and
 * passing the Constraint, Index and PSM objects it builds to exportInfo.makeObject. It also
 * supplies LOB column and partition details for tables and materialized views. makeSchemaObjects
 * drives the run: it probes for subpartition support, exports types for all schemas, then walks
 * each schema's sequences, tables, indexes, constraints and other objects, and finishes with
 * referential constraints, PSMs and privileges for all schemas together. Several helpers walk one
 * name-ordered scrollable result set alongside an array of tables in the same order, stepping back
 * one row when a row belongs to a later table. Flags probed during the run (subpartitions,
 * interval column, XMLType) choose which query text and column layout later steps use.
 */
package com.m.expimp.exporter.v6;

import com.m.expimp.common.ConnManager;
import com.m.expimp.exporter.AbstractExportInfo;
import com.m.expimp.exporter.AbstractExportQuery;
import com.m.expimp.exporter.v5sp1.ModeUser5SP1;
import com.m.msl.logger.MLogger;
import com.m.toolcom.IndexPartition;
import com.m.toolcom.LobColProp;
import com.m.toolcom.Partition;
import com.m.toolcom.PhysAttr;
import com.m.toolcom.dbobject.Constraint;
import com.m.toolcom.dbobject.Index;
import com.m.toolcom.dbobject.MaterializedView;
import com.m.toolcom.dbobject.PSM;
import com.m.toolcom.dbobject.Schema;
import com.m.toolcom.dbobject.Table;

import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 *         Export Database Mode User
 */
public class ModeUser6 extends ModeUser5SP1 {
	/**
	 * Set by setTablePartition and setMaterializedViewPartition from whether the interval check
	 * query runs without error. setPartition reads it to pick the column layout, so it must be set
	 * before that helper runs.
	 */
	private boolean hasIntervalColumn;
	/**
	 * Set once at the start of makeSchemaObjects; when true, setPartition loads subpartitions for
	 * every partition it builds.
	 */
	private boolean hasSubPartition;
	
	/**
	 * constructor
	 * 
	 * @param exportInfo
	 *            export Info instance
	 * @param exportConn
	 *            Connection Manager
	 * @param exportQuery
	 *            Object having the export Query
	 */
	public ModeUser6(AbstractExportInfo exportInfo, ConnManager exportConn, AbstractExportQuery exportQuery) {
		super(exportInfo, exportConn, exportQuery);
	}

	/**
	 * Make objects to export by schema owner
	 * <ul>
	 * <li> get table objects </li>
	 * <li> get index objects </li>
	 * <li> get constraint objects </li>
	 * <li> get synonym objects </li>
	 * <li> get view objects </li>
	 * <li> get materialized view objects </li>
	 * <li> get materialized view log objects </li>
	 * <li> get sequence objects </li>
	 * <li> get ref contraint objects </li>
	 * <li> get function objects </li>
	 * <li> get procedure objects </li>
	 * <li> get triggers objects </li>
	 * </ul>
	 * 
	 * @param schemas
	 *            Object having information of schemas
	 * @throws SQLException
	 *             if SQLError occurs
	 * @throws IOException
	 *             if IO Error occurs
	 */
	public void makeSchemaObjects(Schema[] schemas) throws SQLException, IOException {
		// The subpartition probe below must run before any table export, because setPartition
		// consults hasSubPartition. Types are exported once for all schemas before the per-schema
		// loop.
		MLogger.DEBUG(schemas.toString());
		int schemaCnt = schemas.length;

		//check sub Partition
		hasSubPartition = checkSubPartition();
		
		// types
		exportTypes(schemas);

		// 모든 스키마 정보에 대해 오브젝트 분류 시킨다.
		for (int i = 0; i < schemaCnt; i++) {

			// Each schema is finished in full before the next one starts. Only referential
			// constraints, PSMs and object privileges are gathered after the loop, each in one
			// pass that covers every schema.
			exportFile.trace(Messages.getString("ModeUser6.0") + schemas[i].getName(), true); //$NON-NLS-1$

			// create sequence objects
			exportSequences(schemas[i]);
			// create table objects
			exportTables(schemas[i]);
			// create index objects
			exportNormalIndexes(schemas[i]);
			// create contraint objects
			exportConstraints(schemas[i]);
			// create dblin objects
			exportDBLink(schemas[i]);
			// create synonym objects
			exportSynonyms(schemas[i]);
			// create view objects
			exportViews(schemas[i]);
			// create materialized view log objects
			exportMaterializedViewLogs(schemas[i]);
			// create materialized view objects
			exportMaterializedViews(schemas[i]);
			// create materialized view Index objects
			exportMaterializedViewIndexes(schemas[i]);
			// create library objects
			exportLibraries(schemas[i]);
		}
		// create contraint objects
		exportRefConstraints(schemas);
		// Function, Procedure, package, package body, trigger
		exportPSMs(schemas);
        // grant objects
        exportObjPrivs(schemas);
	}

	/**
	 * Make objects to export by table
	 * 
	 * @param schema
	 *            Object having the owner's information
	 * @throws SQLException
	 *             if SQLError occurs
	 * @throws IOException
	 *             if IO Error occurs
	 */
	protected void exportTables(Schema schema) throws SQLException, IOException {
		// Probed again for each schema before the inherited table export runs. setTableLobColProp
		// reads the result to choose between the getTableLobColProp and
		// getTableLobColpropExceptXMLType query texts.
		hasXMLTypeAsObject = checkXMLTypeAsObject();
		super.exportTables(schema);
	}

	/**
	 * Make objects to export by owner
	 * 
	 * @param schema
	 *            Object having the owner's information
	 * @throws SQLException
	 *             if SQLError occurs
	 * @throws IOException
	 *             if IO Error occurs
	 */
	protected void exportConstraints(Schema schema) throws SQLException, IOException {
		String sql = null;
		PreparedStatement pstmt = null;
		Statement stmt = null;
		String constraintTypeStr;
		ResultSet rs = null;
		String schemaName;
		String constName;
		String objectName;
		Constraint constraint;
		String indexName;
		String indexOwner;
		List constList;
		String iotType;
		boolean ivdDeferrable = false;
		// Nothing is read when constraint export is turned off in the export parameters.
		if (!exportParam.isConstraint()) {
			return;
		}
		
		
		int constType = -1;
		// check whether ALL_CONSTRAINTS has the DEFERRABLE column
		sql = "select count(1) from all_tab_columns where table_name = 'ALL_CONSTRAINTS' and column_name = 'DEFERRABLE'"; //$NON-NLS-1$
		// The probe's result decides whether the deferrable and deferred columns are requested,
		// and whether result columns 12 and 13 are read later.
		stmt = conn.createStatement();
		rs = stmt.executeQuery(sql);
		if (rs.next()) {
			if (rs.getInt(1) > 0) {
				ivdDeferrable = true;
			}
		}
		stmt.close();

		sql = exportQuery.getSqlConstraint();

		if (MLogger.isDebugEnabled()) {
			MLogger.DEBUG("Export query for constraint : " + sql + "\t (owner : " + schema.getParamName() //$NON-NLS-1$ //$NON-NLS-2$
					+ ", schema name : " + schema.getName() + ")"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		// MessageFormat treats a single quote as a quoting character, so every quote in the SQL is
		// doubled first; otherwise quoted literals in the query would lose their quotes and any
		// placeholders inside them would be left unreplaced.
		sql = sql.replaceAll("'", "''"); //$NON-NLS-1$ //$NON-NLS-2$

		// Four placeholders are filled: the extra select columns, the schema-qualified exclusion
		// clause, the plain table exclusion clause, and an empty fourth argument.
		if (ivdDeferrable) {
			sql = MessageFormat.format(sql, //
					", deferrable, deferred ", //$NON-NLS-1$  

					exportParam.getExcludeTableWithSchemaClause("c.owner", "c.table_name"), //$NON-NLS-1$ //$NON-NLS-2$
					exportParam.getExcludeTableClause("c.table_name"), //$NON-NLS-1$
					"");	 //$NON-NLS-1$
		} else {
			sql = MessageFormat.format(sql, //
					"", //$NON-NLS-1$
					exportParam.getExcludeTableWithSchemaClause("c.owner", "c.table_name"), //$NON-NLS-1$ //$NON-NLS-2$
					exportParam.getExcludeTableClause("c.table_name"),
					"");	 //$NON-NLS-1$
		}
		pstmt = conn.prepareStatement(sql);
		// Both bind parameters take the same schema parameter name.
		pstmt.setString(1, schema.getParamName());
		pstmt.setString(2, schema.getParamName());

		rs = pstmt.executeQuery();
		constList = new ArrayList();
		// Result columns used: 1 name, 2 table, 3 type, 4 status, 5 owner, 6 condition, 9 IOT
		// marker, 10 and 11 index owner and name, and 12 and 13 the deferrable settings when
		// probed.
		while (rs.next()) {
			
			schemaName = rs.getString(5);
			constName = rs.getString(1);
			objectName = rs.getString(2);
			iotType = rs.getString(9);
			constraintTypeStr = rs.getString(3);
			// Type codes are CHECK 1, PRIMARY KEY 2, UNIQUE 3 and NOT NULL 5. Any other type,
			// referential ones included, is skipped here; exportRefConstraints handles those with
			// code 4.
			if (constraintTypeStr.equals("CHECK")) {			//$NON-NLS-1$
				constType = 1;
			}
			else if (constraintTypeStr.equals("UNIQUE")){	//$NON-NLS-1$
				constType = 3; 
			}
			else if (constraintTypeStr.equals("PRIMARY KEY")){	//$NON-NLS-1$
				// the primary key of an IOT is not exported separately
				if (iotType != null && iotType.equals("IOT")) {	//$NON-NLS-1$
					continue;
				}
				constType = 2;
			}
			else if (constraintTypeStr.equals("NOT NULL")) {	//$NON-NLS-1$
				
				// When useInlineNotNullConstraint is set, every NOT NULL row is dropped here;
				// otherwise only those on IOT tables are dropped.
				if (useInlineNotNullConstraint) {
					continue;
				}
				else {
					if (iotType != null && iotType.equals("IOT")) {	//$NON-NLS-1$
						continue;
					}
					// not null constraint
					constType = 5;	
				}
				
			}
			else {
				continue;
			}
			
			// The table name passes through applyRemapTable, so the constraint refers to the
			// remapped table. The trailing 1 and 3 are the same for every constraint.
			constraint = new Constraint(constName, schemaName,
					applyRemapTable(objectName), constType,
					1, 3);
			constraint.setIvdOwner(false);
			// Any status other than ENABLED, including DISABLED, yields a disabled constraint.
			if (rs.getString(4).equals("ENABLED")) {	 //$NON-NLS-1$
				constraint.setEnabled(true);
			} else {
				constraint.setEnabled(false);
			}
			constraint.setCondition(rs.getString(6));
			indexOwner = rs.getString(10);
			// A null or empty index owner or index name is left unset rather than stored as a
			// blank.
			if (indexOwner != null && indexOwner.length() != 0) {
				constraint.setIdxOwner(indexOwner);
			}
			indexName = rs.getString(11);
			if (indexName != null && indexName.length() != 0) {
				constraint.setIdxName(indexName);
			}
			if (ivdDeferrable) {
				// Only the exact strings DEFERRABLE and DEFERRED turn these flags on; any other
				// value keeps the constraint defaults.
				if (rs.getString(12).equals("DEFERRABLE")) { //$NON-NLS-1$
					constraint.setIvdDeferrable(true);
					constraint.setDeferrable(true);
				}

				if (rs.getString(13).equals("DEFERRED")) { //$NON-NLS-1$
					constraint.setIvdInitDeferred(true);
					constraint.setInitDeferred(true);
				}
			}
			constraint.setManualFlag(true);
			constList.add(constraint);
		}
		pstmt.close();

		// Column details are attached only when at least one constraint was found. The schema is
		// wrapped in a one-element array because setOwnConstColumn takes a schema list, and -1 is
		// passed as the constraint type.
		if (constList.size() > 0) {
			exportFile.trace(Messages.getString("ModeUser6.5"), true);
			Schema[] schemas = new Schema[1];
			schemas[0] = schema;
			setOwnConstColumn(-1, constList, schemas); // column information
			exportInfo.makeObject(constList, schema.getName());
		}
	}

	/**
	 * Make objects to export by schema owner
	 * 
	 * @param schemas
	 *            Object having the owner's information
	 * @throws SQLException
	 *             if SQLError occurs
	 * @throws IOException
	 *             if IO Error occurs
	 */
	public void exportRefConstraints(Schema[] schemas) throws SQLException, IOException {
		StringBuffer sb;
		PreparedStatement pstmt;
		String sql;
		String constName;
		String objectName;
		Constraint constraint;
		String deleteRule;
		ResultSet rs = null;
		String schemaName;
		Statement stmt = null;
		List constList;
		boolean ivdDeferrable = false;

		// Returns early when constraints are not exported or no schemas are given; the second
		// check also keeps the IN list below from being empty.
		if (!exportParam.isConstraint()) {
			return;
		}
		if (schemas.length == 0) {
			return;
		}

		int constType;
		// Every row from the query below becomes a referential constraint with type code 4.
		constType = 4;

		// check eligibility
		sql = "select count(1) from all_tab_columns where table_name = 'ALL_CONSTRAINTS' and column_name = 'DEFERRABLE'"; //$NON-NLS-1$
		stmt = conn.createStatement();
		rs = stmt.executeQuery(sql);
		if (rs.next()) {
			if (rs.getInt(1) > 0) {
				ivdDeferrable = true;
			}
		}
		stmt.close();
		sb = new StringBuffer(exportQuery.getSqlRefConstraint());
		// Appends one bind placeholder per schema; for example, three schemas give "in (  ?, ?, ?)
		// ", bound in schema order further down.
		sb.append("  where owner in ( ");
		for (int i = 0; i < schemas.length; i++) {
			if (i > 0) {
				sb.append(",");
			}
			sb.append(" ?");
		}
		sb.append(") ");
		sb.append("    and con_type = 'REFERENTIAL' and table_name not like 'DR$%'  and table_name not like 'DR#%' "); // Leave Oracle Text index tables out
		// Rows arrive ordered by owner and constraint name, which sets the order of constList and
		// so the order in which the objects are made at the end.
		sb.append("  order by owner, constraint_name");

		// Only placeholder 0 is filled, with the deferrable and deferred select columns when the
		// probe found them. Quotes are doubled for MessageFormat, as in exportConstraints.
		if (ivdDeferrable) {
			sql = MessageFormat.format(sb.toString().replaceAll("'", "''"), //
					", deferrable, deferred ");	//$NON-NLS-1$
		} else {
			sql = MessageFormat.format(sb.toString().replaceAll("'", "''"), //
					"");	//$NON-NLS-1$
		}

		pstmt = conn.prepareStatement(sql);
		MLogger.DEBUG("Export query for ref constraint : " + sql);

		for (int i = 0; i < schemas.length; i++) {
			MLogger.DEBUG("\t ref constraint owner [" + i + "] : " //$NON-NLS-1$ //$NON-NLS-2$//$NON-NLS-3$
					+ schemas[i].getParamName());
			// JDBC parameters are 1-based, so schema i binds to index i + 1.
			pstmt.setString(i + 1, schemas[i].getParamName());
		}

		rs = pstmt.executeQuery();
		constList = new ArrayList();
		while (rs.next()) {
			schemaName = rs.getString(5);
			constName = rs.getString(1);
			objectName = rs.getString(2);
			constraint = new Constraint(constName, schemaName, applyRemapTable(objectName), constType,
					1, 3);
			constraint.setIvdOwner(false);
			if (rs.getString(4).equals("ENABLED")) {	 //$NON-NLS-1$
				constraint.setEnabled(true);
			} else {
				constraint.setEnabled(false);
			}
			constraint.setCondition(rs.getString(6));

			// Unlike the other constraints, the manual flag comes from result column 7 and is set
			// only for the value Y.
			constraint.setManualFlag(rs.getString(7).equals("Y"));
			deleteRule = rs.getString(8); //$NON-NLS-1$
			// Only CASCADE and SET NULL are recorded; any other delete rule leaves the
			// constraint's delete rule and its flag untouched.
			if (deleteRule.equals("CASCADE") || deleteRule.equals("SET NULL")) { //$NON-NLS-1$
				constraint.setDeleteRule(deleteRule);
				constraint.setIvdDeleteRule(true);
			}
			if (ivdDeferrable) {
				if (rs.getString(9).equals("DEFERRABLE")) {//$NON-NLS-1$
					constraint.setIvdDeferrable(true);
					constraint.setDeferrable(true);
				}

				if (rs.getString(10).equals("DEFERRED")) { //$NON-NLS-1$
					constraint.setIvdInitDeferred(true);
					constraint.setInitDeferred(true);
				}
			}
			constList.add(constraint);
		}
		pstmt.close();

		// Own columns, the referenced constraint and the referenced columns are filled in that
		// order across the whole list, before any object is made.
		if (constList.size() > 0) {
			exportFile.trace(Messages.getString("ModeUser6.4"), true);
			setOwnConstColumn(constType, constList, schemas); // column
			setRefConst(constList, schemas); // referenced constraint
			setRefConstCol(constList, schemas); // referenced column
		}

		// make export object
		for (int i = 0; i < constList.size(); i++) {
			Constraint refConstraint = (Constraint) constList.get(i);
			exportInfo.makeObject(refConstraint, refConstraint.getSchemaName());
		}

	}

	/**
	 * Reports whether ALL_TYPES returns a row for a type named XMLTYPE. Any SQL error is logged
	 * and replaced by a new SQLException with no message, and the statement and result set are
	 * closed in either case.
	 */
	protected boolean checkXMLTypeAsObject() throws SQLException {
		Statement stmt = null;
		ResultSet rs = null;
		try{
			stmt = conn.createStatement();
			rs = stmt.executeQuery("SELECT 1 FROM ALL_TYPES WHERE TYPE_NAME = 'XMLTYPE'");
			if (rs.next()) {
				return true;
			}
			else {
				return false;
			}
		}
		catch (SQLException e) {
			MLogger.ERROR(e);
			throw new SQLException();
		}
		finally {
			if (stmt != null) {
				stmt.close();
			}
			if (rs != null) {
				rs.close();
			}
		}
	}
	
	/**
	 * Returns true when ALL_SUBPART_KEY_COLUMNS yields at least one row, so a connection that sees
	 * no subpartition keys gets false. Errors are logged and rethrown as a new SQLException.
	 */
	protected boolean checkSubPartition() throws SQLException {
		Statement stmt = null;
		ResultSet rs = null;
		try{
			stmt = conn.createStatement();
			rs = stmt.executeQuery("SELECT 1 FROM ALL_SUBPART_KEY_COLUMNS");
			if (rs.next()) {
				return true;
			}
			else {
				return false;
			}
		}
		catch (SQLException e) {
			MLogger.ERROR(e);
			throw new SQLException();
		}
		finally {
			if (stmt != null) {
				stmt.close();
			}
			if (rs != null) {
				rs.close();
			}
		}
	}	
	

	/**
	 * Set the LOB column properties of the tables in a schema
	 * 
	 * @param tables
	 *            list of table object in schema
	 * @param schema
	 *            Object having the owner's information
	 * @throws SQLException
	 *             if SQLError occurs
	 */
	protected void setTableLobColProp(Table[] tables, Schema schema) throws SQLException {
		// Called once per schema with the tables of that schema; the chosen query takes one bind
		// parameter, the schema parameter name.
		StringBuffer sb;
		PreparedStatement pstmt;
		ResultSet rs = null;

		// hasXMLTypeAsObject is set by exportTables, so this method relies on that probe having
		// already run for the schema.
		if (!hasXMLTypeAsObject) {
			sb = new StringBuffer(exportQuery.getTableLobColProp());			
		}
		else {
			sb = new StringBuffer(exportQuery.getTableLobColpropExceptXMLType());
		}
		
		sb.append("  order by a.table_name");
		// The result set is scrollable because the matching loop below calls previous() to give
		// back a row that belongs to a later table.
		pstmt = conn.prepareStatement(sb.toString(), ResultSet.TYPE_SCROLL_INSENSITIVE,
				ResultSet.CONCUR_READ_ONLY);
		pstmt.setString(1, schema.getParamName());
		rs = pstmt.executeQuery();
		String curName, columnName, segmentName, inRow, tsName, deduplication, compression;
		int comp;
		ArrayList lobColProp = new ArrayList();
		Table table = null;
		int tableCnt = tables.length;
		// Merge walk: the tables and the rows must both be ordered by name under String.compareTo.
		// For example, with tables [A, C] and rows A, B, C, row A is collected for A. Row B
		// compares greater, so A's list is stored and B is stepped back. For C, row B compares
		// less and is skipped, then row C is collected.
		for (int i = 0; i < tableCnt; i++) {
			table = tables[i];
			String tableName = table.getName();
			while (rs.next()) {
				// Row columns are 1 table, 2 column, 3 segment, 4 tablespace (remapped), 5 in-row,
				// 6 encryption, 7 compression and 8 deduplication.
				curName = rs.getString(1);
				columnName = rs.getString(2);
				segmentName = rs.getString(3);
				tsName = rs.getString(4);
				tsName = applyRemapTablespace(tsName);
				inRow = rs.getString(5);
				compression = rs.getString(7);
				deduplication = rs.getString(8);

				comp = tableName.compareTo(curName);
				if (comp == 0) {
					// In-row storage is compared with YES ignoring case, while encryption in
					// column 6 must equal YES exactly.
					LobColProp lobProp = new LobColProp(columnName, inRow.equalsIgnoreCase("YES"), //$NON-NLS-1$
							segmentName, tsName, "", compression, deduplication); //$NON-NLS-1$
					lobProp.setEncrypt(rs.getString(6).equals("YES"));
					lobColProp.add(lobProp);
				} else if (comp < 0) {
					if (lobColProp.size() > 0) {
						table.setLobColprop((LobColProp[]) lobColProp.toArray(new LobColProp[0]));
						table.setIvdColProp(true);
						lobColProp.clear();
					}
					// the row belongs to a later table; step back so it is read again
					rs.previous();
					break;
				}
			}

			// Stores the list for a table whose rows run to the end of the result set, where no
			// later row triggers the store above.
			if (lobColProp.size() > 0) {
				table.setLobColprop((LobColProp[]) lobColProp.toArray(new LobColProp[0]));
				table.setIvdColProp(true);
				lobColProp.clear();
			}
		}
		pstmt.close();
	}

	
	
	protected void exportTypes(Schema[] schemas) throws SQLException, IOException {
		MLogger.DEBUG(schemas.toString());
		StringBuffer sb = new StringBuffer();
		PreparedStatement pstmt = null;
		ResultSet rs = null;

		// Builds a quoted, comma-separated owner list with embedded quotes doubled; for example, A
		// and O'B give 'A','O''B'. This list replaces %s in the types query.
		for (int i = 0; i < schemas.length; i++) {
			if (i > 0) {
				sb.append(",");
			}
			sb.append("'");
			sb.append(String.valueOf(schemas[i].getParamName()).replace("'", "''"));
			sb.append("'");
		}

		pstmt = conn.prepareStatement(exportQuery.getSqlTypes().replace("%s", sb.toString()));

		rs = pstmt.executeQuery();

		List typeList = new ArrayList();
		StringBuffer text = new StringBuffer("");
		String bufOwner = null, bufType = null, bufName = null;
		String type, name, owner;
		String sourceFragmentText;

		// Rows must arrive grouped by type, name and owner, and the first row seeds the buffers.
		// An empty result makes no objects and prints no script header.
		if (rs.next()) {
			bufType = rs.getString(1);
			bufName = rs.getString(2);
			bufOwner = rs.getString(3);
			sourceFragmentText = rs.getString(4);
			if (sourceFragmentText != null) {
				text.append(sourceFragmentText);
			}

			while (rs.next()) {
				type = rs.getString(1);
				name = rs.getString(2);
				owner = rs.getString(3);
				// Consecutive rows with the same type, name and owner are concatenated into one
				// source text.
				if (bufType.equals(type) && bufName.equals(name) && bufOwner.equals(owner)) {
					sourceFragmentText = rs.getString(4);
					if (sourceFragmentText != null) {
						text.append(sourceFragmentText);
					}
				} else {
					// A change of key closes the buffered object with the text gathered so far.
					// For example, rows (TYPE,T,S,'a'), (TYPE,T,S,'b') and (TYPE BODY,T,S,'c')
					// give two objects with texts 'ab' and 'c'. Null fragments add nothing.
					PSM psm = new PSM(bufName, bufOwner, text.toString(), bufType, 1);
					typeList.add(psm);
					text = new StringBuffer("");
					sourceFragmentText = rs.getString(4);
					if (sourceFragmentText != null) {
						text.append(sourceFragmentText);
					}
				}
				bufType = type;
				bufName = name;
				bufOwner = owner;
			}

			// The last group is never closed inside the loop, so it is added here.
			PSM psm = new PSM(bufName, bufOwner, text.toString(), bufType, 1);
			typeList.add(psm);

			if (typeList.size() > 0) {
				if (MLogger.isInfoEnabled()) {
					MLogger.INFO(Messages.getString("ModeUser6.3"));
				}
				
				if(exportParam.isScript()) {
					exportFile.printToScript("-- " + Messages.getString("ModeUser6.3") + "\n", true); //$NON-NLS-1$
				}
				
				// Types for all schemas go out in one call with no schema name.
				exportInfo.makeObject(typeList, null);
			}
		}
		pstmt.close();
	}

	
	
	
	
	protected void setTablePartition(Table[] tables, Schema schema) throws SQLException {
		StringBuffer sb = null;
		PreparedStatement pstmt;
		ResultSet rs = null;
		
		// When a check query is supplied, it is run only to see whether it succeeds, and success
		// sets the interval flag. With no check query, the flag keeps its previous value.
		if(exportQuery.getSqlCheckIntervalColumn() != null) {
			Statement stmt = conn.createStatement();
			
			try {
				rs = stmt.executeQuery(exportQuery.getSqlCheckIntervalColumn());
				hasIntervalColumn = true;
			} catch(SQLException e) {
				hasIntervalColumn = false;
			} finally {
				stmt.close();
			}
		}
		
		if(hasIntervalColumn) {
			sb = new StringBuffer(exportQuery.getSqlTablePartitionsWithInterval());
		} else {
			sb = new StringBuffer(exportQuery.getSqlTablePartition());
		}
		
		// This ordering is what lets setPartition walk one scrollable result set across all tables
		// in name order.
		sb.append(" order by a.table_name, b.partition_no ");
		pstmt = conn.prepareStatement(sb.toString(), ResultSet.TYPE_SCROLL_INSENSITIVE,
				ResultSet.CONCUR_READ_ONLY);
		pstmt.setString(1, schema.getParamName());
		rs = pstmt.executeQuery();
		Table table = null;
		int tableCnt = tables.length;
		// Each call to setPartition consumes this table's rows and stops at the first row of a
		// later table, so the tables must be in ascending name order.
		for (int i = 0; i < tableCnt; i++) {
			table = tables[i];
			String tableName = table.getName();
			List partitions = setPartition(tableName, schema, rs);
			if (partitions.size() > 0) {
				table.setPartition((Partition[]) partitions.toArray(new Partition[0]));
				table.setIvdPartition(true);
			}
		}
		pstmt.close();
	}

	
	
	
	
	/**
	 * Uses the same probe, query and ordering as setTablePartition, but matches the rows against
	 * materialized view names instead of table names.
	 */
	protected void setMaterializedViewPartition(MaterializedView[] mviews, Schema schema) throws SQLException {
		StringBuffer sb = null;
		PreparedStatement pstmt;
		ResultSet rs = null;
		
		if(exportQuery.getSqlCheckIntervalColumn() != null) {
			Statement stmt = conn.createStatement();
			
			try {
				rs = stmt.executeQuery(exportQuery.getSqlCheckIntervalColumn());
				hasIntervalColumn = true;
			} catch(SQLException e) {
				hasIntervalColumn = false;
			} finally {
				stmt.close();
			}
		}
		
		if(hasIntervalColumn) {
			sb = new StringBuffer(exportQuery.getSqlTablePartitionsWithInterval());
		} else {
			sb = new StringBuffer(exportQuery.getSqlTablePartition());
		}
		
		sb.append(" order by a.table_name, b.partition_no ");
		pstmt = conn.prepareStatement(sb.toString(), ResultSet.TYPE_SCROLL_INSENSITIVE,
				ResultSet.CONCUR_READ_ONLY);
		pstmt.setString(1, schema.getParamName());
		rs = pstmt.executeQuery();
		MaterializedView mview = null;
		int tableCnt = mviews.length;
		for (int i = 0; i < tableCnt; i++) {
			mview = mviews[i];
			String mviewName = mview.getName();
			List partitions = setPartition(mviewName, schema, rs);
			if (partitions.size() > 0) {
				mview.setPartition((Partition[]) partitions.toArray(new Partition[0]));
				mview.setIvdPartition(true);
			}
		}
		pstmt.close();
	}

	
	
	
	/**
	 * Collects the partitions of one table from a shared, name-ordered scrollable result set,
	 * leaving the cursor before the first row of the next table. Rows whose names sort before
	 * tableName are skipped.
	 */
	protected List setPartition(String tableName, Schema schema, ResultSet rs) throws SQLException {
		List partitions = new ArrayList();
		String curName, partName, highValue, tsName, partitioningType, compression, interval;
		int pctFree, iniTrans;
		int comp;
		while (rs.next()) {
			curName = rs.getString(1);
			partName = rs.getString(2);
			highValue = rs.getString(3);
			tsName = rs.getString(5);
			pctFree = rs.getInt(6);
			iniTrans = rs.getInt(7);
			partitioningType = rs.getString(8);
			
			
			// Column 9 is read and its value discarded. The interval flag shifts compression from
			// column 10 to column 11.
			rs.getString(9);
			if(hasIntervalColumn) {
				interval = rs.getString(10);
				compression = rs.getString(11);
			} else {
				interval = null;
				compression = rs.getString(10);
			}
			comp = tableName.compareTo(curName);
			if (comp == 0) {
				// Partition key columns are queried for every matching row, and subpartitions are
				// queried once per partition when the subpartition probe was positive.
				List colList = getTablePartColumn(tableName, schema.getParamName());
				// INITRANS and PCTFREE are passed as decimal strings; for example, 10 becomes
				// "10".
				Partition partition = new Partition((String[]) colList.toArray(new String[0]),
						partitioningType, partName, highValue, ""
								+ iniTrans, "" + pctFree, applyRemapTablespace(tsName), compression, interval);
				if (hasSubPartition) {
					partition.setSubPartition(setTableSubPartition(schema.getParamName(), tableName, partName));
				}
				partitions.add(partition);
			} else if (comp < 0) {
				// the row belongs to a later table; step back so it is read again
				rs.previous();
				break;
			}
		}
		// An empty list means no rows were found for the table, and the callers then leave it
		// unchanged.
		return partitions;
	}
	

	protected void exportPSMs(Schema[] schemas) throws SQLException, IOException {
		MLogger.DEBUG(schemas.toString());
		StringBuffer sb = new StringBuffer();
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		// Builds and escapes the owner list the same way as exportTypes, then substitutes it for
		// %s.
		for (int i = 0; i < schemas.length; i++) {
			if (i > 0) {
				sb.append(",");
			}
			sb.append("'");
			sb.append(String.valueOf(schemas[i].getParamName()).replace("'", "''"));
			sb.append("'");
		}
		pstmt = conn.prepareStatement(exportQuery.getSqlPSM01().replace("%s", sb.toString()));
		rs = pstmt.executeQuery();
		List funList = new ArrayList();
		StringBuffer text = new StringBuffer("");

		String bufType = null, bufName = null, bufOwner = null, bufStatus = null;
		String type, name, owner, status;
		// Grouping works as in exportTypes, except that isSamePSMFunction decides whether two rows
		// belong together, and column 6 carries a status.
		if (rs.next()) {
			bufType = rs.getString(1);
			bufName = rs.getString(2);
			bufOwner = rs.getString(3);
			String sourceFragmentText = rs.getString(4);
			bufStatus = rs.getString(6);
			if (sourceFragmentText != null) {
				text.append(sourceFragmentText);
			}

			while (rs.next()) {
				type = rs.getString(1);
				name = rs.getString(2);
				owner = rs.getString(3);
				status = rs.getString(6);

				if (isSamePSMFunction(bufType, bufName, bufOwner, type, name, owner)) {
					sourceFragmentText = rs.getString(4);
					if (sourceFragmentText != null) {
						text.append(sourceFragmentText);
					}
				} else {
					PSM func = new PSM(bufName, bufOwner, text.toString(), bufType, 1);
					func.setWrappingFlag(false);
					func.setIvdOwner(false);
					func.setRemoveSchema(true);

					// Status is attached only to triggers. It is the value from the group's last
					// row, because bufStatus is overwritten on each row.
					if (bufType.equalsIgnoreCase("TRIGGER")) {
						func.setStatus(bufStatus);
					}

					funList.add(func);
					text = new StringBuffer("");
					sourceFragmentText = rs.getString(4);
					if (sourceFragmentText != null) {
						text.append(sourceFragmentText);
					}
				}
				bufType = type;
				bufName = name;
				bufOwner = owner;
				bufStatus = status;
			}

			PSM func = new PSM(bufName, bufOwner, text.toString(), bufType, 1);
			func.setWrappingFlag(false);
			func.setIvdOwner(false);
			func.setRemoveSchema(true);

			if (bufType.equalsIgnoreCase("TRIGGER")) {
				func.setStatus(bufStatus);
			}

			funList.add(func);

			if (funList.size() > 0) {
				if (MLogger.isInfoEnabled()) {
					MLogger.INFO(Messages.getString("ModeUser6.2"));
				}
				
				if(exportParam.isScript()) {
					exportFile.printToScript("-- " + Messages.getString("ModeUser6.2"), true); //$NON-NLS-1$
				}

				// The PSMs of all schemas are made in one call with no schema name, each with
				// setRemoveSchema(true).
				exportInfo.makeObject(funList, null);
			}
		}
		pstmt.close();
	}

	
	
	
	protected void exportNormalIndexes(Schema schema) throws SQLException, IOException {
		StringBuffer sb = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		List list;

		// Does nothing when index export is off. When constraint export is off, the
		// getSqlIndexesExceptByConstraint query is used instead.
		if (!exportParam.isIndex()) {
			return;
		}
		sb = new StringBuffer();
		if (exportParam.isConstraint()) {
			sb.append(exportQuery.getSqlIndexes());
		} else {
			sb.append(exportQuery.getSqlIndexesExceptByConstraint());
		}
		sb.append(" order by a.index_name ");		
		pstmt = conn.prepareStatement(sb.toString());
		pstmt.setString(1, schema.getParamName());
		// Both bind parameters take the schema parameter name.
		pstmt.setString(2, schema.getParamName());

		rs = pstmt.executeQuery();
		list = new ArrayList();
		
		String indexName, indexTypeString, indexUniqueString;
		String tableName, tableSchema;
		String defaultTsName;
		String indexSchema;
		while (rs.next()) {
			indexName = rs.getString(3);
			tableName = rs.getString(1);
			
			tableSchema = rs.getString(8);
			
			defaultTsName = rs.getString(6);
			
			indexSchema = rs.getString(9);
			// without a tablespace name, fall back to column 12
			if (defaultTsName.equals("\"\"")) { //$NON-NLS-1$
				defaultTsName = rs.getString(12);
			}

			Index index = new Index(indexSchema, indexName, tableSchema, applyRemapTable(tableName),
					1);
			index.setIvdTableOwner(true);
			index.setIvdOwner(false);

			index.setTsName(applyRemapTablespace(defaultTsName));
			index.setIvdTablespace(true);

			indexUniqueString = rs.getString(2);
			indexTypeString = rs.getString(11); 
			
			// Type codes are set in sequence, so the type string overrides UNIQUE: a unique index
			// whose type ends in BITMAP ends up as 4, not 2. R-TREE gives 5 and XML gives 6.
			if (indexUniqueString.equals("UNIQUE")) { //$NON-NLS-1$
				index.setIndexType(2);
	        }
			
			if(indexTypeString.toUpperCase().startsWith("R-TREE")){ //$NON-NLS-1$
				index.setIndexType(5);
			}else if(indexTypeString.toUpperCase().startsWith("XML")){ //$NON-NLS-1$
				index.setIndexType(6);
			}else if (indexTypeString.toUpperCase().endsWith("BITMAP")) { //$NON-NLS-1$
				index.setIndexType(4);
			}
			
			 index.setIvdIndexType(true);

			// A /REV suffix, matched ignoring case, marks a reverse-key index.
			if (indexTypeString.toUpperCase().endsWith("/REV")) { //$NON-NLS-1$
				index.setIsReverse(true);
				index.setIvdReverse(true);
			}

			index.setIvdParallel(true);
			// INDEX_PARALLEL_CNT is parsed for every index row and must be an integer, or
			// NumberFormatException propagates. A value of -1 turns parallel off; any other value,
			// such as 4, becomes the parallel degree.
			int indexParallelCnt = Integer.parseInt(exportParam.getValue("INDEX_PARALLEL_CNT"));
			if(-1 == indexParallelCnt) {
				index.setIsParallel(false);
			} else {
				index.setIsParallel(true);
				index.setParalValue(indexParallelCnt);
			}

			// INDEX_NOLOGGING set to Y forces NOLOGGING. Otherwise only a LOGGING value in column
			// 7 sets logging, and any other value leaves the index default.
			if (exportParam.getValue("INDEX_NOLOGGING").equalsIgnoreCase("Y")) { //$NON-NLS-1$ //$NON-NLS-2$
				index.setIsLogging(false);
			} else if (rs.getString(7).equals("LOGGING")) { //$NON-NLS-1$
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

			// For a partitioned index, locality must be LOCAL (1) or GLOBAL (2), or the export
			// stops with UnsupportedOperationException. The partition type maps HASH to 3, RANGE
			// to 1, LIST to 2 and anything else to 4.
			if (rs.getString(10).equals("YES")) { //$NON-NLS-1$
				index.setIvdPartitioned(true);
				
				String localityStr = rs.getString(13);
				int locality = 0;
				if("LOCAL".equals(localityStr)){ //$NON-NLS-1$
					locality = 1;
				}else if("GLOBAL".equals(localityStr)){ //$NON-NLS-1$
					locality = 2;
				}else{
					throw new UnsupportedOperationException("Unsupported Locality : "+localityStr); //$NON-NLS-1$
				}
				
				String partitionTypeStr = rs.getString(14);
				int partitionType = -1;
				if("HASH".equals(partitionTypeStr)){ //$NON-NLS-1$
					partitionType = 3;
				}else if("RANGE".equals(partitionTypeStr)){ //$NON-NLS-1$
					partitionType = 1;					
				}else if("LIST".equals(partitionTypeStr)){ //$NON-NLS-1$
					partitionType = 2;					
				}else{
					partitionType = 4;										
				}
				
				IndexPartition indexPartition = new IndexPartition(locality, partitionType);
				indexPartition.setRemoveDoubleQuotation(index.isRemoveDoubleQuotation());
				index.setIndexPartition(indexPartition);
			}
			list.add(index);
		}
		// Columns and partitions are attached only when the schema has at least one index, and
		// before makeObject, so the made objects carry them.
		pstmt.close();
		Index[] indexes = (Index[]) list.toArray(new Index[0]);
		if (indexes.length > 0) {
			exportFile.trace(Messages.getString("ModeUser6.1"), true);
			setIndexColumn(indexes, schema);
			setIndexPartition(indexes, schema);
			exportInfo.makeObject(list, schema.getName());
		}
	}
	

	
	
	protected void setIndexColumn(Index[] indexes, Schema schema) throws SQLException {
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		Index index;
		int indexCnt = indexes.length;
		String desc;
		String colName;
		String expression;
		List list;
		String indexName;
		// Runs one column query per index, binding the schema and index names with every double
		// quote removed.
		for (int i = 0; i < indexCnt; i++) {
			index = indexes[i];
			indexName = index.getName();
			list = new ArrayList();
			
			pstmt = conn.prepareStatement(exportQuery.getSqlIndColUser());
			pstmt.setString(1, index.getSchemaName().replaceAll("\"", ""));
			pstmt.setString(2, indexName.replaceAll("\"", ""));
			rs = pstmt.executeQuery();
			while (rs.next()) {
				colName = rs.getString(1);
				desc = rs.getString(2);
				expression = rs.getString(3);
				
				// function-based index columns are exported as their expression
				if(null != expression && expression.length() > 0) {
					list.add(expression);
				} else {
					// A plain column becomes its name plus its sort order; for example, SAL and
					// DESC give "SAL DESC".
					list.add(colName + " " + desc);
				}
			}
			pstmt.close();

			// The list keeps the query's row order, which becomes the index column order.
			index.setColList(list);
			index.setIvdColList(true);
		}
	}
}
