/*
 * Exports table metadata (LOB columns, partitions, constraints, foreign keys and indexes) by
 * querying dictionary views such as ALL_TYPES, ALL_CONSTRAINTS and ALL_TAB_COLUMNS over the shared
 * connection. Table lookup first probes whether XMLTYPE exists as an object type and stores the
 * answer in the inherited hasXMLTypeAsObject field, which setTableLobColProp later reads to pick
 * its query. Each export method takes a SQL text from exportQuery, binds schema and table names,
 * and turns the result rows into Partition, Constraint or Index objects. Those objects are
 * attached to the Table or handed to exportInfo.makeObject. Index export fills in the columns and
 * partitions through setIndexColumn and setIndexPartition only after its own statement is closed.
 */
package com.m.expimp.exporter.v6;

import com.m.expimp.common.ConnManager;
import com.m.expimp.common.Entity;
import com.m.expimp.exporter.AbstractExportInfo;
import com.m.expimp.exporter.AbstractExportQuery;
import com.m.expimp.exporter.v5sp1.ModeTable5SP1;
import com.m.msl.logger.MLogger;
import com.m.toolcom.IndexPartition;
import com.m.toolcom.LobColProp;
import com.m.toolcom.Partition;
import com.m.toolcom.PhysAttr;
import com.m.toolcom.dbobject.Constraint;
import com.m.toolcom.dbobject.Index;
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
 * Overrides the parent table exporter, keeping its construction and delegating whatever is not
 * overridden here.
 */
public class ModeTable6 extends ModeTable5SP1 {


	public ModeTable6(final AbstractExportInfo exportInfo, final ConnManager exportConn, final AbstractExportQuery exportQuery) {
		super(exportInfo, exportConn, exportQuery);
	}


	/**
	 * The XMLTYPE flag is refreshed on every lookup, before the parent builds the table, so later
	 * LOB-column queries use the value for the current connection.
	 */
	protected Table getTableFromName(final String schemaName, final String tableName) throws SQLException, IOException, Exception {

		hasXMLTypeAsObject = checkXMLTypeAsObject();

		return super.getTableFromName(schemaName, tableName);
	}


	/**
	 * XMLTYPE이 ALL_TYPES에 object로 존재하는지 확인
	 */
	protected boolean checkXMLTypeAsObject() throws SQLException {

		Statement stmt = null;
		ResultSet rs = null;

		try {
			stmt = conn.createStatement();
			rs = stmt.executeQuery("SELECT 1 FROM ALL_TYPES WHERE TYPE_NAME = 'XMLTYPE'");

			// Any returned row means XMLTYPE is listed; an empty result yields false.
			if ( rs.next() ) {
				return true;
			} else {
				return false;
			}
		} catch ( SQLException sqle ) {
			MLogger.ERROR(sqle);
			// The original exception is only written to the log; the thrown exception carries no
			// message or cause.
			throw new SQLException();
		} finally {
			// Closing the statement also closes its result set under JDBC, so the later rs.close()
			// acts on an already closed set.
			if ( stmt != null ) {
				stmt.close();
			}

			if ( rs != null ) {
				rs.close();
			}
		}
	}


	protected void setTableLobColProp(final Table table, final String tableOwner) throws SQLException {
		StringBuffer sb = null;

		// xmltype이 object로 만들어지는 경우 xmltype 컬럼 제외
		if ( !hasXMLTypeAsObject ) {
			sb = new StringBuffer(exportQuery.getTableLobColProp());
		} else {
			// With XMLTYPE as an object type, the query variant that leaves out XMLTYPE columns is
			// used.
			sb = new StringBuffer(exportQuery.getTableLobColpropExceptXMLType());
		}

		// The base query must end in a WHERE clause whose only placeholder is the owner, because
		// the owner binds as parameter 1 and the table as parameter 2.
		sb.append(" and a.table_name = ? ");

		PreparedStatement pstmt = conn.prepareStatement(sb.toString(), ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
		// Double quotes are stripped, so an owner given as "SCOTT" with quotes binds as SCOTT.
		pstmt.setString(1, tableOwner.replace("\"", ""));
		pstmt.setString(2, table.getParamName());

		ResultSet rs = pstmt.executeQuery();

		List lobColProp = new ArrayList();
		String tName, cName, segName, tsName, inRow, compression, deduplication;

		while ( rs.next() ) {
			tName = rs.getString(1);
			cName = rs.getString(2);
			segName = rs.getString(3);
			tsName = rs.getString(4);
			inRow = rs.getString(5);
			// Column 6 is not read.
			compression = rs.getString(7);
			deduplication = rs.getString(8);

			// Reading stops at the first row whose table name differs from table.getName(), so
			// only the leading run of matching rows is kept.
			if ( !tName.equals(table.getName()) ) {
				break;
			}

			// The in-row flag is true for "YES" in any letter case; any other value gives false.
			lobColProp.add(new LobColProp(cName, inRow.equalsIgnoreCase("YES"), segName, tsName, "", compression, deduplication));
		}

		// With no rows, the table's LOB properties and their flag are left unchanged.
		if ( lobColProp.size() > 0 ) {
			table.setLobColprop((LobColProp[]) lobColProp.toArray(new LobColProp[0]));
			table.setIvdColProp(true);

			lobColProp.clear();
		}

		pstmt.close();
	}


	/**
	 * TABLE PARTITION
	 */
	protected void setTablePartition(final Table tab) throws SQLException {

		boolean hasIntervalColumn = false;

		String sql = null;
		ResultSet rs = null;

		// The interval check query is run only to test whether it succeeds. Any SQLException means
		// the interval column is absent, and its result is never read.
		if ( exportQuery.getSqlCheckIntervalColumn() != null ) {

			Statement stmt = conn.createStatement();

			try {
				rs = stmt.executeQuery(exportQuery.getSqlCheckIntervalColumn());
				hasIntervalColumn = true;
			} catch ( SQLException e ) {
				hasIntervalColumn = false;
			} finally {
				stmt.close();
			}
		}

		if ( hasIntervalColumn ) {
			// The interval variant returns interval in column 9 and compression in column 10; the
			// plain variant returns compression in column 9.
			sql = exportQuery.getSqlTablePartitionTableWithInterval();
		} else {
			sql = exportQuery.getSqlTablePartitionTable();
		}

		PreparedStatement ps = conn.prepareStatement(sql);
		ps.setString(1, tab.getParamSchema());
		ps.setString(2, tab.getParamName());

		rs = ps.executeQuery();
		List partitions = new ArrayList();

		int initrans, pctfree;
		String tName = tab.getName();
		String name, partName, highValue, tsName, partitioningType, interval, compression;

		// Rows are compared with the table name. An equal name adds a partition; a name that sorts
		// after it ends the loop; a name that sorts before it is skipped. For example, with table
		// EMP, a DEPT row is skipped and a ZONE row stops reading.
		while ( rs.next() ) {
			name = rs.getString(1);
			partName = rs.getString(2);
			highValue = rs.getString(3);
			tsName = rs.getString(5);
			pctfree = rs.getInt(6);
			initrans = rs.getInt(7);
			partitioningType = rs.getString(8);

			interval = null;
			compression = null;

			if ( hasIntervalColumn ) {
				interval = rs.getString(9);
				compression = rs.getString(10);
			} else {
				compression = rs.getString(9);
			}

			int comp = tName.compareTo(name);

			if ( comp == 0 ) {
				// The partition key columns are looked up again for every matching row.
				List colList = getTablePartColumn(tab);

				// initrans and pctfree become strings, and the tablespace is remapped before the
				// partition is built.
				Partition part = new Partition( (String[]) colList.toArray(new String[0]), partitioningType, partName, highValue, initrans + "", pctfree + "",
									applyRemapTablespace(tsName), compression, interval);

				// Subpartitions are fetched separately for each partition name.
				part.setSubPartition(setTableSubPartition(tab.getParamSchema(), tab.getParamName(), partName));

				partitions.add(part);

			} else if ( comp < 0 ) {
				rs.previous();
				break;
			}
		}

		if ( partitions.size() > 0 ) {
			tab.setPartition((Partition[]) partitions.toArray(new Partition[0]));
			tab.setIvdPartition(true);
		}

		ps.close();
	}


	/**
	 * CONSTRAINT
	 */
	protected void exportTableConsts(final Table table) throws SQLException, IOException {
		MLogger.DEBUG("table name : " + table.getName());

		// When constraint export is disabled, the method returns before running any query.
		if ( !exportParam.isConstraint() ) { return; }

		boolean ivdDeferrable = false;

		ResultSet rs = null;
		// This probe checks whether ALL_CONSTRAINTS has a DEFERRABLE column; only then are result
		// columns 12 and 13 requested and read.
		String sql = "select count(1) from all_tab_columns where table_name = 'ALL_CONSTRAINTS' and column_name = 'DEFERRABLE'";
		Statement stmt = conn.createStatement();
		rs = stmt.executeQuery(sql);

		if ( rs.next() && rs.getInt(1) > 0 ) {
			ivdDeferrable = true;
		}

		stmt.close();

		List tableNameList = new ArrayList();
		tableNameList.add(table.getParamName());
		String tableNameCondition = getTableNameCondition(tableNameList);
		String sqlTableCondition = MessageFormat.format(exportQuery.getSqlConstraintCondition(), new Object[] { tableNameCondition });

		sql = exportQuery.getSqlConstraint();
		// Single quotes are doubled because MessageFormat treats a quote as an escape. For
		// example, "type = 'C'" becomes "type = ''C''" and formats back to "type = 'C'". The
		// inserted arguments are not parsed, so their quotes stay as written.
		sql = sql.replaceAll("'", "''");

		if ( ivdDeferrable ) {
			// Slot 0 adds the deferrable columns, slots 1 and 2 are the exclusion clauses, and
			// slot 3 limits the query to this table.
			sql = MessageFormat.format(sql, new Object[] { ", deferrable, deferred ", exportParam.getExcludeTableWithSchemaClause("c.owner", "c.table_name"), exportParam.getExcludeTableClause("c.table_name"), sqlTableCondition });
		} else {
			sql = MessageFormat.format(sql, new Object[] { "", exportParam.getExcludeTableWithSchemaClause("c.owner", "c.table_name"), exportParam.getExcludeTableClause("c.table_name"), sqlTableCondition });
		}

		PreparedStatement pstmt = conn.prepareStatement(sql);
		// The query takes the schema name twice, as parameters 1 and 2.
		pstmt.setString(1, table.getParamSchema());
		pstmt.setString(2, table.getParamSchema());

		rs = pstmt.executeQuery();

		String name = null, obj = null, type = null;
		int consttype = -1;

		// The trace message is written once, and only when at least one constraint row exists.
		if ( rs.next() ) {
			exportFile.trace(Messages.getString("ModeTable6.2"), true);

			do {
				String owner = rs.getString(5);
				name = rs.getString(1);
				obj = rs.getString(2);
				type = rs.getString(3);

				// Type mapping: CHECK is 1, PRIMARY KEY is 2, UNIQUE is 3 and NOT NULL is 5. Every
				// other type, including foreign keys, is skipped because those are handled by
				// exportTableRefConsts.
				if ( type.equals("CHECK") ) {
					consttype = 1;
				} else if ( type.equals("PRIMARY KEY") ) {
					if ( table.isIvdIotType() ) {
						// Inside do-while, continue jumps to the rs.next() condition, so the row
						// is skipped and the loop goes on.
						continue;
					}

					consttype = 2;
				} else if ( type.equals("UNIQUE") ) {
					consttype = 3;
				} else if ( type.equals("NOT NULL") ) {
					// A NOT NULL constraint is left out when not-null is written inline with the
					// column, or when the table is index-organized.
					if ( useInlineNotNullConstraint || table.isIvdIotType() ) {
						continue;
					}

					consttype = 5;
				} else {
					continue;
				}

				Constraint constraint = new Constraint(name, owner, applyRemapTable(obj), consttype, 1, 3);
				constraint.setIvdOwner(false);

				// Only the exact value "ENABLED" enables the constraint; any other status disables
				// it.
				if ( rs.getString(4).equals("ENABLED") ) {
					constraint.setEnabled(true);
				} else {
					constraint.setEnabled(false);
				}

				constraint.setCondition(rs.getString(6));
				constraint.setManualFlag(rs.getString(7).equals("Y"));

				String idxOwner = rs.getString(10);

				// Index owner and name are set only when non-empty, so null or "" keeps the
				// constraint's defaults.
				if ( ( idxOwner != null ) && ( idxOwner.length() != 0 ) ) {
					constraint.setIdxOwner(idxOwner);
				}

				String idxName = rs.getString(11);

				if ( ( idxName != null ) && ( idxName.length() != 0 ) ) {
					constraint.setIdxName(idxName);
				}

				if ( ivdDeferrable ) {
					// These columns exist only when the DEFERRABLE probe succeeded; reading them
					// otherwise would go past the selected columns.
					if ( rs.getString(12).equals("DEFERRABLE") ) {
						constraint.setIvdDeferrable(true);
						constraint.setDeferrable(true);
					}

					if ( rs.getString(13).equals("DEFERRED") ) {
						constraint.setIvdInitDeferred(true);
						constraint.setInitDeferred(true);
					}
				}

				setConstColumn(constraint);

				// table foreign key
				if ( consttype == 4 ) {
					setRefConst(constraint);
				}

				exportInfo.makeObject(constraint, constraint.getSchemaName());
			} while ( rs.next() );

		}

		pstmt.close();
	}


	/**
	 * TABLE REF CONSTRAINT
	 */
	protected void exportTableRefConsts(final Entity[] tables) throws SQLException, IOException {
		// When constraint export is disabled, foreign keys are not exported either.
		if ( !exportParam.isConstraint() ) { return; }

		boolean ivdDeferrable = false;
		ResultSet rs = null;
		String sql = "select count(1) from all_tab_columns where table_name = 'ALL_CONSTRAINTS' and column_name = 'DEFERRABLE'";
		Statement stmt = conn.createStatement();
		rs = stmt.executeQuery(sql);

		if ( rs.next() && rs.getInt(1) > 0 ) {
			ivdDeferrable = true;
		}

		stmt.close();

		StringBuffer sb = new StringBuffer(exportQuery.getSqlRefConstraint());
		// Tables whose names begin with DR$ or DR# are excluded.
		sb.append(" where con_type = 'REFERENTIAL' and table_name not like 'DR$%'  and table_name not like 'DR#%' ");
		sb.append("   and owner||'.'||table_name in (");

		// One placeholder is added per table, so three tables give "in ( ?, ?, ?)".
		for ( int j = 0; j < tables.length; j++ ) {
			if ( j > 0 ) {
				sb.append(",");
			}

			sb.append(" ?");
		}

		sb.append(")");
		sb.append(" order by constraint_name ");

		if ( ivdDeferrable ) {
			// Quotes are doubled as in exportTableConsts; the only format slot adds or omits the
			// deferrable columns.
			sql = MessageFormat.format(sb.toString().replaceAll("'", "''"), new Object[] { ", deferrable, deferred " });
		} else {
			sql = MessageFormat.format(sb.toString().replaceAll("'", "''"), new Object[] { "" });
		}

		PreparedStatement pstmt = conn.prepareStatement(sql);

		for ( int i = 0; i < tables.length; i++ ) {
			// Each parameter is "SCHEMA.TABLE" so that it matches owner||'.'||table_name in the
			// query.
			pstmt.setString(i + 1, tables[i].getParamSchemaName() + "." + tables[i].getParamTableName());
		}

		rs = pstmt.executeQuery();

		String name = null, obj = null;

		if ( rs.next() ) {
			exportFile.trace(Messages.getString("ModeTable6.3"), true);

			do {
				String owner = rs.getString(5);
				name = rs.getString(1);
				obj = rs.getString(2);

				// Type 4 marks a referential constraint.
				Constraint c = new Constraint(name, owner, applyRemapTable(obj), 4, 1, 3);
				c.setIvdOwner(false);

				if ( rs.getString(4).equals("ENABLED") ) {
					c.setEnabled(true);
				} else {
					c.setEnabled(false);
				}

				c.setCondition(rs.getString(6));
				c.setManualFlag(rs.getString(7).equals("Y"));

				String deleteRule = rs.getString(8);

				// Only CASCADE and SET NULL are recorded; any other delete rule leaves the
				// constraint's default.
				if ( deleteRule.equals("CASCADE") || deleteRule.equals("SET NULL") ) {
					c.setDeleteRule(deleteRule);
					c.setIvdDeleteRule(true);
				}

				if ( ivdDeferrable ) {
					// In this query the deferrable flags are columns 9 and 10, not 12 and 13 as in
					// the constraint query.
					if ( rs.getString(9).equals("DEFERRABLE") ) {
						c.setIvdDeferrable(true);
						c.setDeferrable(true);
					}

					if ( rs.getString(10).equals("DEFERRED") ) {
						c.setIvdInitDeferred(true);
						c.setInitDeferred(true);
					}
				}

				setConstColumn(c);
				// setRefConst fills in the referenced side of the foreign key after its own
				// columns are set.
				setRefConst(c);

				exportInfo.makeObject(c, c.getSchemaName());
			} while ( rs.next() );

		}

		pstmt.close();
	}


	protected void exportTableIndex(final Table tab, final Schema schema) throws SQLException, IOException {
		if ( !exportParam.isIndex() ) { return; }

		StringBuffer sb = new StringBuffer();

		// When constraints are not exported, the query variant that leaves out constraint-backed
		// indexes is used.
		if ( exportParam.isConstraint() ) {
			sb.append(exportQuery.getSqlIndexes());
		} else {
			sb.append(exportQuery.getSqlIndexesExceptByConstraint());
		}

		// Three parameters are bound: the schema twice, then the table name.
		sb.append("   and a.table_name = ?  order by a.index_name ");

		PreparedStatement pstmt = conn.prepareStatement(sb.toString());
		pstmt.setString(1, tab.getParamSchema());
		pstmt.setString(2, tab.getParamSchema());
		pstmt.setString(3, tab.getParamName());
		ResultSet rs = pstmt.executeQuery();
		String indexTableOwner = tab.getSchemaName();
		String indexTableName = tab.getName();

		List list = new ArrayList();

		while ( rs.next() ) {
			String indexName = rs.getString(3);
			String indexOwner = rs.getString(9);
			Index idx = new Index(indexOwner, indexName, indexTableOwner, applyRemapTable(indexTableName), 1);

			idx.setIvdTableOwner(false);
			idx.setIvdOwner(false);

			idx.setTsName(applyRemapTablespace(rs.getString(6)));
			idx.setIvdTablespace(true);

			String uniqueString = rs.getString(2);
			String indexTypeString = rs.getString(11);

			// UNIQUE sets type 2, but the checks that follow may overwrite it. For example, a
			// unique BITMAP index ends as 4.
			if ( uniqueString.equals("UNIQUE") ) {
				idx.setIndexType(2);
			}

			if ( indexTypeString.startsWith("R-TREE") ) {
				idx.setIndexType(5);
			} else if ( indexTypeString.startsWith("XML") ) {
				idx.setIndexType(6);
			} else if ( indexTypeString.endsWith("BITMAP") ) {
				idx.setIndexType(4);
			}

			idx.setIvdIndexType(true);

			// A "/REV" suffix in any letter case marks a reverse-key index.
			if ( indexTypeString.toUpperCase().endsWith("/REV") ) {
				idx.setIsReverse(true);
				idx.setIvdReverse(true);
			}

			idx.setIvdParallel(true);

			// The setting is parsed again for each index. A value of -1 disables parallel, and any
			// other number, such as 4, becomes the degree. A non-numeric value throws
			// NumberFormatException.
			int indexParallelCnt = Integer.parseInt(exportParam.getValue("INDEX_PARALLEL_CNT"));

			if ( -1 == indexParallelCnt ) {
				idx.setIsParallel(false);
			} else {
				idx.setIsParallel(true);
				idx.setParalValue(indexParallelCnt);
			}

			// INDEX_NOLOGGING=Y forces NOLOGGING. Otherwise logging is set only when column 7 is
			// "LOGGING", and any other value leaves the index default.
			if ( exportParam.getValue("INDEX_NOLOGGING").equalsIgnoreCase("Y") ) {
				idx.setIsLogging(false);
			} else {
				if ( rs.getString(7).equals("LOGGING") ) {
					idx.setIsLogging(true);
				}
			}

			idx.setIvdLogging(true);

			PhysAttr physAttr = new PhysAttr(1);
			physAttr.setPctFree(rs.getInt(4));
			physAttr.setIvdPctFree(true);

			physAttr.setIniTrans(rs.getInt(5));
			physAttr.setIvdIniTrans(true);

			idx.setPhysAttr(physAttr);
			idx.setIvdPhysAttr(true);

			if ( rs.getString(10).equals("YES") ) {
				idx.setIvdPartitioned(true);

				int locality;
				String localityStr = rs.getString(13);

				// LOCAL maps to 1 and GLOBAL to 2; any other locality aborts the whole index
				// export with an exception.
				if ( "LOCAL".equals(localityStr) ) {
					locality = 1;
				} else if ( "GLOBAL".equals(localityStr) ) {
					locality = 2;
				} else {
					throw new UnsupportedOperationException("Unsupported Locality : " + localityStr);
				}

				int partitionType;
				String partitionTypeStr = rs.getString(14);

				// HASH maps to 3, RANGE to 1 and LIST to 2; every other partition type maps to 4.
				if ( "HASH".equals(partitionTypeStr) ) {
					partitionType = 3;
				} else if ( "RANGE".equals(partitionTypeStr) ) {
					partitionType = 1;
				} else if ( "LIST".equals(partitionTypeStr) ) {
					partitionType = 2;
				} else {
					partitionType = 4;
				}

				IndexPartition indexPartition = new IndexPartition(locality, partitionType);
				indexPartition.setRemoveDoubleQuotation(idx.isRemoveDoubleQuotation());

				idx.setIndexPartition(indexPartition);
			}

			list.add(idx);
		}

		// The index statement is closed before the per-index column and partition queries run.
		pstmt.close();

		if ( list.size() > 0 ) {
			Index[] idxArr = (Index[]) list.toArray(new Index[0]);

			List tableNameList = new ArrayList();
			tableNameList.add(tab.getParamName());

			String tableNameCondition = getTableNameCondition(tableNameList);
			// The table-name condition is wrapped in the index-partition condition template before
			// it is passed to setIndexPartition.
			tableNameCondition = MessageFormat.format(exportQuery.getSqlNormalIndexPartitionsCondition(), new Object[] { tableNameCondition });

			// Columns are attached before partitions, so each index is complete when makeObject
			// receives the whole list.
			setIndexColumn(idxArr, schema);
			setIndexPartition(idxArr, schema, tableNameCondition);

			// The trace message is suppressed in statistics mode.
			if ( !exportFile.isStatistics() ) {
				exportFile.trace(Messages.getString("ModeTable6.1"), true);
			}

			exportInfo.makeObject(list, tab.getSchemaName());
		}
	}


	protected void setIndexColumn(final Index[] indexes, final Schema schema) throws SQLException {

		PreparedStatement pstmt = null;
		ResultSet rs = null;
		int size = indexes.length;

		for ( int i = 0; i < size; i++ ) {
			Index idx = indexes[i];
			String idxName = idx.getName();
			List list = new ArrayList();
			// A separate statement is prepared, run and closed for each index.
			pstmt = conn.prepareStatement(exportQuery.getSqlIndColUser());
			// Quotes are stripped from owner and index name, as in the LOB column query.
			pstmt.setString(1, idx.getSchemaName().replaceAll("\"", ""));
			pstmt.setString(2, idxName.replaceAll("\"", ""));
			rs = pstmt.executeQuery();

			while ( rs.next() ) {
				String colName = rs.getString(1);
				String desc = rs.getString(2);
				String expression = rs.getString(3);

				// 함수 기반 인덱스는 컬럼 대신 표현식을 사용
				if ( null != expression && expression.length() > 0 ) {
					// A non-empty expression replaces the column. Otherwise the entry is the name
					// plus its order, such as "SAL DESC".
					list.add(expression);
				} else {
					list.add(colName + " " + desc);
				}
			}

			pstmt.close();

			// The list is set even when empty, and the column list is always marked as valid.
			idx.setColList(list);
			idx.setIvdColList(true);
		}
	}
}
